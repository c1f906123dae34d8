package unnamed;

// Inverts the result of the parent's comparison.
class NegatedEquivalence extends PairMatcher {
  @Override
  protected boolean matches(Object a, Object b) {
    // Null and same-object pairs get the parent's result, inverted.
    return !super.matches(a, b);
  }

}

/*
 * Wraps a Callback2; each invoke casts its argument to SignatureKind and delegates to
 * SignatureKinds.apply.
 */
package unnamed;

class FunctionAdapter implements Callback2 {

  private final Callback2 delegate;

  public FunctionAdapter(Callback2 delegate) {
    this.delegate = delegate;
  }

  @Override
  public Object invoke(Object kind) {
    return SignatureKinds.apply(delegate, (SignatureKind) kind);
  }
}

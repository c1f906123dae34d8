/*
 * A ValueSource that is also Chainable, adding defaults, snapshot and apply operations.
 */
package unnamed;

public interface ValueChain extends ValueSource, Chainable {
  ValueChain withDefaults();

  ValueChain snapshot();

  Object applyTo(ValueProperty property, Object original);
}

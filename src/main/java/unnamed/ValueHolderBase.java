/*
 * An abstract HolderBase that only adds a protected constructor passing the descriptor up.
 */
package unnamed;

abstract public class ValueHolderBase extends HolderBase {
    protected ValueHolderBase(Object descriptor) {
        super(descriptor);
    }
}

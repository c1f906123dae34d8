/*
 * Fixes getKind to 9 for every subclass of this abstract encoder.
 */
package unnamed;

public abstract class NumberedType extends BaseEncoder {
    @Override
    public int getKind() {
        return 9;
    }
}

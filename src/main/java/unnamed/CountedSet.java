/*
 * Set base class whose size comes from the abstract computeSize, which subclasses must supply.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Set;

public abstract class CountedSet extends AbstractSet implements Set, ConsentRequestListener {
    protected CountedSet() {
    }

    @Override
    public final int size() {
        // size is final, so every subclass reports exactly what computeSize returns.
        return computeSize();
    }

    public abstract int computeSize();
}

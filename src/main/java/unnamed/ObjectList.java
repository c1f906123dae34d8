/*
 * Abstract indexed, iterable object container. Its private no-argument constructor can be reached
 * from outside only through the public constructor that takes a DefaultConstructorMarker.
 */
package unnamed;

import java.util.Iterator;

public abstract class ObjectList implements Iterable, NestedSource {

    public abstract int size();

    public abstract void set(int index, Object value);

    public abstract Object get(int index);

    @Override
    public abstract Iterator iterator();

    private ObjectList() {
    }

    public ObjectList(DefaultConstructorMarker $constructor_marker) {
        this();
    }

}

/*
 * A Value holding an ordered list of Values. Its scalar conversions work only when it holds
 * exactly one element, and they delegate to that element. The add methods store null as
 * NullValue.INSTANCE, and copy duplicates each element in turn.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class ValueList extends Value implements Iterable<Value> {

    private final ArrayList<Value> items;

    /**
     * Lists of size 0 or 2 or more throw. For example, [true].asBoolean() gives true, while an
     * empty list reports size 0.
     */
    private Value single() {
        int n = items.size();
        if (n == 1) {
            return items.get(0);
        }

        throw new IllegalStateException("Array must have size 1, but has size " + n);
    }

    @Override
    public boolean asBoolean() {
        return single().asBoolean();
    }

    @Override
    public double asDouble() {
        return single().asDouble();
    }

    @Override
    public boolean equals(Object o) {
        // Two lists are equal only when they hold equal elements in the same order.
        return o == this || (o instanceof ValueList && ((ValueList) o).items.equals(items));
    }

    @Override
    public int asInt() {
        return single().asInt();
    }

    @Override
    public int hashCode() {
        // Based on the same element list as equals, so the two stay consistent.
        return items.hashCode();
    }

    @Override
    public Iterator<Value> iterator() {
        // The ArrayList iterator's remove changes this list directly.
        return items.iterator();
    }

    @Override
    public String asString() {
        return single().asString();
    }

    public ValueList(int capacity) {
        this.items = new ArrayList<Value>(capacity);
    }

    public ValueList() {
        this.items = new ArrayList<Value>();
    }

    public void addValue(Value value) {
        if (value == null) {
            value = NullValue.INSTANCE;
        }
        items.add(value);
    }

    public void addString(String value) {
        items.add(value == null ? NullValue.INSTANCE : new PrimitiveValue(value));
    }

    @Override
    public ValueList copy() {
        if (!items.isEmpty()) {
            ValueList copy = new ValueList(items.size());
            for (Value value : items) {
                // Elements are never null here, because both add methods replace null with
                // NullValue.INSTANCE.
                copy.addValue(value.copy());
            }
            return copy;
        }
        // An empty source yields a list with default capacity.
        return new ValueList();
    }

    public Value getValue(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }
}

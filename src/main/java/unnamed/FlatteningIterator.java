/*
 * Walks a tree of elements depth-first, returning each element before any of its descendants.
 * next() takes an element from the current iterator and then asks the transform for that element's
 * child iterator. If the child iterator is non-empty, it becomes current and the old iterator is
 * pushed on pendingStack; otherwise finished iterators are popped until one still has elements or
 * the stack is empty. This keeps hasNext() a plain check on current. Removal is not supported.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class FlatteningIterator implements Iterator, NestedSource {
    /**
     * Maps an element to an iterator over its children; null or an empty iterator marks a leaf.
     */
    private final Callback2 transform;
    /**
     * Parent iterators that still have to resume, innermost last.
     */
    private final List pendingStack;
    private Iterator current;

    // Descends into the element's children if any, otherwise climbs back to the nearest unfinished parent iterator.
    private final void pushChildIterator(Object cursorValue) {
        Iterator children = (Iterator) this.transform.invoke(cursorValue);
        // Example: with a root [A, B] where A has children [a1], next() returns A and switches to
        // [a1]. Then next() returns a1, finds no children, and pops back to the root. The
        // following next() returns B.
        boolean hasNextChild = children != null && children.hasNext();

        if (hasNextChild) {
            this.pendingStack.add(this.current);
            this.current = children;
        } else {
            // Without this loop, hasNext() would report false at the end of a child list even
            // though ancestors still have elements left.
            while(!this.current.hasNext() && !((Collection) this.pendingStack).isEmpty()) {
                this.current = (Iterator) ListOps.last(this.pendingStack);
                ListOps.removeLast(this.pendingStack);
            }

        }
    }

    @Override
    public boolean hasNext() {
        return this.current.hasNext();
    }

    @Override
    public Object next() {
        Object item = this.current.next();
        this.pushChildIterator(item);
        return item;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    /**
     * The initial iterator is the top level; pendingStack starts empty, so nothing sits above the
     * root.
     */
    public FlatteningIterator(Iterator initIterator, Callback2 transform) {
        this.transform = transform;
        this.pendingStack = new ArrayList();
        this.current = initIterator;
    }

}

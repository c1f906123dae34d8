/*
 * Yields first, first + step and so on, stopping once the value equal to last has been returned.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends IntIterator {

    private final int step;

    private final int last;

    private boolean more;

    private int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        boolean notEmpty = true;
        // Empty when step points away from last. Next is then set to last with more false, so the
        // first nextInt call reaches the last branch and throws.
        if (step > 0 ? first > last : first < last) {
            notEmpty = false;
        }
        this.more = notEmpty;
        this.next = !notEmpty ? last : first;
    }

    @Override
    public boolean hasNext() {
        return this.more;
    }

    @Override
    public int nextInt() {
        // For first 1, last 7 and step 3 this yields 1, 4 and 7. Returning last clears more, so a
        // further call throws NoSuchElementException.
        int current = this.next;
        if (current != this.last) {
            this.next = this.step + current;
        } else {
            if (!this.more) {
                throw new NoSuchElementException();
            }
            this.more = false;
        }
        return current;
    }
}

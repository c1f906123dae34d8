/*
 * Holds the mutable layout state of one span: parent, start, count, size, depth, level, index and
 * position cursors, an entries list, a mark starting at -1 and offsets.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class SpanState {

    SpanLayout parent;

    int start;

    int count;

    boolean closed;

    int depth;

    int width;

    int height;

    int level;

    int index = 0;

    int position = 0;

    final List entries = new ArrayList<>();

    int mark = -1;

    int[] offsets = null;

    public int getCount() {
        return count;
    }

    public int getPosition() {
        return position;
    }

    public int getIndex() {
        return index;
    }

    public int getStart() {
        return start;
    }
}

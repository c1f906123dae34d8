/*
 * Picks a horizontal or vertical kind for the widget, depending on whether it is a bu0, and
 * accepts d's value only once, then calls a on each listed jZ.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

class DimensionConstraint extends pZ {
    public int computedValue;

    public DimensionConstraint(Sb2 widget) {
        super(widget);
        if (widget instanceof bu0) {
            this.e = pZ.a.HORIZONTAL_DIMENSION;
        } else {
            this.e = pZ.a.VERTICAL_DIMENSION;
        }
    }

    @Override
    public void d(int value) {
        // Only the first call takes effect; later calls are ignored whatever their value.
        if (!j) {
            this.j = true;
            this.g = value;
            Iterator<jZ> it = ((List<jZ>) k).iterator();
            while (it.hasNext()) {
                jZ next = it.next();
                next.a(next);
            }
        }
    }
}

/*
 * Declares an Elements type that also exposes its elements as a List.
 */
package unnamed;

import java.util.List;

public interface ElementList extends Elements {
    List getElements();
}

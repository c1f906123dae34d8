/*
 * Gives the children and the child count of a node identified by an int.
 */
package unnamed;

import java.util.List;

public interface TreeNodeSource {
    List getChildren(int i);

    int getChildCount(int i);
}

/*
 * Callback exposing a name and receiving two untyped lists at once.
 */
package unnamed;

import java.util.List;

public interface NamedListCallback {
    String getName();

    void onListsReady(List list, List list2);
}

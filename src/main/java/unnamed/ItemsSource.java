/*
 * Abstract source whose subclasses supply a list through getItems.
 */
package unnamed;

import java.util.List;

public abstract class ItemsSource {
    public abstract List getItems();
}

/*
 * On each call, supplies the value ListUtil.fromList builds from the list given at construction.
 */
package unnamed;

import java.util.List;

class ListSupplier implements Supplier {
    private final List items;
    public ListSupplier(List propList) {
        items = propList;
    }
    @Override
    public Object invoke() {
        return ListUtil.fromList(items);
    }
}

package unnamed;

/**
 * Interface to compare items and derive their type and key.
 */
public interface ItemMatcher {

    /**
     * @param itemOne       first {@link ItemModel}
     * @param itemTwo       second {@link ItemModel}
     *
     * @return true or false depending on whether the items are same or not.
     */
    boolean isSameItem(ItemModel itemOne,ItemModel itemTwo);

    /**
     * @param item    that needs to determine its item type
     *
     * @return the item type as an integer
     */
    int getItemType(ItemModel item);

    /**
     * @param item    that needs to determine its item key
     *
     * @return the item key as a string
     */
    String getItemKey(ItemModel item);

}

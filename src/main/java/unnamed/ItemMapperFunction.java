/*
 * A Callback2 that casts each item to SourceItem and returns ItemMappers.map of it; INSTANCE is a
 * shared copy with no state.
 */
package unnamed;

class ItemMapperFunction implements Callback2 {
    public static final ItemMapperFunction INSTANCE = new ItemMapperFunction();

    public ItemMapperFunction() {
    }

    @Override
    public Object invoke(Object item) {
        return ItemMappers.map(((SourceItem) item));
    }

}

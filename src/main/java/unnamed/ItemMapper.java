/*
 * Stateless function object that casts its argument to da and returns SG.g of it; INSTANCE is a
 * shared instance.
 */
package unnamed;

class ItemMapper implements Zm0 {
    public ItemMapper() {}

    @Override
    public Object invoke(Object item) {
        return SG.g((da) item);
    }

    public static final ItemMapper INSTANCE = new ItemMapper();
}

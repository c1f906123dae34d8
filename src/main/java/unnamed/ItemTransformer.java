/*
 * Adapts a one-argument callback to ItemTransforms.applyTransform, passing the stored source and
 * the argument cast to Modality.
 */
package unnamed;

class ItemTransformer implements Callback2 {
    private final ItemSource source;

    public ItemTransformer(ItemSource source) {
        this.source = source;
    }

    @Override
    public Object invoke(Object modality) {
        return ItemTransforms.applyTransform(this.source, (Modality) modality);
    }
}

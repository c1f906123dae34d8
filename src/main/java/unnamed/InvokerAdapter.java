/*
 * Adapts a DescriptorHandler to Callback2 by casting each argument to a metadata item and mapping
 * it with DescriptorMapper.
 */
package unnamed;

class InvokerAdapter implements Callback2 {
    private final DescriptorHandler handler;

    public InvokerAdapter(DescriptorHandler handler) {
        this.handler = handler;
    }

    @Override
    public Object invoke(Object fullyQualifiedName) {
        return DescriptorMapper.map(this.handler, (MetadataProto.Entry.Item) fullyQualifiedName);
    }
}

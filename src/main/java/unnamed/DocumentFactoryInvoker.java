/*
 * Provider whose invoke returns whatever DocumentModule.Factory.create yields for the stored
 * factory, on each call.
 */
package unnamed;

class DocumentFactoryInvoker implements Provider {
    private final DocumentModule.Factory factory;

    public DocumentFactoryInvoker(DocumentModule.Factory factory) {
        this.factory = factory;
    }

    @Override
    public Object invoke() {
        return DocumentModule.Factory.create(this.factory);
    }
}

/*
 * Provider whose invoke returns whatever HipModule.Factory.create yields for the stored factory,
 * on each call.
 */
package unnamed;

class HipFactoryInvoker implements Provider {
    private final HipModule.Factory factory;

    public HipFactoryInvoker(HipModule.Factory factory) {
        this.factory = factory;
    }

    @Override
    public Object invoke() {
        return HipModule.Factory.create(this.factory);
    }
}

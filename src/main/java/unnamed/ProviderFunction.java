/*
 * Provider that calls InstanceSource.Companion.create on each invoke; INSTANCE is a shared copy.
 */
package unnamed;

class ProviderFunction implements Provider {
    public static final ProviderFunction INSTANCE = new ProviderFunction();

    public ProviderFunction() {}

    @Override
    public Object invoke() {
        return InstanceSource.Companion.create();
    }
}

/*
 * Adapts a ProviderTarget to Provider: invoke passes the wrapped target to the static
 * ProviderTarget.provide.
 */
package unnamed;

class ProviderAdapter implements Provider {
    private final ProviderTarget target;

    public ProviderAdapter(ProviderTarget target) {
        this.target = target;
    }

    @Override
    public Object invoke() {
        return ProviderTarget.provide(this.target);
    }
}

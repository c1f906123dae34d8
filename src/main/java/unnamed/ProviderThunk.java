/*
 * Adapts a LazyHolder.Entry to Provider: each invoke passes the stored entry to
 * LazyHolder.Entry.compute.
 */
package unnamed;

class ProviderThunk implements Provider {
    private final LazyHolder.Entry target;

    public ProviderThunk(LazyHolder.Entry provider) {
        this.target = provider;
    }

    @Override
    public Object invoke() {
        return LazyHolder.Entry.compute(this.target);
    }
}

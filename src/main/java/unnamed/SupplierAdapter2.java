/*
 * Adapts a SupplierTarget to Provider, answering each invoke with the static supply call.
 */
package unnamed;

class SupplierAdapter2 implements Provider {
    private final SupplierTarget agent;

    public SupplierAdapter2(final SupplierTarget agent) {
        this.agent = agent;
    }

    @Override
    public Object invoke() {
        return SupplierTarget.supply(this.agent);
    }
}

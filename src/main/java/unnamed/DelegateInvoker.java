/*
 * Provider that calls DelegateOwner.computeDelegate for its owner on every invoke, so nothing is
 * computed until it is asked for.
 */
package unnamed;

class DelegateInvoker implements Provider<Object> {
    private final DelegateOwner owner;

    public DelegateInvoker(DelegateOwner owner) {
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        return DelegateOwner.computeDelegate(this.owner);
    }
}

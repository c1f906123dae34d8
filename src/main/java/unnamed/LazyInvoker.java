/*
 * Provider that calls LazyOwner.Data.compute with the stored owner each time invoke runs.
 */
package unnamed;

class LazyInvoker implements Provider {
    private final LazyOwner owner;

    public LazyInvoker(LazyOwner owner) {
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        return LazyOwner.Data.compute(this.owner);
    }
}

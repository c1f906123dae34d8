/*
 * Provider that returns DependencyHolder.getInstance for its stored holder each time invoke is
 * called.
 */
package unnamed;

class SingletonProvider implements Provider {
    private final DependencyHolder holder;

    public SingletonProvider(DependencyHolder dependencyHolder) {
        this.holder = dependencyHolder;
    }

    @Override
    public Object invoke() {
        return DependencyHolder.getInstance(this.holder);
    }
}

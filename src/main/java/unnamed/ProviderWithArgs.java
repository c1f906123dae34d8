/*
 * Provider that calls Resolver.resolve with its stored key and arguments on every invoke. This
 * class keeps no result between calls, so each call returns whatever Resolver.resolve returns at
 * that time.
 */
package unnamed;

class ProviderWithArgs implements Provider {
    private final ConfigSource dependencyKey;
    private final ContextHolder dependencyArguments;

    public ProviderWithArgs(ConfigSource dependencyKey, ContextHolder dependencyArguments) {
        this.dependencyKey = dependencyKey;
        this.dependencyArguments = dependencyArguments;
    }

    @Override
    public Object invoke() {
        return Resolver.resolve(dependencyKey, dependencyArguments);
    }
}

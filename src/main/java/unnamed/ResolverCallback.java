/*
 * Adapts Callback2 by casting the argument to Resolver.ResolveRequest and handing it, with the
 * held resolver, to Resolver.handleRequest.
 */
package unnamed;

class ResolverCallback implements Callback2 {
    private final Resolver resolver;
    public ResolverCallback(Resolver resolver) {
        this.resolver = resolver;
    }

    @Override // unnamed.Callback2
    public Object invoke(Object request) {
        return Resolver.handleRequest(this.resolver, (Resolver.ResolveRequest) request);
    }
}

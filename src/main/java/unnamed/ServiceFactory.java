/*
 * Builds a service that wraps the registry's context entry, looked up by its class.
 */
package unnamed;

public final class ServiceFactory implements ObjectFactory {
    @Override
    public final Object create(ServiceRegistry serviceRegistry) {
        return new RegisteredService((MlKitContext) serviceRegistry.get(MlKitContext.class));
    }
}

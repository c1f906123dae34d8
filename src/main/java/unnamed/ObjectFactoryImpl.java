/*
 * Builds a DataStoreWrapper from the ReferenceCleaner looked up in the registry.
 */
package unnamed;

public final class ObjectFactoryImpl implements ObjectFactory {
   @Override
   public final Object create(ServiceRegistry serviceRegistry) {
      return new DataStoreWrapper((ReferenceCleaner)serviceRegistry.get(ReferenceCleaner.class));
   }
}

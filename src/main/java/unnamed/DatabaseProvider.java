/*
 * Supplies the database by passing the locator given at construction to ServiceLocator.getDatabase
 * on each invoke.
 */
package unnamed;

class DatabaseProvider implements Provider {
  private final ServiceLocator owner;

  public DatabaseProvider(ServiceLocator owner) {
    this.owner = owner;
  }

  @Override
  public Object invoke() {
    return ServiceLocator.getDatabase(owner);
  }
}

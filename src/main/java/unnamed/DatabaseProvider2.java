/*
 * Supplies the database by passing the locator given at construction to
 * ServiceLocator2.getDatabase each time invoke is called.
 */
package unnamed;

class DatabaseProvider2 implements Provider {
  private final ServiceLocator2 owner;

  public DatabaseProvider2(ServiceLocator2 owner) {
    this.owner = owner;
  }

  @Override
  public Object invoke() {
    return ServiceLocator2.getDatabase(owner);
  }
}

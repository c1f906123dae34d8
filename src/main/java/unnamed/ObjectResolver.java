/*
 * Declares a single operation that returns an object for a given class.
 */
package unnamed;

public abstract class ObjectResolver {
  public abstract Object resolve(Class clazz);
}

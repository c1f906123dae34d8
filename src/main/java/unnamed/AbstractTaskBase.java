/*
 * Abstract subclass of BC0 that adds no members of its own.
 */
package unnamed;

public abstract class AbstractTaskBase extends BC0 {
}

/*
 * Adds no members of its own; it gives the EI0 contract this name.
 */
package unnamed;

public interface ConsentRequestListener extends EI0 {
}

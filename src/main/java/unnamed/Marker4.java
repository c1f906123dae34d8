/*
 * Interface that extends rD0 without adding members.
 */
package unnamed;

public interface Marker4 extends rD0 {
}

/*
 * Joins Declaration and ValueElement into one type without adding members.
 */
package unnamed;

public interface EncodableValue extends Declaration, ValueElement {
}

/*
 * Extends Marker4 with one method, getType, returning a TypeKind.
 */
package unnamed;

public interface TypedMediaPeriod extends Marker4 {

    TypeKind getType();
}

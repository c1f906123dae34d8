/*
 * Empty package-private abstract base type with no members.
 */
package unnamed;

abstract class EmptyBase2 {
}

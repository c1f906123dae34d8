/*
 * Empty abstract base type that declares no members or behavior.
 */
package unnamed;

abstract class AbstractState {}

/*
 * Declares an abstract subtype of BaseCore that adds no members of its own.
 */
package unnamed;

abstract class BaseHolder extends BaseCore {
}

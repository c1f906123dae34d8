/*
 * The package-private constructor limits subclasses of this abstract BaseNode to this package.
 */
package unnamed;

public abstract class InternalBaseNode extends BaseNode {
    InternalBaseNode() {
    }
}

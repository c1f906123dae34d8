/*
 * Extends XD0 with a type getter and flags for whether the node is required and active.
 */
package unnamed;

public interface TypedNode extends XD0 {
    zE0 getType();

    boolean isRequired();

    boolean isActive();
}

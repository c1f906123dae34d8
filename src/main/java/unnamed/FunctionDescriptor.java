/*
 * Function declaration view that adds the external, infix, inline, operator and suspend flags.
 */
package unnamed;

public interface FunctionDescriptor extends CallableElement, FunctionMarker {
    boolean isExternal();
    boolean isInfix();
    boolean isInline();
    boolean isOperator();
    @Override
    boolean isSuspend();
}

/*
 * Wraps a script handle received as an InvocationHandler. wrap casts the handler to
 * ScriptHandlerBoundaryInterface through BoundaryInterfaceCaster and keeps the result; the
 * constructor is private, so wrap is the only way to build one.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.ScriptHandlerBoundaryInterface;

public class ScriptHandlerWrapper implements ScriptHandle {
    private final ScriptHandlerBoundaryInterface mBoundaryInterface;

    private ScriptHandlerWrapper(ScriptHandlerBoundaryInterface scriptHandlerBoundaryInterface) {
        this.mBoundaryInterface = scriptHandlerBoundaryInterface;
    }

    public static ScriptHandlerWrapper wrap(InvocationHandler invocationHandler) {
        return new ScriptHandlerWrapper((ScriptHandlerBoundaryInterface) BoundaryInterfaceCaster.cast(ScriptHandlerBoundaryInterface.class, invocationHandler));
    }
}

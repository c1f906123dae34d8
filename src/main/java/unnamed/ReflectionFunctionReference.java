/*
 * Function reference with two constructors that forward to FunctionReference; the one without a
 * receiver passes CallableReference.NO_RECEIVER in its place.
 */
package unnamed;

public class ReflectionFunctionReference extends FunctionReference {
    public ReflectionFunctionReference(int arity, Class owner, String name, String signature, int flags) {
        super(arity, CallableReference.NO_RECEIVER, owner, name, signature, flags);
    }

    public ReflectionFunctionReference(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }
}

/*
 * Callback2 that uses ReflectionUtils to invoke the method named at construction, passing the
 * payload cast to a Protocol message payload.
 */
package unnamed;

class NamedInvoker implements Callback2 {
    private final String methodName;

    public NamedInvoker(String methodName) {
        this.methodName = methodName;
    }

    @Override
    public Object invoke(Object payload) {
        return ReflectionUtils.invoke(methodName, (Protocol.Message.Payload) payload);
    }
}

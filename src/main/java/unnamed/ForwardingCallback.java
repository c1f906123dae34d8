/*
 * Adapts a ForwardingTarget to Callback2, casting each argument to CallbackArgument and handing
 * both to the static forward method.
 */
package unnamed;

class ForwardingCallback implements Callback2 {
    private final ForwardingTarget agent;

    public ForwardingCallback(final ForwardingTarget agent) {
        this.agent = agent;
    }

    @Override
    public Object invoke(final Object o) {
        return ForwardingTarget.forward(this.agent, (CallbackArgument)o);
    }
}

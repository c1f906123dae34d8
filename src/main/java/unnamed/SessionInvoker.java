/*
 * Callback that keeps a ServiceBinder and a TypeSystemContext so that invoke can forward its
 * argument, together with both of them, to ServiceBinder.applyBinding.
 */
package unnamed;

class SessionInvoker implements Callback2 {
    private final ServiceBinder owner;
    private final TypeSystemContext request;

    public SessionInvoker(ServiceBinder serviceBinder, TypeSystemContext session) {
        this.owner = serviceBinder;
        this.request = session;
    }

    @Override
    public Object invoke(Object arg) {
        // The argument must be a ServiceBinder.Binding, or the cast throws ClassCastException.
        return ServiceBinder.applyBinding(this.owner, this.request, (ServiceBinder.Binding) arg);
    }
}

/*
 * Adapts a FunctionDelegate to Callback2: invoke forwards its argument with the delegate to
 * FunctionDelegates.call and returns that result as is.
 */
package unnamed;

class DelegatingFunction implements Callback2 {
    private final FunctionDelegate delegate;

    public DelegatingFunction(FunctionDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object invoke(Object object) {
        return FunctionDelegates.call(delegate, object);
    }
}

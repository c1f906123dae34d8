/*
 * No-argument function object that returns hI0.a.R applied to the hI0 given at construction, on
 * each invoke.
 */
package unnamed;

class SupplierAdapter implements Xm0 {
    private final hI0 delegate;

    public SupplierAdapter(hI0 delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object invoke() {
        return hI0.a.R(delegate);
    }
}

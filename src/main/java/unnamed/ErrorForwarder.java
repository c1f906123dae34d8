/*
 * Subclass of sF0 whose v() returns true and whose w(cause) passes delegate.w(u()) into
 * delegate.M, without using cause.
 */
package unnamed;

final class ErrorForwarder extends sF0 {
    public final Sy delegate;

    public ErrorForwarder(Sy delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean v() {
        return true;
    }

    @Override
    public void w(Throwable cause) {
        this.delegate.M(this.delegate.w(u()));
    }
}

/*
 * Keeps an owner and an argument, and defers the call AC1.d(owner, argument) until invoke runs.
 */
package unnamed;

class LazyInvoker2 implements Xm0 {
    private final AC1 owner;
    private final SK0 argument;

    public LazyInvoker2(AC1 owner, SK0 argument) {
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public Object invoke() {
        return AC1.d(this.owner, this.argument);
    }
}

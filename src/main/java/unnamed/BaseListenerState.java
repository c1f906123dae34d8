/*
 * Pairs a flag, passed on to AbstractKey, with a StateListener that is fixed at construction and
 * read back through getListener.
 */
package unnamed;

public abstract class BaseListenerState extends AbstractKey {
    private final StateListener listener;

    public BaseListenerState(boolean flag, StateListener listener) {
        super(flag);
        this.listener = listener;
    }

    public StateListener getListener() {
        return this.listener;
    }
}

/*
 * Base for a CancellationCause element that stores its key and hands fold, get, minusKey and plus
 * to the shared DefaultImpls, so a subclass only adds its own data.
 */
package unnamed;

/**
 * An abstract implementation of {@link CancellationCause.Element} to reduce the effort of implementing this interface.
 */
public abstract class ContextElement implements CancellationCause.Element {
    /**
     * Fixed at construction and returned by getKey.
     */
    private final CancellationCause.Key key;

    public ContextElement(CancellationCause.Key key) {
        // A null key fails here at construction instead of later, when the key is read.
        NullChecks.checkNotNullParameter(key, "key");

        this.key = key;
    }

    /**
     * @inheritDoc
     */
    @Override
    public <R> R fold(R initial, BlockFunction operation) {
        // The cast to R is unchecked; the caller's type argument decides it.
        return (R) CancellationCause.Element.DefaultImpls.fold(this, initial, operation);
    }

    /**
     * @inheritDoc
     */
    @Override
    public <E extends CancellationCause.Element> E get(CancellationCause.Key key) {
        return (E) CancellationCause.Element.DefaultImpls.get(this, key);
    }

    /**
     * @inheritDoc
     */
    @Override
    public CancellationCause.Key getKey() {
        return this.key;
    }

    /**
     * @inheritDoc
     */
    @Override
    public CancellationCause minusKey(CancellationCause.Key key) {
        return CancellationCause.Element.DefaultImpls.minusKey(this, key);
    }

    /**
     * @inheritDoc
     */
    @Override
    public CancellationCause plus(CancellationCause context) {
        return CancellationCause.Element.DefaultImpls.plus(this, context);
    }
}

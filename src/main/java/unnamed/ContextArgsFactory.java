/*
 * Builds ContextArgsProduct instances from three providers, fetching a context, a message string
 * and an integer on each get call, so every call yields a new product.
 */
package unnamed;

import android.content.Context;

public final class ContextArgsFactory implements Marker3 {
    private final BaseEntity contextProvider;
    private final BaseEntity messageProvider;
    private final BaseEntity numProvider;

    public ContextArgsFactory(final BaseEntity contextProvider, final BaseEntity messageProvider, final BaseEntity numProvider) {
        this.contextProvider = contextProvider;
        this.messageProvider = messageProvider;
        this.numProvider = numProvider;
    }

    public static ContextArgsFactory create(final BaseEntity contextProvider, final BaseEntity messageProvider, final BaseEntity numProvider) {
        return new ContextArgsFactory(contextProvider, messageProvider, numProvider);
    }

    public static ContextArgsProduct createInstance(final Context context, final String message, final int num) {
        return new ContextArgsProduct(context, message, num);
    }

    @Override
    public ContextArgsProduct get() {
        // Each provider's value is cast to its expected type, so a value of another type raises
        // ClassCastException, and a null number fails when the Integer is unboxed.
        return createInstance((Context)this.contextProvider.get(), (String)this.messageProvider.get(), (Integer)this.numProvider.get());
    }
}

package unnamed;

import android.content.Context;

public final class ContextArgsFactory implements Marker3 {
    private final BaseEntity contextArgsProvider;
    private final BaseEntity contextProvider;
    private final BaseEntity primitiveProvider;

    public ContextArgsFactory(final BaseEntity provider, final BaseEntity nestedProvider0, final BaseEntity nestedProvider1) {
        this.contextArgsProvider = provider;
        this.contextProvider = nestedProvider0;
        this.primitiveProvider = nestedProvider1;
    }

    public static ContextArgsFactory create(final BaseEntity provider, final BaseEntity nestedProvider0, final BaseEntity nestedProvider1) {
        return new ContextArgsFactory(provider, nestedProvider0, nestedProvider1);
    }

    public static ContextArgsProduct createInstance(final Context context, final String message, final int num) {
        return new ContextArgsProduct(context, message, num);
    }

    @Override
    public ContextArgsProduct get() {
        return createInstance((Context)this.contextArgsProvider.get(), (String)this.contextProvider.get(), (Integer)this.primitiveProvider.get());
    }
}

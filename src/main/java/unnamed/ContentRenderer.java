/*
 * Chooses a ContentRenderer from the SDK extension version that SdkExtensionInfo reports: 5 or
 * higher yields TopicsProvider, and exactly 4 yields LegacyTopicsProvider.
 */
package unnamed;

import android.content.Context;

public abstract class ContentRenderer {
    public abstract Object render(RenderRequest request, Continuation cont);

    /**
     * Фабрика создает обработчика запроса правильной версии
     */
    public static final Factory Factory = new Factory(null);

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final ContentRenderer createRenderer(final Context context) {
            if (SdkExtensionInfo.INSTANCE.getVersion() >= 5) {
                return new TopicsProvider(context);
            }
            if (SdkExtensionInfo.INSTANCE.getVersion() == 4) {
                return new LegacyTopicsProvider(context);
            }
            // Versions below 4 get null, so callers must check the result before calling render.
            return null;
        }
    }
}

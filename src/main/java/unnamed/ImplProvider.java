/*
 * Creates an ImplProviderImpl on the first getInstance call and returns that same instance
 * afterwards.
 */
package unnamed;

public abstract class ImplProvider {
    private static ImplProvider instance;

    public static ImplProvider getInstance() {
        if (ImplProvider.instance == null) {
            instance = new ImplProviderImpl();
        }
        return ImplProvider.instance;
    }
}

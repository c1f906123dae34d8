package unnamed;

/**
 * Shows short messages as toasts, as ToastHelper does.
 */
public class MessageHelper extends ToastHelper {

    private static final MessageHelper INSTANCE = new MessageHelper();

    public static MessageHelper getInstance() {
        return INSTANCE;
    }
}

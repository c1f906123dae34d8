/*
 * Creates one Handler on the main Looper on first use, with double-checked locking on a volatile
 * field so concurrent callers get the same instance.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public abstract class MainThreadHandler {

    private static volatile Handler handler;

    public static Handler getHandler() {
        if (handler != null) {
            return handler;
        }
        synchronized (MainThreadHandler.class) {
            if (handler == null) {
                Looper looper = Looper.getMainLooper();
                handler = HandlerFactory.create(looper);
            }
        }
        return handler;
    }
}

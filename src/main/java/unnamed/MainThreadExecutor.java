/*
 * Runs each submitted task on the main thread by posting it to a Handler on the main Looper;
 * execute returns at once.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {

    Handler handler =new Handler(Looper.getMainLooper());
    @Override
    public void execute(Runnable runnable){
        handler.post(runnable);
    }
}

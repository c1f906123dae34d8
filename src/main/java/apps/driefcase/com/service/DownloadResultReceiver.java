/*
 * Delivers results from a service to whichever Listener has been set; a result that arrives while
 * no listener is set is dropped.
 */
package apps.driefcase.com.service;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * ResultReceiver is Parcelable, and this suppresses lint's demand for a CREATOR field on the
 * subclass.
 */
@SuppressLint("ParcelCreator")
public class DownloadResultReceiver extends ResultReceiver {
    private Listener listener;

    /**
     * The handler decides which thread onReceiveResult, and so the listener, runs on.
     */
    public DownloadResultReceiver(Handler handler) {
        super(handler);
    }

    public void setListener(Listener listener) {

        this.listener = listener;

    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {

        if (listener != null) {
            listener.onResultReceived(resultCode, resultData);

        }
    }

    public interface Listener {
        void onResultReceived(int resultCode, Bundle resultData);
    }

}

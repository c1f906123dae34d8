package unnamed;

import android.app.Activity;

import apps.driefcase.com.R;

/**
 * Asks the server whether the checked documents are shared, for the search screen's mark-as-error
 * step.
 */
public class CheckShareRequest extends CommandRequest {
    private final ShareCheckCallback callback;
    private Activity activity;

    public CheckShareRequest(ShareCheckCallback callback) {
        this.callback = callback;
    }

    public void execute(Activity activity, String json) {
        this.activity = activity;
        post(json);
    }

    @Override
    void onReply(String body) {
        if (body == null) {
            ToastHelper.getInstance().showMessage(activity, activity.getString(R.string.alert_network_error));
            return;
        }
        callback.onShareCheckResponse(body);
    }
}

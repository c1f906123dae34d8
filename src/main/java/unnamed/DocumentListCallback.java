/*
 * Receives the reply to the member document list request for DocumentListFragment, and dismisses
 * the shared progress dialog on both outcomes. A successful body is parsed as JSON. When "IsError"
 * is false, the raw body string goes to the fragment's handleMemberDocsResponse. When it is true,
 * the server's "Message" is shown if present. Bodies without "IsError" are ignored, and a network
 * failure shows the throwable's message when it has one.
 */
package unnamed;

import android.app.Activity;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DocumentListCallback implements Callback {
    final DocumentListFragment fragment;

    DocumentListCallback(DocumentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // retrofit2.Callback
    public void onFailure(Call call, Throwable t) {
        ProgressDialogManager.getInstance().dismiss();
        AppUtils.logMessage("Exception", "Exception: " + t.getMessage());
        try {
            if (t.getMessage() != null) {
                // The context is cast to Activity here, so a failure of that cast or of the
                // display is caught just below and logged, and the failure path never throws.
                ToastHelper.getInstance().showMessage((Activity) this.fragment.context, t.getMessage());
            }
        } catch (Exception ex) {
            AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
        }
    }

    @Override // retrofit2.Callback
    public void onResponse(Call call, Response response) {
        ProgressDialogManager.getInstance().dismiss();
        if ((response.isSuccessful()) && response.body() != null) {
            try {
                JSONObject jsonObject = new JSONObject((String) response.body());
                if (jsonObject.has("IsError")) {
                    if (!jsonObject.getBoolean("IsError")) {
                        AppUtils.logMessage("DocumentListFragment", "Get Doc List Response: " + ((String) response.body()));
                        // The original string is passed on, not the parsed object, so the fragment
                        // parses the body again itself.
                        this.fragment.handleMemberDocsResponse((String) response.body());
                    } else if (jsonObject.has("Message")) {
                        ToastHelper.getInstance().showMessage((Activity) this.fragment.context, jsonObject.getString("Message"));
                    }
                }
            } catch (Exception ex) {
                AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
            }
        }
    }
}

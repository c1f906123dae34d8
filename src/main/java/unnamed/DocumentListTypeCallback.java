/*
 * Handles a document reply whose meaning depends on the fragment's request type. After an
 * "IsError": false reply, type 1 sends the body to handleMemberDocDetailsStatic and type 2 sends
 * it to handleSharedMeResponse; other types are logged but otherwise not handled. Error replies
 * show the server's "Message" if present. This callback does not touch the progress dialog; on a
 * network failure it hides the fragment's progressBarLayout and shows the network-error string.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import apps.driefcase.com.R;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DocumentListTypeCallback implements Callback {
    final DocumentListFragment fragment;

    DocumentListTypeCallback(DocumentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // retrofit2.Callback
    public void onFailure(Call call, Throwable t) {
        this.fragment.progressBarLayout.setVisibility(View.GONE);
        ToastHelper.getInstance().showToast((Activity) this.fragment.context, this.fragment.context.getString(R.string.alert_network_error));
    }

    @Override // retrofit2.Callback
    public void onResponse(Call call, Response response) {
        if ((response.isSuccessful()) && response.body() != null) {
            try {
                JSONObject jsonObject = new JSONObject((String) response.body());
                // A body that has no "IsError" key falls into this empty branch and is dropped
                // without any message.
                if (!jsonObject.has("IsError")) {
                } else if (jsonObject.getBoolean("IsError")) {
                    if (jsonObject.has("Message")) {
                        ToastHelper.getInstance().showMessage((Activity) this.fragment.context, jsonObject.getString("Message"));
                    }
                } else {
                    AppUtils.logMessage("DocumentListFragment", "Get Doc List Response: " + ((String) response.body()));
                    // The request type is read when the reply arrives, so a type changed on the
                    // fragment after the request was sent decides which handler gets this body.
                    if (DocumentListFragment.getRequestType(this.fragment) == 1) {
                        DocumentListFragment.handleMemberDocDetailsStatic(this.fragment, (String) response.body());
                    } else if (DocumentListFragment.getRequestType(this.fragment) == 2) {
                        this.fragment.handleSharedMeResponse((String) response.body());
                    }
                }
            } catch (Exception ex) {
                AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
            }
        }
    }
}

/*
 * Handles the reply to the delete request that DocumentsListAdapter sends. Both outcomes hide the
 * shared loader shown before sending. A failure logs the error and toasts a network error. A
 * successful reply with a body passes that string to the adapter's fragment through
 * handleTagResponse.
 */
package unnamed;

import android.app.Activity;

import apps.driefcase.com.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DocumentUpdateCallback implements Callback {
    final DocumentsListAdapter adapter;

    DocumentUpdateCallback(DocumentsListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onFailure(Call call, Throwable throwable) {
        LoaderManager.getInstance().hide();
        AppUtils.logMessage(getClass().getSimpleName(), "Update document failed: " + throwable);
        // The adapter's context is cast to Activity here, so the adapter must have been built with
        // an Activity.
        ToastHelper.getInstance().showToast((Activity) this.adapter.context, this.adapter.context.getString(R.string.alert_network_error));
    }

    @Override
    public void onResponse(Call call, Response response) {
        LoaderManager.getInstance().hide();
        AppUtils.logMessage(getClass().getSimpleName(), "Update document response: " + (String) response.body());
        if (response.isSuccessful() && response.body() != null) {
            this.adapter.actionListener.handleTagResponse((String) response.body());
        }

    }
}

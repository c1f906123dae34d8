/*
 * Passes a successful download reply's body string to the fragment's handleDownloadResponse. A
 * failure, an unsuccessful reply, or one with no body only dismisses the progress dialog, and the
 * user sees no message.
 */
package unnamed;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ProcessResponseCallback implements Callback {
    final DocumentListFragment fragment;

    ProcessResponseCallback(DocumentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // retrofit2.Callback
    public void onFailure(Call call, Throwable t) {
        ProgressDialogManager.getInstance().dismiss();
    }

    @Override // retrofit2.Callback
    public void onResponse(Call call, Response response) {
        DateUtils.formatNow("HH:mm:ss");
        // A successful response leaves the progress dialog to the download handler.
        if ((response.isSuccessful()) && response.body() != null) {
            this.fragment.handleDownloadResponse((String) response.body());
        } else {
            ProgressDialogManager.getInstance().dismiss();
        }
    }
}

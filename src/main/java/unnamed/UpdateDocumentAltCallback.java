/*
 * Completes a document update request. The progress dialog is dismissed on every outcome, the
 * reply body is logged, and a successful reply with a body goes to the fragment's
 * handleTagResponse. A network failure only dismisses the dialog.
 */
package unnamed;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UpdateDocumentAltCallback implements Callback {
    final DocumentListFragment fragment;

    UpdateDocumentAltCallback(DocumentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // retrofit2.Callback
    public void onFailure(Call call, Throwable t) {
        ProgressDialogManager.getInstance().dismiss();
    }

    @Override // retrofit2.Callback
    public void onResponse(Call call, Response response) {
        DateUtils.formatNow("HH:mm:ss");
        ProgressDialogManager.getInstance().dismiss();
        // Logging happens before the success check, so unsuccessful replies are logged as well;
        // their Retrofit body is null.
        AppUtils.logMessage(getClass().getSimpleName(), "Update document response: " + ((String) response.body()));
        if ((response.isSuccessful()) && response.body() != null) {
            this.fragment.handleTagResponse((String) response.body());
        }
    }
}

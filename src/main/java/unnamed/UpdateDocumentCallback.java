/*
 * Finishes a document update: every outcome dismisses the progress dialog, every reply's body is
 * logged, and only a successful reply with a body reaches handleTagResponse on the fragment.
 * Failures show nothing to the user.
 */
package unnamed;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UpdateDocumentCallback implements Callback {
    final DocumentListFragment fragment;

    UpdateDocumentCallback(DocumentListFragment fragment) {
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
        // Logged before the check, so an unsuccessful reply, whose Retrofit body is null, is
        // logged as null.
        AppUtils.logMessage(getClass().getSimpleName(), "Update document response: " + ((String) response.body()));
        if ((response.isSuccessful()) && response.body() != null) {
            this.fragment.handleTagResponse((String) response.body());
        }
    }
}

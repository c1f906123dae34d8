/*
 * Handles the reply to an update operation sent by sendDocumentOperation: it hides the loading
 * dialog, and for a successful non-null body it closes the action panel before processTagResponse
 * shows the message and reloads.
 */
package apps.driefcase.com.activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.LoadingDialog;

class TagCallback implements Callback<String> {
    private final MemberDocumentsList activity;

    TagCallback(MemberDocumentsList activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        LoadingDialog.getInstance().hide();
        if (response.isSuccessful()) {
            if (response.body() != null) {
                activity.togglePanel();
                activity.processTagResponse(response.body());
            }
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        LoadingDialog.getInstance().hide();
    }
}

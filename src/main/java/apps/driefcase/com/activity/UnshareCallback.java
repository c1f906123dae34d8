/*
 * Handles the unshare reply: a successful non-null body closes the action panel and goes to
 * processUnshareResponse. No loading dialog is hidden, since sendUnshareRequest shows none.
 */
package apps.driefcase.com.activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UnshareCallback implements Callback<String> {
    private final MemberDocumentsList activity;

    UnshareCallback(MemberDocumentsList activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        if (response.isSuccessful()) {
            if (response.body() != null) {
                activity.togglePanel();
                activity.processUnshareResponse(response.body());
            }
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {

    }
}

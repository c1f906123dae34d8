/*
 * Handles the reply to the shared-member list request: a successful response is logged, and a
 * non-null body is handed as a JSON String to the fragment for parsing and display.
 */
package unnamed;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SharedUserListCallback implements Callback {
    final SharedWithMeFragment this$0;

    SharedUserListCallback(SharedWithMeFragment sharedWithMeFragment) {
        this.this$0 = sharedWithMeFragment;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Unsuccessful HTTP statuses fall through with no action.
        if (response.isSuccessful()) {
            AppUtils.logMessage("SharedWithMeSearch", "Get shared doc user list Res: " + (String) response.body());
            if (response.body() != null) {
                SharedWithMeFragment.handleSharedUsers(this.this$0, (String) response.body());
            }
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
    }
}

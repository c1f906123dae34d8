/*
 * Handles the reply to the document list request sent by MemberDocumentsList.fetchDocumentList. It
 * hides the loading dialog and parses the body as JSON. When IsError is false, it passes the raw
 * body to the processor chosen by the activity's requestType as it stands when the reply arrives:
 * 1 for the changed-document list, 2 for the shared-by-me list.
 */
package apps.driefcase.com.activity;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppLogger;
import unnamed.LoadingDialog;
import unnamed.AlertHelper;

class DocumentListCallback implements Callback<String> {

    private final MemberDocumentsList activity;

    DocumentListCallback(MemberDocumentsList activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        LoadingDialog.getInstance().hide();
        if (response.isSuccessful()) {
            try {
                if (response.body() != null) {
                    JSONObject object = new JSONObject(response.body());


                    // A body without an IsError key is dropped with no message, and so is an error
                    // reply that has no Message.
                    if (object.has("IsError")) {
                        boolean isError = object.getBoolean("IsError");
                        if (isError) {
                            if (object.has("Message"))
                                AlertHelper.getInstance().showMessage(activity, object.getString("Message"));
                        } else {

                            AppLogger.debug("DocumentListFragment", "Get Doc List Response: " + response.body());
                            // Any other requestType, set by a newer request before this reply
                            // arrived, drops the body.
                            if (activity.requestType == 1) {
                                activity.processDocumentListResponse(response.body());
                            } else if (activity.requestType == 2) {
                                activity.processSharedByMeResponse(response.body());
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Covers bad JSON and anything processDocumentListResponse throws; the user sees a
                // generic retry message.
                AppLogger.debug("Exception", "Exception: " + ex.getMessage());
                AlertHelper.getInstance().showMessage(activity, "Unable to load documents. Please try again.");
            }
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        LoadingDialog.getInstance().hide();
        AppLogger.debug("Exception", "Exception: " + t.getMessage());
        AlertHelper.getInstance().showMessage(activity, "Unable to load documents. Please try again.");
    }
}

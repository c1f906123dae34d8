/*
 * Handles the response to ActionPopup's document-tag request. It hides the loader, reads the body
 * as a JSON string, shows the server's Message when IsError is true, and otherwise prefills the
 * popup's input with the returned tag.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.responsemodels.GetTagListResponseModel;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DocumentTagCallback implements Callback {
    final ActionPopup popup;

    DocumentTagCallback(ActionPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onFailure(Call call, Throwable th) {
        // A failed call only hides the loader; nothing is shown to the user.
        LoaderManager.getInstance().hideLoader();
    }

    @Override
    public void onResponse(Call call, Response response) {
        LoaderManager.getInstance().hideLoader();
        if (response.isSuccessful()) {
            if (response.body() != null) {
                try {
                    // The body must be a String; any other type, or invalid JSON, ends in the
                    // outer catch and is only logged.
                    JSONObject resObj = new JSONObject((String) response.body());
                    // A body without IsError is ignored.
                    if (resObj.has("IsError")) {
                        if (resObj.getBoolean("IsError")) {
                            if (resObj.has("Message")) {
                                // The popup's context must be an Activity for this cast.
                                ToastHelper.getInstance().showMessage((Activity) ActionPopup.getContext(popup), resObj.getString("Message"));
                            }
                        } else {
                            AppUtils.logMessage("DocumentListFragment", "Member doc details Response: " + ((String) response.body()));
                            try {
                                GetTagListResponseModel _response = new GetTagListResponseModel();
                                GetTagListResponseModel _response2 = new Gson().fromJson((String) response.body(), GetTagListResponseModel.class);
                                // Result.Tag is a single string, so "work" becomes "work, " with
                                // the cursor at the end, ready for another tag.
                                if (!(_response2.Result == null || _response2.Result.Tag == null || _response2.Result.Tag.isEmpty())) {
                                    ActionPopup.getTagInput(popup).setText(_response2.Result.Tag + ", ");
                                    ActionPopup.getTagInput(popup).setSelection(ActionPopup.getTagInput(popup).getText().length());
                                }
                            } catch (Exception ex) {
                                AppUtils.logError(getClass().getSimpleName(), "Msg==", ex.fillInStackTrace());
                            }
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
            }
        }
    }
}

/*
 * Receives the relationship list response for AddFamilyMember and hides the loader on both failure
 * and response. A 2xx body with IsError false goes to parseRelationships, which fills and binds
 * the spinner; IsError true shows Message as a toast. A body without IsError, or one that is not
 * JSON, changes nothing beyond a log line.
 */
package apps.driefcase.com.activity;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.LoaderManager;
import unnamed.AppUtils;
import unnamed.ToastHelper;

/**
 * Handles the relationships-list API result and passes a successful
 * response on for parsing.
 */
class RelationshipsCallback implements Callback {

    final AddFamilyMember activity;

    RelationshipsCallback(AddFamilyMember activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        LoaderManager.getInstance().hide();
    }

    @Override
    public void onResponse(Call call, Response response) {
        LoaderManager.getInstance().hide();
        if (response.isSuccessful() && response.body() != null) {
            AppUtils.logMessage("AddFamilyMember", "Relationship response:- " + (String) response.body());
            try {
                JSONObject jsonObject = new JSONObject((String) response.body());
                if (jsonObject.has("IsError")) {
                    if (!jsonObject.getBoolean("IsError")) {
                        activity.parseRelationships((String) response.body());
                    } else if (jsonObject.has("Message")) {
                        ToastHelper.getInstance().showToast(activity, jsonObject.getString("Message"));
                    }
                }
            } catch (Exception ex) {
                AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
            }
        }
    }
}

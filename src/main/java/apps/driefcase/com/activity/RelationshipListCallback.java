/*
 * Handles the relationship-list response for FamilyMemberListActivity. Both paths hide the loader
 * first. A successful body whose IsError flag is false is handed as raw text to the activity's
 * parseRelationshipCallback. Failed calls, non-2xx responses, null bodies and parse errors each
 * show a toast.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.R;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.LoaderManager;
import unnamed.ToastHelper;

/**
 * Callback for the relationship-list fetch.
 */
class RelationshipListCallback implements Callback {

    final FamilyMemberListActivity activity;

    RelationshipListCallback(FamilyMemberListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        LoaderManager.getInstance().hide();
        // Every failure, not only a timeout, is reported with this same timeout text.
        ToastHelper.getInstance().show(this.activity, "Relationship list timeout");
    }

    @Override
    public void onResponse(Call call, Response response) {
        LoaderManager.getInstance().hide();

        AppUtils.logMessage("AddEditMember", "Relationship response:- " + ((String) response.body()));

        if (!response.isSuccessful()) {
            ToastHelper.getInstance().show(this.activity, "Relationship list: " + this.activity.getString(R.string.something_went_wrong_in_response));
            return;
        }

        if (response.body() != null) {
            try {
                JSONObject jsonObject = new JSONObject((String) response.body());

                // A body without IsError is ignored silently, and IsError true without a Message
                // also shows nothing.
                if (jsonObject.has("IsError")) {
                    if (!jsonObject.getBoolean("IsError")) {
                        // The raw string is passed on, so the activity parses the JSON again
                        // itself.
                        FamilyMemberListActivity.parseRelationshipCallback(this.activity, (String) response.body());
                    } else if (jsonObject.has("Message")) {
                        ToastHelper.getInstance().show(this.activity, jsonObject.getString("Message"));
                    }
                }
            } catch (Exception e) {
                // An exception thrown inside parseRelationshipCallback is caught here too and
                // shown as a response error.
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                ToastHelper.getInstance().show(this.activity, "Relationship list error: " + this.activity.getString(R.string.something_went_wrong_in_response));
            }
        } else {
            ToastHelper.getInstance().show(this.activity, "Relationship list: " + this.activity.getString(R.string.something_went_wrong_in_response));
        }
    }
}

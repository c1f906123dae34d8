/*
 * Handles the relationship-list response. The loader is hidden on both outcomes. A successful
 * non-null body with IsError false is handed to the owner's relationship parser. With IsError
 * true, the server's Message is shown if present. A missing IsError or a JSON error leaves the
 * screen unchanged apart from a log line.
 */
package apps.driefcase.com.activity;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.LoaderManager;
import unnamed.ToastHelper;

class RelationshipCallback implements Callback<String> {

    private final AddEditMember owner;

    RelationshipCallback(AddEditMember owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        LoaderManager.getInstance().hide();
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        LoaderManager.getInstance().hide();
        if (response.isSuccessful() && response.body()!=null) {
            AppUtils.logMessage("AddEditMember", "Relationship response:- " + response.body());
            try {
                JSONObject json = new JSONObject(response.body());
                if (json.has("IsError")) {
                    boolean iserror = json.getBoolean("IsError");
                    if (!iserror) {
                        // The raw body string is passed on rather than the JSONObject, so the
                        // owner parses it again from text.
                        owner.callParseRelationships(response.body());
                    } else {
                        if (json.has("Message")) {
                            ToastHelper.getInstance().showMessage(owner, json.getString("Message"));
                        }
                    }
                }
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }
        }
    }
}

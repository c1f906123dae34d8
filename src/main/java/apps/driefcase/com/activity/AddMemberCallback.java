/*
 * Handles the add-member response and moves the screen to its success prompt. The body is read
 * twice: first as a JSONObject for the IsError flag, then through Gson into
 * AddMemberDetailsResponseModel. On success it can store the full name and tracking id in
 * application state, saves the returned detail ID on the owner, deletes the cached live member
 * list file and marks signup as in progress. It then shows a prompt whose text depends on the
 * create-ABHA switch views. A failure or error response only hides the loader, and on IsError true
 * the server's Message is shown when present.
 */
package apps.driefcase.com.activity;

import android.view.View;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.responsemodels.AddMemberDetailsResponseModel;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.ToastHelper;

class AddMemberCallback implements Callback<String> {

    private final AddEditMember owner;

    AddMemberCallback(AddEditMember owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        LoaderManager.getInstance().hide();
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        LoaderManager.getInstance().hide();
        if (response.isSuccessful()) {
            AppUtils.logMessage("AddEditMember", "Add member detail Response: "+response.body());
            if (response.body() != null) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    // A body without IsError falls through silently, with no toast and no state
                    // change.
                    if (json.has("IsError")) {
                        boolean iserror = json.getBoolean("IsError");
                        if (!iserror) {
                            AddMemberDetailsResponseModel responseModel = new Gson().fromJson(response.body(), AddMemberDetailsResponseModel.class);
                            if(responseModel.Result != null) {
                                if (!owner.getFirstName().isEmpty()) {
                                    // The trimmed parts are joined with single spaces, runs of
                                    // whitespace are collapsed, and the result is trimmed. For
                                    // example "Ann", "" and "Lee" give "Ann  Lee", which becomes
                                    // "Ann Lee".
                                    DriefCaseApplication.setMemberFullName(((owner.getFirstNameInput().getText().toString().trim()) + " "
                                            + (owner.getMiddleNameInput().getText().toString().trim()) + " "
                                            + (owner.getLastNameInput().getText().toString().trim())).replaceAll("\\s+", " ").trim());
                                    DriefCaseApplication.setTrackingId(responseModel.Result.getDetailID());
                                }
                                // The detail ID from the Result is stored on the owner whether or
                                // not the name branch above ran.
                                owner.setMemberId(responseModel.Result.getDetailID());
                                AppUtils.deleteFile(owner, AppConstants.liveMemberListFile);
                                DriefCaseApplication.setSignupInProgress(true);
                                // The create-ABHA congratulation text is chosen only when both the
                                // "on" switch and its container are visible, which is the state
                                // AbdmProfileCallback leaves for an empty ABHA list. Otherwise the
                                // wallet loading flag is cleared and the plain success text goes
                                // through the same prompt method.
                                if (owner.getCreateAbhaSwitchOn().getVisibility() == View.VISIBLE
                                        && owner.getCreateAbhaSwitchContainer().getVisibility() == View.VISIBLE) {
                                    owner.showCreateAbhaPrompt(owner,owner.getString(R.string.congrats_add_member_create_abha));
                                } else {
                                    DriefCaseApplication.setWalletLoading(false);
                                    owner.showCreateAbhaPrompt(owner, owner.getString(R.string.Added_member_successfully));
                                }

                            } else {
                                // A Result of null, even with IsError false, is treated as
                                // invalid.
                                ToastHelper.getInstance().showMessage(owner, owner.getString(R.string.Invalid));
                            }
                        } else {
                            if (json.has("Message")) {
                                ToastHelper.getInstance().showMessage(owner, json.getString("Message"));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any error from JSON or Gson parsing, or from a missing key, is only logged,
                    // and the user sees nothing.
                    AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                }
            }
        }
    }
}

/*
 * Handles the update-member response in the same shape as AddMemberCallback, with these
 * differences. Signup is marked in progress and the cached member list file is deleted before the
 * name is checked. The name is checked on the first-name input itself. The tracking id comes from
 * the owner's existing member id, and the dashboard health id is cleared. The member id and wallet
 * flag are not touched, and update-specific prompt texts are used.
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

class UpdateMemberCallback implements Callback<String> {

    private final AddEditMember owner;

    UpdateMemberCallback(AddEditMember owner) {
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
            AppUtils.logMessage("AddEditMember", "Update member detail Response:"+response.body());
            try {
                JSONObject json = new JSONObject(response.body());
                if (json.has("IsError")) {
                    boolean iserror = json.getBoolean("IsError");
                    if (!iserror) {
                        AddMemberDetailsResponseModel responseModel = new Gson().fromJson(response.body(), AddMemberDetailsResponseModel.class);
                        if(responseModel.Result != null){
                            DriefCaseApplication.setSignupInProgress(true);
                            AppUtils.deleteFile(owner, AppConstants.liveMemberListFile);
                            // The name and tracking id are stored only when the trimmed first-name
                            // input is non-empty; the joined name collapses extra whitespace, as
                            // in AddMemberCallback.
                            if (!(owner.getFirstNameInput().getText().toString().trim()).isEmpty()) {
                                DriefCaseApplication.setMemberFullName(((owner.getFirstNameInput().getText().toString().trim()) + " "
                                        + (owner.getMiddleNameInput().getText().toString().trim()) + " "
                                        + (owner.getLastNameInput().getText().toString().trim())).replaceAll("\\s+", " ").trim());
                                // The tracking id is taken from the owner's member id, not from
                                // the response Result.
                                DriefCaseApplication.setTrackingId(owner.getMemberId());
                                DriefCaseApplication.setHealthIdOnDashboard("");
                            }
                            // This uses the same two-view test as AddMemberCallback: only a
                            // visible "on" switch inside a visible container selects the
                            // create-ABHA update text.
                            if (owner.getCreateAbhaSwitchOn().getVisibility() == View.VISIBLE
                                    && owner.getCreateAbhaSwitchContainer().getVisibility() == View.VISIBLE) {
                                owner.showCreateAbhaPrompt(owner,owner.getString(R.string.congrats_update_member_create_abha));
                            } else {
                                owner.showCreateAbhaPrompt(owner, owner.getString(R.string.Member_details_updated_successfully));
                            }
                        } else {
                            // A null Result with IsError false gives the generic Invalid toast.
                            ToastHelper.getInstance().showMessage(owner, owner.getString(R.string.Invalid));
                        }
                    } else {
                        if (json.has("Message")) {
                            ToastHelper.getInstance().showMessage(owner, json.getString("Message"));
                        }
                    }
                }
            } catch (Exception e) {
                // Parse errors are only logged, and the user gets no feedback.
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }
        }
    }
}

/*
 * Receives the result of saving a family member. A success body clears two cached member list
 * files, flags the member list as updated and, when the names allow, selects the new member. It
 * then refreshes the token and calls AddFamilyMember.generateLongTermToken with the activity's
 * abhaAddress and abhaNumber, the source kept here and the new detail ID, which starts the token,
 * locker and health-ID steps. An error body with a Message shows it as a toast.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.responsemodels.AddMemberDetailsResponseModel;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.LoaderManager;
import unnamed.AppUtils;
import unnamed.ToastHelper;
import unnamed.AuthTokenManager;
import com.google.gson.Gson;
import unnamed.AppConstants;

/**
 * Handles the add-member-details API result; clears cached member lists, stores the
 * new member as selected, then requests a long-term token for the ABHA address.
 */
class AddMemberDetailsCallback implements Callback {

    /**
     * Activity whose name, ABHA address and ABHA number fields supply the values used below.
     */
    final AddFamilyMember activity;
    /**
     * The custom identifier from the profile lookup, passed unchanged to generateLongTermToken.
     */
    final String source;

    AddMemberDetailsCallback(AddFamilyMember activity, String source) {
        this.activity = activity;
        this.source = source;
    }

    /**
     * Uses neither the refreshed token nor its status; the callback only marks the point at which
     * to continue with the token step.
     */
    private void onTokenReceived(String source, String detailId, String token, int statusCode, String errorMessage) {
        activity.generateLongTermToken(activity.abhaAddress, source, detailId, activity.abhaNumber);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        LoaderManager.getInstance().hide();
    }

    @Override
    public void onResponse(Call call, Response response) {
        LoaderManager.getInstance().hide();
        if (response.isSuccessful() && response.body() != null) {
            try {
                JSONObject jsonObject = new JSONObject((String) response.body());
                // A body without IsError is dropped without a message; when IsError is true,
                // Message is shown if present.
                if (jsonObject.has("IsError")) {
                    if (!jsonObject.getBoolean("IsError")) {
                        AddMemberDetailsResponseModel addMemberDetailsResponseModel = new Gson().fromJson(
                                (String) response.body(), AddMemberDetailsResponseModel.class);

                        if (addMemberDetailsResponseModel.Result != null) {
                            String detailId = addMemberDetailsResponseModel.Result.getDetailID();
                            AppUtils.deleteFile(activity, AppConstants.liveMemberListFile);
                            AppUtils.deleteFile(activity, AppConstants.liveAllMemberAbhaListFile);
                            DriefCaseApplication.setMemberListUpdated(true);

                            if (activity.firstName == null) activity.firstName = "";
                            if (activity.lastName == null) activity.lastName = "";

                            // The member becomes the selected one only when a first name exists
                            // and neither name is the literal text "null"; e.g. "Ravi", "K",
                            // "Kumar" gives "Ravi K Kumar".
                            if (!activity.firstName.isEmpty() &&
                                    !activity.firstName.equalsIgnoreCase("null") &&
                                    !activity.lastName.equalsIgnoreCase("null")) {

                                DriefCaseApplication.setSelectedMemberImage("");
                                DriefCaseApplication.setSelectedMemberName((activity.firstName.trim() + " " +
                                        activity.middleName.trim() + " " + activity.lastName.trim()).trim());
                                DriefCaseApplication.setSelectedMemberId(addMemberDetailsResponseModel.Result.getDetailID());
                            }

                            new AuthTokenManager(activity, (token, statusCode, errorMessage) -> {
                                onTokenReceived(source, detailId, token, statusCode, errorMessage);
                            }).refreshToken();

                        } else {
                            ToastHelper.getInstance().showToast(activity, activity.getString(R.string.Invalid));
                        }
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

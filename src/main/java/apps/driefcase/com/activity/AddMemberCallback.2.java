package apps.driefcase.com.activity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.requestmodels.AddMemberDetailsRequestModel;
import apps.driefcase.com.responsemodels.AddMemberDetailsResponseModel;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.AppConstants;
import unnamed.AuthTokenManager;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.ToastHelper;

/**
 * Callback for the add-member-details call.
 */
class AddMemberCallback implements Callback {

    final FamilyMemberListActivity activity;
    final String userId;
    final String logTag;
    final String deviceId;

    final AddMemberDetailsRequestModel requestModel;

    AddMemberCallback(FamilyMemberListActivity activity,
                      String userId,
                      AddMemberDetailsRequestModel requestModel,
                      String deviceId,
                      String logTag) {
        this.activity = activity;
        this.userId = userId;
        this.requestModel = requestModel;
        this.deviceId = deviceId;
        this.logTag = logTag;
    }

    /**
     * The index and action from the token callback are ignored; only the refreshed token is passed
     * on.
     */
    private void onLinkedMemberChosen(final String newToken, int index, String action) {
        this.activity.generateLongTermToken(FamilyMemberListActivity.getAbhaAddressWithNumber(this.activity), FamilyMemberListActivity.getOtpToken(this.activity), newToken, FamilyMemberListActivity.getMemberId(this.activity), true);
    }

    @Override
    public void onFailure(Call call, Throwable throwable) {
        // The loader is hidden on every failure, but only timeouts are logged and nothing is shown
        // to the user.
        LoaderManager.getInstance().hide();

        if (throwable instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", this.userId, "portalapp/add_member_details", new Gson().toJson(this.requestModel), this.deviceId, "", "", ""), this.logTag);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        LoaderManager.getInstance().hide();

        String timestamp = DateUtils.formatNow("HH:mm:ss");

        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", this.userId, "portalapp/add_member_details", new Gson().toJson(this.requestModel), this.deviceId, String.valueOf(response.code()), (String) response.body(), timestamp), this.logTag);

        // Non-2xx responses and null bodies end without any message to the user.
        if (response.isSuccessful()) {
            AppUtils.logMessage("FamilyMemberListActivity", "Add member response: " + ((String) response.body()));

            if (response.body() != null) {
                try {
                    JSONObject jsonObject = new JSONObject((String) response.body());

                    // A body with no "IsError" key does nothing. IsError true without a "Message"
                    // key is also silent.
                    if (jsonObject.has("IsError")) {
                        if (!jsonObject.getBoolean("IsError")) {
                            AddMemberDetailsResponseModel responseModel = new AddMemberDetailsResponseModel();
                            responseModel = new Gson().fromJson(((String) response.body()), AddMemberDetailsResponseModel.class);

                            AddMemberDetailsResponseModel.CheckAccessResponseModelWrapper result = responseModel.Result;

                            if (result != null) {
                                // The member id must be set first, because setTrackingId below
                                // reads it back through getMemberId.
                                FamilyMemberListActivity.setMemberId(this.activity, result.getDetailID());

                                DriefCaseApplication.setSignupInProgress(true);

                                // The cached live member list file is deleted after a member is
                                // added.
                                AppUtils.deleteFile(FamilyMemberListActivity.getContext(this.activity), AppConstants.liveMemberListFile);

                                DriefCaseApplication.setTrackingId(FamilyMemberListActivity.getMemberId(this.activity));
                                // Runs of whitespace collapse and the ends are trimmed, so "Asha"
                                // + "" + "Rao" becomes "Asha Rao". A null Middlename is
                                // concatenated as the text "null".
                                DriefCaseApplication.setPendingAbhaNumber((FamilyMemberListActivity.getFirstName(this.activity) + " " + this.requestModel.Middlename + " " + FamilyMemberListActivity.getLastName(this.activity)).replaceAll("\\s+", " ").trim());

                                // The ABHA path is chosen by the OTP token. With a token, a system
                                // token is refreshed and then a long-term token is generated.
                                // Without one, ABHA auth is requested instead.
                                if (FamilyMemberListActivity.isAbhaSelectedFromObjPhr(this.activity)) {
                                    if (!FamilyMemberListActivity.getOtpToken(this.activity).isEmpty()) {
                                        AuthTokenManager authTokenManager = new AuthTokenManager(FamilyMemberListActivity.getContext(this.activity), (systemToken, index, action) -> onLinkedMemberChosen(systemToken, index, action));
                                        authTokenManager.refreshToken();
                                    } else {
                                        FamilyMemberListActivity.requestAbhaAuthCallback(this.activity, FamilyMemberListActivity.getAbhaAddressWithNumber(this.activity), false);
                                    }
                                } else if (FamilyMemberListActivity.isUserMinor(this.activity) && !FamilyMemberListActivity.isMemberHasAbhaAddress(this.activity)) {
                                    FamilyMemberListActivity.openCreateAbhaCallback(this.activity);
                                } else {
                                    FamilyMemberListActivity.proceedAfterSelectionCallback(this.activity, false);
                                }
                            } else {
                                ToastHelper.getInstance().show(this.activity, this.activity.getString(R.string.adding_member_failed));
                            }
                        } else if (jsonObject.has("Message")) {
                            ToastHelper.getInstance().show(this.activity, jsonObject.getString("Message"));
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are only logged, with no message to the user.
                    AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                }
            }
        }
    }
}

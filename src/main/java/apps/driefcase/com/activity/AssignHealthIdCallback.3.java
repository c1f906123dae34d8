package apps.driefcase.com.activity;

import apps.driefcase.com.model.AddHealthIdRequest;
import apps.driefcase.com.model.UpdateHealthIdNumberRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.LoaderManager;
import unnamed.AppUtils;
import com.google.gson.Gson;
import unnamed.DateUtils;
import unnamed.AppConstants;

/** Callback for assigning a health id to the user; the profile is updated afterwards in every case. */
class AssignHealthIdCallback implements Callback {
  private final CreateAbhaActivity activity;
  private final String requestTag;
  private final AddHealthIdRequest addHealthIdRequest;
  private final String requestInfo;
  private final String logTarget;
  private final String healthId;

  AssignHealthIdCallback(CreateAbhaActivity activity, String requestTag, AddHealthIdRequest addHealthIdRequest, String requestInfo, String logTarget, String healthId) {
    this.activity = activity;
    this.requestTag = requestTag;
    this.addHealthIdRequest = addHealthIdRequest;
    this.requestInfo = requestInfo;
    this.logTarget = logTarget;
    this.healthId = healthId;
  }

  @Override
  public void onFailure(Call call, Throwable t) {
    String str = AppConstants.buildLogLine("Success", this.requestTag, "ndhm/assign/healtId/toUser", new Gson().toJson(this.addHealthIdRequest), this.requestInfo, "", "", "");
    AppUtils.logIfEnabled(str, this.logTarget);
    // A failed call still hides the loader and requests the profile update, so the flow carries on
    // as it does after a response.
    LoaderManager.getInstance(CreateAbhaActivity.getActivityContext(activity)).hide();
    activity.requestUpdateProfile();
  }

  @Override
  public void onResponse(Call call, Response response) {
    String formatNow = DateUtils.formatNow("HH:mm:ss");
    try {
      AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", this.requestTag, "ndhm/assign/healtId/toUser", new Gson().toJson(this.addHealthIdRequest), this.requestInfo, String.valueOf(response.code()), (String) response.body(), formatNow), this.logTarget);
      // The response code and body are not checked. Whether the number update follows depends only
      // on activity state.
      LoaderManager.getInstance(CreateAbhaActivity.getActivityContext(activity)).hide();
      AppUtils.logMessage("CreateAbhaActivity", "assignHealthIdToUser Resp: " + (String) response.body());
      if ((activity.isKycVerification() || activity.getHealthIdNumber() != null) && !activity.getHealthIdNumber().isEmpty()) {
        UpdateHealthIdNumberRequest updateHealthIdNumberRequest = new UpdateHealthIdNumberRequest();
        // The update carries the health id captured at construction as its ABHA address.
        updateHealthIdNumberRequest.setABHAAddress(this.healthId);
        activity.requestUpdateHealthIdNumber(updateHealthIdNumberRequest);
      }
    } catch (Exception e) {
      AppUtils.logMessage("Exception", "Error: " + e.getMessage());
    } finally {
      // Runs in finally, so the profile update is requested even if logging or the number update
      // throws.
      activity.requestUpdateProfile();
    }
  }
}

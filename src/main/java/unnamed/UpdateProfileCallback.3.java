package unnamed;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.UpdateProfileRequestModel;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every outcome ends in startOpenAppAfterDelay: failure, an unexpected message, a missing msg, or
 * a parse error. The app opens whether or not the profile update took effect.
 */
class UpdateProfileCallback implements Callback {
   final VerifyOtpPresenter presenter;
   final UpdateProfileRequestModel profileRequest;
   final String userIdentifier;


   UpdateProfileCallback(VerifyOtpPresenter presenter, UpdateProfileRequestModel profileRequest, String userIdentifier) {
      this.presenter = presenter;
      this.profileRequest = profileRequest;
      this.userIdentifier = userIdentifier;

   }

   @Override
   public void onFailure(Call call, Throwable throwable) {
      ProgressLoader.getInstance().hide();
      VerifyOtpPresenter.startOpenAppAfterDelay(this.presenter);
   }

   @Override
   public void onResponse(Call call, Response response) {
      String responseTime = DateTimeHelper.formatNow("HH:mm:ss");
      // Keyed by the presenter's mobile number and a freshly built stream name rather than by
      // fields of this callback.
      AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", VerifyOtpPresenter.getMobileNumber(this.presenter), "cm/update/user/profile", (new JsonConverter()).toJson(this.profileRequest), this.userIdentifier, String.valueOf(response.code()), (String)response.body(), responseTime), AppUtils.buildLogStreamName());
      ProgressLoader.getInstance().hide();
      AppUtils.logMessage("VerifyOtpImpl", "update dfc HealthIdNumber Resp: " + (String)response.body());
      if (response.isSuccessful() && response.body() != null) {
         try {
            JSONObject json = new JSONObject((String)response.body());
            if (json.has("msg")) {
               // The comparison ignores case but needs this exact wording. Any other text skips
               // storing the name and id.
               if (json.getString("msg").equalsIgnoreCase("Profile updated successfully")) {
                  // Runs of whitespace collapse, e.g. "A", "", "B" gives "A  B", which becomes "A
                  // B".
                  String fullName = (this.profileRequest.getFirstName() + " " + this.profileRequest.getMiddlename() + " " + this.profileRequest.getLastName()).replaceAll("\\s+", " ").trim();
                  DriefCaseApplication.setPendingAbhaNumber(fullName);
                  DriefCaseApplication.setTrackingId(this.profileRequest.getUserId());
                  VerifyOtpPresenter.startOpenAppAfterDelay(this.presenter);
               } else {
                  VerifyOtpPresenter.startOpenAppAfterDelay(this.presenter);
               }
            } else {
               VerifyOtpPresenter.startOpenAppAfterDelay(this.presenter);
            }
         } catch (Exception e) {
            AppUtils.logMessage("VerifyOtpImpl", "Error: " + e.getMessage());
            VerifyOtpPresenter.startOpenAppAfterDelay(this.presenter);
         }
      } else {
         VerifyOtpPresenter.startOpenAppAfterDelay(this.presenter);
      }

   }
}

/*
 * Handles the reply to the ABHA token regeneration call. Each reply and each timeout is logged,
 * and the progress loader is hidden. A failed call, an unsuccessful status, an empty body or a
 * nonzero error code sends the presenter to startOpenAppAfterDelay. When responseData holds a
 * token, it is stored with its access time under ownerKey in the application's pending request map
 * and then passed to the presenter's fetchAbhaProfile.
 */
package unnamed;

import com.google.gson.Gson;
import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;

import java.net.SocketTimeoutException;
import java.util.Hashtable;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RegenerateTokenResponseCallback implements Callback {
   final VerifyOtpPresenter.RegenerateTokenCallback callback;
   final String requestId;
   final RegenerateAbhaTokenRequest request;
   final String timestamp;
   /**
    * Log target name for logIfEnabled.
    */
   final String mobileKey;
   /**
    * Hashtable key for the new token; an existing entry under it is replaced.
    */
   final String ownerKey;


   RegenerateTokenResponseCallback(VerifyOtpPresenter.RegenerateTokenCallback callback, String requestId, RegenerateAbhaTokenRequest request, String timestamp, String mobileKey, String ownerKey) {
      this.callback = callback;
      this.requestId = requestId;
      this.request = request;
      this.timestamp = timestamp;
      this.mobileKey = mobileKey;
      this.ownerKey = ownerKey;

   }

   @Override
   public void onFailure(Call call, Throwable throwable) {
      if (throwable instanceof SocketTimeoutException) {
         AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", this.requestId, "cm/v3/phr/profile/regenerateToken", "", "", "", "", ""), this.mobileKey);
      }

      ProgressLoader.getInstance().hide();
      // Every failure, timeout or not, still moves on to opening the app.
      VerifyOtpPresenter.startOpenAppAfterDelay(this.callback.presenter);
   }

   @Override
   public void onResponse(Call call, Response response) {
      String responseTime = DateUtils.formatNow("HH:mm:ss");
      // The body slot is left empty, so the returned token never reaches the log.
      AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", this.requestId, "cm/v3/phr/profile/regenerateToken", new Gson().toJson(this.request), this.timestamp, String.valueOf(response.code()), "", responseTime), this.mobileKey);
      ProgressLoader.getInstance().hide();
      if (response.isSuccessful()) {
         AppUtils.logMessage("VerifyOtpImpl", "Regenerate abha token response code: " + response.code());
         if (response.body() != null) {
            ErrorModel errorModel = new ErrorModel();
            // Read as ErrorModel, whose errorCode marks success with zero and whose responseData
            // holds the payload as a string.
            errorModel = new Gson().fromJson((String)response.body(), ErrorModel.class);
            // A nonzero code, or a zero code with no token, opens the app. A zero code with
            // responseData that fails to parse does neither, and the flow stops after logging.
            if (errorModel != null && errorModel.getErrorCode() == 0) {
               try {
                  // responseData is a JSON string inside the outer body, so it is parsed a second
                  // time here.
                  JSONObject responseData = new JSONObject(errorModel.getResponseData());
                  if (responseData.has("token")) {
                     String token = responseData.getString("token");
                     // Formatted as day-month-year hours:minutes and stored as the token's access
                     // time.
                     String tokenTime = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                     Hashtable tokens = DriefCaseApplication.getPendingRequestMap();
                     CheckUserLoginStatusResponse loginStatus = new CheckUserLoginStatusResponse();
                     loginStatus.setAccessTokenDtm(tokenTime);
                     loginStatus.setAccessToken(token);
                     // A null ownerKey makes Hashtable.put throw, and the catch below logs it
                     // without opening the app.
                     tokens.put(this.ownerKey, loginStatus);
                     // The only path here that does not open the app. What follows depends on
                     // fetchAbhaProfile.
                     this.callback.presenter.fetchAbhaProfile(token);
                  } else {
                     VerifyOtpPresenter.startOpenAppAfterDelay(this.callback.presenter);
                  }
               } catch (Exception e) {
                  AppUtils.logMessage("VerifyOtpImpl", "Error: " + e.getMessage());
               }
            } else {
               VerifyOtpPresenter.startOpenAppAfterDelay(this.callback.presenter);
            }
         } else {
            VerifyOtpPresenter.startOpenAppAfterDelay(this.callback.presenter);
         }

      } else {
         VerifyOtpPresenter.startOpenAppAfterDelay(this.callback.presenter);
      }
   }
}

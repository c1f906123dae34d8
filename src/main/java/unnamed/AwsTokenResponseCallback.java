/*
 * Handles the reply to the AWS OpenID token request. A successful body is decrypted when marked,
 * then parsed. Its Cognito token is stored as the presenter's ABHA address draft and as the
 * application session token, and then registration starts with the captured flag. The constructor
 * fields are kept so the request can be logged if processing throws. A network failure hides the
 * loader and shows a network error.
 */
package unnamed;

import com.google.gson.Gson;
import android.app.Activity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.GetCloudWatchTokenRequest;
import apps.driefcase.com.requestmodels.GetAWSTokenId;
import apps.driefcase.com.responsemodels.GetAWSTokenResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AwsTokenResponseCallback implements Callback {
   final AwsTokenCallback callback;
   /**
    * Passed unchanged to startRegisterUserWithMobile once a token is stored.
    */
   final boolean registerFlag;
   /**
    * Request send time, logged beside the response time taken in onResponse.
    */
   final String timestamp;
   final GetAWSTokenId tokenRequest;
   /**
    * Log target name given to logIfEnabled.
    */
   final String logName;


   AwsTokenResponseCallback(AwsTokenCallback callback, boolean registerFlag, GetAWSTokenId tokenRequest, String timestamp, String logName) {
      this.callback = callback;
      this.registerFlag = registerFlag;
      this.tokenRequest = tokenRequest;
      this.timestamp = timestamp;
      this.logName = logName;
   }

   /**
    * A failure hides the loader that verifyAbhaAccount showed and tells the user; no navigation follows.
    */
   @Override
   public void onFailure(Call call, Throwable throwable) {
      LoaderManager.getInstance().dismiss();
      ToastHelper.getInstance().show((Activity)this.callback.presenter.context, this.callback.presenter.context.getString(R.string.alert_network_error));
   }

   @Override
   public void onResponse(Call call, Response response) {
      String responseTime = DateUtils.formatNow("HH:mm:ss");

      try {
         // An unsuccessful status, an empty body or a null Result ends the callback with no
         // message or navigation.
         if (response.isSuccessful() && response.body() != null) {
            // The other callers of this endpoint read its body as plain JSON; only the encrypted form is decrypted.
            String decoded = (String)response.body();
            if (decoded.contains("##DFC##")) {
               decoded = RsaUtility.decryptPayload(decoded, this.callback.presenter.context);
            }
            GetAWSTokenResponseModel tokenResponse = new GetAWSTokenResponseModel();
            // Replaces the empty model built above; malformed JSON throws here and reaches the
            // catch.
            tokenResponse = new Gson().fromJson(decoded, GetAWSTokenResponseModel.class);
            if (tokenResponse.Result != null) {
               GetCloudWatchTokenRequest cloudWatchRequest = new GetCloudWatchTokenRequest();
               cloudWatchRequest.setUserID(VerifyOtpPresenter.getOwnerName(this.callback.presenter));
               cloudWatchRequest.setMasterDoctorID("");
               VerifyOtpPresenter.setAbhaAddressDraft(this.callback.presenter, tokenResponse.Result.CognitoToken);
               // The draft is read back at once, so the session token equals the Cognito token.
               DriefCaseApplication.setSessionToken(VerifyOtpPresenter.getAbhaAddressDraft(this.callback.presenter));
               VerifyOtpPresenter.startRegisterUserWithMobile(this.callback.presenter, this.registerFlag);
            }
         }
      } catch (Exception e) {
         // Only a thrown exception writes this log line, which still carries the Success tag along
         // with the request JSON, send time, status code and raw body.
         AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", VerifyOtpPresenter.getMobileNumber(this.callback.presenter), "portalapp/api_get_openid_token_for_aws", new Gson().toJson(this.tokenRequest), this.timestamp, String.valueOf(response.code()), (String)response.body(), responseTime), this.logName);
      }
   }
}

/*
 * Handles the reply to a user lookup made during OTP verification. A successful JSON body that has
 * "userId" stores that id on the presenter as the owner name and then starts two asynchronous
 * steps in order. First an auth token is refreshed. Only that refresh's callback sends the AWS
 * OpenID token request, which passes the token, the user id, a timestamp, the register flag and
 * the log name to AwsTokenResponseCallback. Failures and bodies without "userId" end the chain
 * silently, and parse errors are only logged.
 */
package unnamed;

import apps.driefcase.com.requestmodels.GetAWSTokenId;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AwsTokenCallback implements Callback {
   final VerifyOtpPresenter presenter;
   final boolean registerFlag;
   final String logName;


   AwsTokenCallback(VerifyOtpPresenter presenter, boolean registerFlag, String logName) {
      this.presenter = presenter;
      this.registerFlag = registerFlag;
      this.logName = logName;

   }

   /**
    * Of the refresh result, only the token goes into the request; the AWS call's reply is handled
    * by AwsTokenResponseCallback, which gets this callback together with the id, time and flags.
    */
   private void requestAwsToken(GetAWSTokenId tokenId, boolean registerFlag, String requestTime, String logName, String token, int status, String message) {
      ApiClientFactory.create("").createService("").getAwsOpenIdToken(token, tokenId).enqueue(new AwsTokenResponseCallback(this, registerFlag, tokenId, requestTime, logName));
   }

   @Override
   public void onFailure(Call call, Throwable throwable) {
   }

   @Override
   public void onResponse(Call call, Response response) {
      if (response.isSuccessful() && response.body() != null) {
         try {
            JSONObject json = new JSONObject((String)response.body());
            if (json.has("userId")) {
               VerifyOtpPresenter.setOwnerName(this.presenter, json.getString("userId"));
               GetAWSTokenId tokenId = new GetAWSTokenId();
               // The id is read back from the presenter after setOwnerName, so the request carries
               // whatever value the presenter stored.
               tokenId.UserId = VerifyOtpPresenter.getOwnerName(this.presenter);
               // The time is taken before the token refresh, so it marks when the chain began
               // rather than when the AWS request is sent.
               String requestTime = DateUtils.formatNow("HH:mm:ss");
               // obtain an auth token first, then request the AWS token with it
               new AuthTokenManager(this.presenter.context, (token, status, message) -> {
                  this.requestAwsToken(tokenId, this.registerFlag, requestTime, this.logName, token, status, message);
               }).refreshToken();
            }
         } catch (Exception e) {
            AppUtils.logMessage("VerifyOtpImpl", "Error: " + e.getMessage());
         }
      }

   }
}

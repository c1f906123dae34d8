package unnamed;

import android.content.Context;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;

import java.util.UUID;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * First stage of regeneration. It reads ABHARefreshToken, fetches an auth token, then sends the
 * regenerate request. Each missing piece opens the app after a delay.
 */
class RegenerateTokenCallback implements Callback {
   final VerifyOtpPresenter presenter;
   final String ownerKey;


   RegenerateTokenCallback(VerifyOtpPresenter presenter, String ownerKey) {
      this.presenter = presenter;
      this.ownerKey = ownerKey;

   }

   private void regenerateAbhaToken(String logStreamName, RegenerateAbhaTokenRequest request, String requestId, String requestTime, String ownerKey, String token, int status, String message) {
      // logStreamName is used both as a request argument and as the log key for the response
      // callback. status and message are not read.
      AbhaApiClient.create("").getService("").regenerateAbhaToken(token, logStreamName, request).enqueue(new RegenerateTokenResponseCallback(this, requestId, request, requestTime, logStreamName, ownerKey));
   }

   @Override
   public void onFailure(Call call, Throwable throwable) {
      ProgressLoader.getInstance().hide();
      VerifyOtpPresenter.startOpenAppAfterDelay(this.presenter);
   }

   @Override
   public void onResponse(Call call, Response response) {
      // The result is discarded.
      DateTimeHelper.formatNow("HH:mm:ss");
      ProgressLoader.getInstance().hide();
      if (response.isSuccessful()) {
         if (response.body() != null) {
            try {
               String body = (String)response.body();
               JSONObject json = new JSONObject(body);
               if (json.has("ABHARefreshToken")) {
                  String refreshToken = json.getString("ABHARefreshToken");
                  RegenerateAbhaTokenRequest request = new RegenerateAbhaTokenRequest();
                  request.setRefreshToken(refreshToken);
                  // The loader is shown again right after being hidden.
                  // RegenerateTokenResponseCallback hides it.
                  ProgressLoader.getInstance().show();
                  // A fresh UUID per request ties that request's timeout and success log lines
                  // together.
                  String requestId = UUID.randomUUID().toString();
                  // Mobile number plus day and month, e.g. day 5 of month 3 gives the suffix
                  // "_0503".
                  String logStreamName = DriefCaseApplication.getMobileNumber() + "_" + DateTimeHelper.formatNow("ddMM");
                  String requestTime = DateTimeHelper.formatNow("HH:mm:ss");
                  Context context = this.presenter.context;
                  // Copied into locals so the lambda uses the values fixed at this point.
                  String ownerKey = this.ownerKey;
                  // obtain an auth token first, then send the regenerate request with it
                  new AuthTokenManager(context, (token, status, message) -> {
                     this.regenerateAbhaToken(logStreamName, request, requestId, requestTime, ownerKey, token, status, message);
                  }).fetchToken();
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
      } else {
         VerifyOtpPresenter.startOpenAppAfterDelay(this.presenter);
      }

   }
}

package unnamed;

import android.app.Activity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.UpdateHealthIdNumberRequest;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the reply to updatehealthidnumber. On success it clears the cached items and local text
 * files, then fetches the ABHA token for the same address.
 */
class UpdateHealthIdCallback implements Callback {
   final VerifyOtpPresenter presenter;
   final UpdateHealthIdNumberRequest updateRequest;
   final String userIdentifier;
   final String logName;
   final String successMessage;
   final String sessionId;


   UpdateHealthIdCallback(VerifyOtpPresenter presenter, String sessionId, UpdateHealthIdNumberRequest updateRequest, String userIdentifier, String logName, String successMessage) {
      this.presenter = presenter;
      this.sessionId = sessionId;
      this.updateRequest = updateRequest;
      this.userIdentifier = userIdentifier;
      this.logName = logName;
      this.successMessage = successMessage;
   }

   @Override
   public void onFailure(Call call, Throwable throwable) {
      if (throwable instanceof SocketTimeoutException) {
         AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", this.sessionId, "cm/v3/phr/profile/updatehealthidnumber", "", "", "", "", ""), this.logName);
      }

      ProgressLoader.getInstance().hide();
   }

   @Override
   public void onResponse(Call call, Response response) {
      String responseTime = DateTimeHelper.formatNow("HH:mm:ss");
      // Logged before the success check, so non-2xx replies are recorded too.
      AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", this.sessionId, "cm/v3/phr/profile/updatehealthidnumber", (new JsonConverter()).toJson(this.updateRequest), this.userIdentifier, String.valueOf(response.code()), (String)response.body(), responseTime), this.logName);
      ProgressLoader.getInstance().hide();
      AppUtils.logMessage("VerifyOtpImpl", "updateHealthIdNumber Resp Code: " + response.code());
      AppUtils.logMessage("VerifyOtpImpl", "updateHealthIdNumber Resp: " + (String)response.body());
      if (response.isSuccessful() && response.body() != null) {
         try {
            ErrorModel errorModel = new ErrorModel();
            errorModel = (ErrorModel)(new JsonConverter()).fromJson((String)response.body(), ErrorModel.class);
            // A nonzero error code only shows a toast. The flow stops here without navigating.
            if (errorModel.getErrorCode() != 0) {
               ToastHelper.getInstance().show((Activity)this.presenter.context, errorModel.getErrorMessage());
               return;
            }

            // successMessage is the text chosen in the link step, either the server message or the
            // default.
            ToastHelper.getInstance().show((Activity)this.presenter.context, this.successMessage);
            DriefCaseApplication.setItemList(null);
            AppUtils.deleteTextFiles(this.presenter.context);
            // The address is read back from the request that was sent, so the token fetch targets
            // the address just updated.
            VerifyOtpPresenter.startFetchAbhaToken(this.presenter, this.updateRequest.getABHAAddress());
            return;
         } catch (Exception e) {
            // Parse errors are only logged. The loader was already hidden above.
            AppUtils.logMessage("VerifyOtpImpl", "Error: " + e.getMessage());
         }
      }

   }
}

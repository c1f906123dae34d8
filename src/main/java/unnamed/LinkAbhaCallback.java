/*
 * Handles the reply to the ABHA address link verification call. The reply is logged and the
 * progress loader hidden before the body is read as an ErrorModel with a nested JSON payload. A
 * nonzero error code or a parse error marks the link as failed on the flow view and shows a dialog
 * whose confirmation closes the screen. A success authResult, or one accepted by
 * checkHealthIdToken, starts the health ID number update. Any other authResult warns that the
 * address belongs to another ABHA number and restarts the navigation activity.
 */
package unnamed;

import com.google.gson.Gson;
import android.app.Activity;
import android.content.Intent;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.LinkAbhaAddressRequest;
import apps.driefcase.com.model.UpdateHealthIdNumberRequest;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class LinkAbhaCallback implements Callback {
   final VerifyOtpPresenter presenter;
   final LinkAbhaAddressRequest linkRequest;
   /**
    * Written into the log lines as the request identifier.
    */
   final String sessionId;
   final String abhaAddress;
   final String healthId;
   final String logName;
   /**
    * Fills the log slot where the other callbacks put their send timestamp.
    */
   final String userIdentifier;


   LinkAbhaCallback(VerifyOtpPresenter presenter, String sessionId, LinkAbhaAddressRequest linkRequest, String userIdentifier, String logName, String abhaAddress, String healthId) {
      this.presenter = presenter;
      this.sessionId = sessionId;
      this.linkRequest = linkRequest;
      this.userIdentifier = userIdentifier;
      this.logName = logName;
      this.abhaAddress = abhaAddress;
      this.healthId = healthId;

   }

   @Override
   public void onFailure(Call call, Throwable throwable) {
      // Only timeouts are logged; every failure hides the loader and leaves the flow view as it
      // is.
      if (throwable instanceof SocketTimeoutException) {
         AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", this.sessionId, "cm/v3/phr/profile/linkdelink/verify", "", "", "", "", ""), this.logName);
      }

      ProgressLoader.getInstance().hide();
   }

   @Override
   public void onResponse(Call call, Response response) {
      String responseTime = DateUtils.formatNow("HH:mm:ss");
      // Logged before the status check, so failed replies are recorded with their code and body
      // too.
      AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", this.sessionId, "cm/v3/phr/profile/linkdelink/verify", new Gson().toJson(this.linkRequest), this.userIdentifier, String.valueOf(response.code()), (String)response.body(), responseTime), this.logName);
      ProgressLoader.getInstance().hide();
      // An unsuccessful or empty reply stops after the log and the hidden loader.
      if (response.isSuccessful() && response.body() != null) {
         AppUtils.logMessage("VerifyOtp", " Link ABHA address response: " + new Gson().toJson(response.body()));

         try {
            ErrorModel errorModel = new ErrorModel();
            errorModel = new Gson().fromJson((String)response.body(), ErrorModel.class);
            // A nonzero error code counts as a rejected link: the flow view is told first, then
            // the dialog shows the server's error message.
            if (errorModel.getErrorCode() != 0) {
               this.presenter.flowView.onLinkAbhaFailed();
               (new MessageDialog(this.presenter.context, errorModel.getErrorMessage(), new LinkAbhaErrorListener(this))).show();
               return;
            }

            // responseData is a JSON string nested in the outer body. A parse error goes to the
            // catch, which reports the failed link.
            JSONObject responseData = new JSONObject(errorModel.getResponseData());
            // Default text, replaced by the message in responseData when present and passed on to
            // the health ID update.
            String message = this.presenter.context.getString(R.string.kyc_verification_completed_successfully);
            AppUtils.deleteTextFiles(this.presenter.context);
            if (responseData.has("message")) {
               message = responseData.getString("message");
            }

            // Without authResult the method ends after the text files are deleted, with no
            // navigation or dialog.
            if (responseData.has("authResult")) {
               // Case is ignored, so SUCCESS and Success both match.
               if (responseData.getString("authResult").equalsIgnoreCase("success")) {
                  UpdateHealthIdNumberRequest updateRequest = new UpdateHealthIdNumberRequest();
                  updateRequest.setABHAAddress(this.abhaAddress);
                  VerifyOtpPresenter.startUpdateHealthIdNumber(this.presenter, updateRequest, message);
                  return;
               }

               // A non-success authResult still proceeds to the update when checkHealthIdToken
               // accepts this health ID and address.
               if (VerifyOtpPresenter.checkHealthIdToken(this.presenter, this.healthId, this.abhaAddress)) {
                  UpdateHealthIdNumberRequest updateRequest = new UpdateHealthIdNumberRequest();
                  updateRequest.setABHAAddress(this.abhaAddress);
                  VerifyOtpPresenter.startUpdateHealthIdNumber(this.presenter, updateRequest, message);
                  return;
               }

               ToastHelper.getInstance().show((Activity)this.presenter.context, this.presenter.context.getString(R.string.abha_address_already_linked_to_another_abha_number));
               // Holds the calling thread for one second between the toast and the start of the
               // navigation activity.
               Thread.sleep(1000L);
               DriefCaseApplication.setItemList(null);
               // The navigation activity is started with DontShowReview set to true.
               Intent intent = (new Intent(this.presenter.context, AppNavigationActivity.class)).putExtra("DontShowReview", true);
               this.presenter.context.startActivity(intent);
               this.presenter.flowView.finish();
            }
         } catch (Exception e) {
            // Reached on Gson or JSON parse errors and on an interrupted sleep; handled the same
            // way as a rejected link.
            AppUtils.logMessage("VerifyOtpImpl", "Error: " + e.getMessage());
            this.presenter.flowView.onLinkAbhaFailed();
            (new MessageDialog(this.presenter.context, this.presenter.context.getString(R.string.something_went_wrong_in_response), new LinkAbhaErrorListener(this))).show();
         }
      }

   }

    /**
     * Closes the message shown when linking the ABHA address failed; the flow screen closes with it.
     */
    static class LinkAbhaErrorListener implements DialogCallback {

        final LinkAbhaCallback callback;

        LinkAbhaErrorListener(LinkAbhaCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onPositive() {
            // Only the positive button closes the flow screen; onNegative does nothing.
            callback.presenter.flowView.finish();
        }

        @Override
        public void onNegative() {
        }
    }
}

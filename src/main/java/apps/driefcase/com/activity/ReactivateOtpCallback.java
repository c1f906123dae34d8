/*
 * Handles the reply to the re-activation OTP request that LoginWithAbha.reactivateAbha sends. The
 * progress dialog is closed first, then a timed log line is written. A successful body is parsed
 * into ErrorModel. An error code of zero or less with a real txnId opens VerifyOtp in
 * re-activation mode and finishes the login screen. A missing txnId shows a could-not-reactivate
 * toast, and a positive code shows the server's message.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.content.Intent;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.ReActivateAbhaGenerateOtpRequest;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.ProgressDialogManager;
import unnamed.ToastHelper;

class ReactivateOtpCallback implements Callback {
  final LoginWithAbha activity;
  final String abhaNumber;
  final ReActivateAbhaGenerateOtpRequest request;
  final String time;
  /**
   * key is the ABHA number plus ddMM transaction id, and it is used only for logIfEnabled.
   */
  final String key;

  ReactivateOtpCallback(
      LoginWithAbha activity,
      String abhaNumber,
      ReActivateAbhaGenerateOtpRequest request,
      String time,
      String key
  ) {
    this.activity = activity;
    this.abhaNumber = abhaNumber;
    this.request = request;
    this.time = time;
    this.key = key;
  }

  @Override
  public void onFailure(Call call, Throwable t) {
    ProgressDialogManager.getInstance().dismiss();
    // Only timeouts are logged; no message is shown for any failure.
    if (t instanceof SocketTimeoutException) {
      String logLine = AppConstants.buildLogLine(
          "Timeout",
          this.abhaNumber,
          "cm/v3/abha/profile/reactivate/generateOTP",
          new Gson().toJson(this.request),
          this.time, "", "", ""
      );
      AppUtils.logIfEnabled(logLine, this.key);
    }
  }

  @Override
  public void onResponse(Call call, Response resp) {
    String timeEnd = DateUtils.formatNow("HH:mm:ss");
    ProgressDialogManager.getInstance().dismiss();
    AppUtils.logMessage(
        "VerifyOtpImpl",
        "Generate OTP to re-activate ABHA response: " + (String) resp.body()
    );
    String logLine = AppConstants.buildLogLine(
        "Success",
        this.abhaNumber,
        "cm/v3/abha/profile/reactivate/generateOTP",
        new Gson().toJson(this.request),
        this.time,
        String.valueOf(resp.code()),
        (String) resp.body(),
        timeEnd
    );
    AppUtils.logIfEnabled(logLine, this.key);
    // A non-2xx reply or a null body ends here with nothing shown to the user.
    if (resp.isSuccessful() && resp.body() != null) {
      ErrorModel errorModel = new ErrorModel();
      errorModel =
          new Gson().fromJson((String) resp.body(), ErrorModel.class);
      if (errorModel.getErrorCode() <= 0) {
        try {
          // If responseData fails to parse, the error is only logged and nothing is shown.
          JSONObject jo = new JSONObject(errorModel.getResponseData());
          String txnId = jo.has("txnId") ? jo.getString("txnId") : "";
          String etMessage = "";
          if (jo.has("message")) {
            etMessage = jo.getString("message");
          }
          // The literal text null counts as a missing id.
          if (!txnId.isEmpty() && !txnId.equalsIgnoreCase("null")) {
            Intent intent = new Intent(this.activity.context, VerifyOtp.class);
            intent.putExtra("isReactivateAbha", true);
            intent.putExtra("transactionId", txnId);
            intent.putExtra("message", etMessage);
            this.activity.startActivity(intent);
            // Finishing the login screen means Back from VerifyOtp does not return to it.
            this.activity.finish();
          } else {
            String message = this.activity.context.getString(
                R.string.your_ABHA_cannot_be_reactivated_at_the_moment_please_try_later
            );
            ToastHelper.getInstance().show((Activity) this.activity.context, message);
          }
        }
        catch (Exception e) {
          AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
      } else {
        ToastHelper.getInstance().show(
            (Activity) this.activity.context,
            errorModel.getErrorMessage()
        );
      }
    }
  }
}

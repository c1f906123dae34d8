/*
 * Handles the reply to the ABHA-number login OTP request that LoginWithAbha.requestLoginOtp
 * enqueues. A failure and a reply both dismiss the shared progress dialog. A reply also writes a
 * timed log line and stops the activity's countdown thread. The body is read as a JSON string into
 * ErrorModel. An error code of zero or less with a usable txnId opens VerificationCodeSent. Code
 * 1001 offers re-activation through a PermissionDialog, whose ReactivateDialogListener calls back
 * into the activity. Other codes show the server message inline or as a toast.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.LoginWithAbhaNumberRequestModel;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.PermissionDialog;
import unnamed.ProgressDialogManager;
import unnamed.ToastHelper;

/**
 * Keeps a reference to the activity and reads its package-private fields timerThread, errorText,
 * deeplinkUrl, isWhatsAppOptIn and context when the reply arrives.
 */
class GenerateOtpCallback implements Callback {
  final LoginWithAbha activity;
  final String abhaNumber;
  final LoginWithAbhaNumberRequestModel requestModel;
  /**
   * time is the request start time in HH:mm:ss and key is the transaction id; both end up in the
   * log line, and key is also passed to logIfEnabled.
   */
  final String time;
  final String key;
  /**
   * requestLoginOtp passes the same dashed ABHA number here as in abhaNumber; this copy is
   * forwarded to the next screen and to re-activation.
   */
  final String healthId;
  final String authMode;

  GenerateOtpCallback(
      LoginWithAbha activity,
      String abhaNumber,
      LoginWithAbhaNumberRequestModel requestModel,
      String time,
      String key,
      String healthId,
      String authMode
  ) {
    this.activity = activity;
    this.abhaNumber = abhaNumber;
    this.requestModel = requestModel;
    this.time = time;
    this.key = key;
    this.healthId = healthId;
    this.authMode = authMode;
  }

  @Override
  public void onFailure(Call call, Throwable t) {
    // Only timeouts are logged, with empty request and response fields; every failure then closes
    // the dialog and shows the same toast.
    if (t instanceof SocketTimeoutException) {
      String logLine = AppConstants.buildLogLine(
          "Timeout",
          this.abhaNumber,
          "cm/v3/register/abhanumber/generateOTP",
          "", "", "", "", ""
      );
      AppUtils.logIfEnabled(logLine, this.key);
    }
    ProgressDialogManager.getInstance().dismiss();
    ToastHelper.getInstance().show(
        this.activity,
        this.activity.getString(R.string.unable_to_get_the_data_from_server)
    );
  }

  @Override
  public void onResponse(Call call, Response resp) {
    // The end time is taken before any parsing, so the log line spans the round trip measured from
    // time.
    String timeEnd = DateUtils.formatNow("HH:mm:ss");
    String logLine = AppConstants.buildLogLine(
        "Success",
        this.abhaNumber,
        "cm/v3/register/abhanumber/generateOTP",
        new Gson().toJson(this.requestModel),
        this.time,
        String.valueOf(resp.code()),
        (String) resp.body(),
        timeEnd
    );
    AppUtils.logIfEnabled(logLine, this.key);
    ProgressDialogManager.getInstance().dismiss();
    AppUtils.logMessage("LoginWithAbha", "searchAndLoginWithAbha Resp Code: " + resp.code());
    AppUtils.logMessage("LoginWithAbha", "searchAndLoginWithAbha Resp: " + (String) resp.body());
    try {
      // Interrupting makes runCountdown treat the count as zero and post one last update, which
      // re-enables the Get OTP button.
      if (this.activity.timerThread != null) {
        this.activity.timerThread.interrupt();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (resp.isSuccessful()) {
      // Only 2xx replies are parsed; others fall through to the generic services-unavailable toast
      // at the end.
      ErrorModel errorModel = new Gson().fromJson((String) resp.body(), ErrorModel.class);
      this.activity.timerThread.interrupt();
      // An error code of zero or less counts as success.
      if (errorModel.getErrorCode() <= 0) {
        Intent intent;
        String txnId = "";
        String etMessage = "";
        try {
          // responseData is itself a JSON string; if it fails to parse, txnId stays empty and the
          // user gets the cannot-be-sent toast instead of navigation.
          JSONObject jo = new JSONObject(errorModel.getResponseData());
          txnId = jo.has("txnId") ? jo.getString("txnId") : "";
          if (jo.has("message")) {
            etMessage = jo.getString("message");
          }
        }
        catch (Exception e) {
          AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        // The literal text null is treated like a missing id, e.g. {"txnId":"null"} shows the
        // toast.
        if (!txnId.isEmpty() && !txnId.equalsIgnoreCase("null")) {
          intent = new Intent(this.activity, VerificationCodeSent.class);
          intent.putExtra("isLoginWithAbha", true);
          intent.putExtra("healthIdNumber", this.healthId);
          intent.putExtra("deeplinkUrl", this.activity.deeplinkUrl);
          intent.putExtra("authMode", this.authMode);
          intent.putExtra("transactionId", txnId);
          intent.putExtra("isWhatsAppOptIn", this.activity.isWhatsAppOptIn);
          intent.putExtra("message", etMessage);
          this.activity.startActivity(intent);
        } else {
          ToastHelper.getInstance().show(
              (Activity) this.activity.context,
              "OTP cannot be sent to your mobile number. Please try later."
          );
        }
        return;
      }
      String errorMessage = errorModel.getErrorMessage();
      // Code 1001 marks a deactivated number; confirming the dialog runs
      // LoginWithAbha.reactivateAbha with healthId.
      if (errorModel.getErrorCode() == 1001) {
        String message = "Your ABHA number\n(" + this.healthId + ") is deactivated.";
        PermissionDialog dialog = new PermissionDialog(
            this.activity.context,
            new ReactivateDialogListener(this),
            message,
            "Would you like to re-activate it?",
            this.activity.context.getString(R.string.reactivate),
            this.activity.context.getString(R.string.cancel)
        );
        dialog.show();
      } else {
        // Adds a hint to that server message pointing to login with a mobile number.
        if (errorMessage.contains("Please try with different ABHA")) {
          errorMessage = errorMessage + " OR you can try login with mobile number.";
        }
        // Account-not-found messages stay visible under the input field; every other message is a
        // transient toast.
        if (errorMessage.startsWith("No user account can be found")) {
          this.activity.errorText.setText(errorMessage);
          this.activity.errorText.setVisibility(View.VISIBLE);
        } else {
          ToastHelper.getInstance().show(this.activity, errorMessage);
        }
      }
    } else {
      String message = this.activity.getString(R.string.ABHA_services_unavailable_error);
      ToastHelper.getInstance().show(this.activity, message);
    }
  }
}

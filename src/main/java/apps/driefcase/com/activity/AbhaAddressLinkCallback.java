/*
 * Handles the reply to one of two registration requests: the Aadhaar ABHA-address link or the
 * ABHA-number create. The activity's isAbhaNumberRegistration flag picks which request and
 * endpoint get logged. On a 2xx reply the body is read as an ErrorModel, and a positive error code
 * ends the flow with a toast. Otherwise analytics events fire, and for ABHA-number registration or
 * login the token at responseData.tokens.token is stored on the activity and cached under the
 * captured otpToken. An AuthTokenManager refresh is then started whose token feeds
 * generateLongTermTokenAsync, and assignHealthId closes the flow.
 */
package apps.driefcase.com.activity;

import android.os.Bundle;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.CreateAadhaarAbhaAddressRequest;
import apps.driefcase.com.model.CreateAbhaUsingAbhaNumber;
import apps.driefcase.com.model.ErrorModel;

import java.util.Hashtable;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.LoaderManager;
import unnamed.AppUtils;
import unnamed.ToastHelper;
import unnamed.AuthTokenManager;
import com.google.gson.Gson;
import unnamed.DateUtils;
import unnamed.AppConstants;

/** Callback for linking an ABHA address or creating an ABHA account; stores the returned token and requests the long-term token. */
class AbhaAddressLinkCallback implements Callback {
  private final CreateAbhaActivity activity;
  private final String requestTag;
  private final CreateAadhaarAbhaAddressRequest createAadhaarAbhaAddressRequest;
  private final String requestInfo;
  private final CreateAbhaUsingAbhaNumber createAbhaUsingAbhaNumber;
  private final String logTarget;
  /**
   * Key for the response cache and first argument to generateLongTermTokenAsync and
   * assignHealthId. It differs from activity.getOtpToken(), which this callback overwrites with
   * the token from the reply.
   */
  private final String otpToken;

  AbhaAddressLinkCallback(CreateAbhaActivity activity, String requestTag, CreateAadhaarAbhaAddressRequest createAadhaarAbhaAddressRequest, String requestInfo, CreateAbhaUsingAbhaNumber createAbhaUsingAbhaNumber, String logTarget, String otpToken) {
    this.activity = activity;
    this.requestTag = requestTag;
    this.createAadhaarAbhaAddressRequest = createAadhaarAbhaAddressRequest;
    this.requestInfo = requestInfo;
    this.createAbhaUsingAbhaNumber = createAbhaUsingAbhaNumber;
    this.logTarget = logTarget;
    this.otpToken = otpToken;
  }

  /**
   * The error code and message are dropped. The member id is used for the family member and KYC flows.
   */
  private void sendWithProfileToken(String otpToken, String token, int errorCode, String message) {
    activity.generateLongTermTokenAsync(otpToken, activity.getOtpToken(), token, activity.getMemberId());
  }

  /**
   * The error code and message are dropped. The application user id is used for every other flow.
   */
  private void sendWithAppToken(String otpToken, String token, int errorCode, String message) {
    activity.generateLongTermTokenAsync(otpToken, activity.getOtpToken(), token, DriefCaseApplication.getAppUserId());
  }

  @Override
  public void onFailure(Call call, Throwable t) {
    // The link-endpoint line is the default and is replaced just below for ABHA-number
    // registration; the three empty strings fill the response code, body and time slots, since no
    // reply exists.
    String logLine = AppConstants.buildLogLine("Timeout", this.requestTag, "cm/v3/register/aadhaar/linkABHAAddress", new Gson().toJson(this.createAadhaarAbhaAddressRequest), this.requestInfo, "", "", "");
    if (activity.isAbhaNumberRegistration()) {
      logLine = AppConstants.buildLogLine("Timeout", this.requestTag, "cm/v3/register/abhanumber/createABHA", new Gson().toJson(this.createAbhaUsingAbhaNumber), this.requestInfo, "", "", "");
    }
    AppUtils.logIfEnabled(logLine, this.logTarget);
    LoaderManager.getInstance(CreateAbhaActivity.getActivityContext(activity)).hide();
    // The create button state is reset only here and on a positive error code; a non-2xx reply
    // leaves it as is.
    activity.resetCreateButtonState();
    ToastHelper.getInstance().show(activity, "Something went wrong. Please try again.");
  }

  @Override
  public void onResponse(Call call, Response response) {
    String logLine;
    // Taken once so either candidate log line carries the same response time.
    String responseTime = DateUtils.formatNow("HH:mm:ss");
    logLine = AppConstants.buildLogLine("Success", this.requestTag, "cm/v3/register/aadhaar/linkABHAAddress", new Gson().toJson(this.createAadhaarAbhaAddressRequest), this.requestInfo, String.valueOf(response.code()), (String) response.body(), responseTime);
    if (activity.isAbhaNumberRegistration()) {
      logLine = AppConstants.buildLogLine("Success", this.requestTag, "cm/v3/register/abhanumber/createABHA", new Gson().toJson(this.createAbhaUsingAbhaNumber), this.requestInfo, String.valueOf(response.code()), (String) response.body(), responseTime);
    }
    AppUtils.logIfEnabled(logLine, this.logTarget);
    AppUtils.logMessage("CreateAbhaActivity", "LinkAbhaAddressToAbhaNumber Res: response.body(): " + (String) response.body());
    AppUtils.logMessage("CreateAbhaActivity", "LinkAbhaAddressToAbhaNumber Res: response.code(): " + response.code());
    LoaderManager.getInstance(CreateAbhaActivity.getActivityContext(activity)).hide();
    // A non-2xx reply stops after logging and hiding the loader, with no toast.
    if (response.isSuccessful()) {
      // The body is expected to be a JSON string; a null result from Gson skips every step below.
      ErrorModel errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
      logLine = new Gson().toJson(errorModel);
      AppUtils.logMessage("CreateAbhaActivity", "CreateAadhaarAbhaAddress Resp: " + logLine);
      if (errorModel != null) {
        // Any code above zero is a server-side rejection shown as-is; zero or negative codes
        // continue.
        if (errorModel.getErrorCode() > 0) {
          activity.resetCreateButtonState();
          ToastHelper.getInstance().show(activity, errorModel.getErrorMessage());
          return;
        }
        if (activity.isCreateAbhaNumberUsingAadhaar()) {
          activity.getFirebaseAnalytics().logEvent("create_using_adhr_abha_account_created", new Bundle());
          activity.getCleverTapInstance().pushEvent("Create Using Aadhaar Number ABHA Account Created");
        } else {
          activity.getFirebaseAnalytics().logEvent("proceed_abha_num_abha_account_created", new Bundle());
          activity.getCleverTapInstance().pushEvent("Proceed with ABHA Number ABHA Account Created");
        }
        // A parse failure is only logged, so the activity keeps its previous otp token and the
        // cache write below stores that older value.
        if (activity.isAbhaNumberRegistration() || activity.isAbhaNumberLogin()) {
          try {
            JSONObject responseJson = new JSONObject(errorModel.getResponseData());
            if (responseJson.has("tokens")) {
              responseJson = responseJson.getJSONObject("tokens");
              if (responseJson.has("token")) {
                activity.setOtpToken(responseJson.getString("token"));
                if (activity.getOtpToken().contains("Bearer ")) {
                  // replace removes every occurrence, so "Bearer abc" becomes "abc".
                  activity.setOtpToken(activity.getOtpToken().replace("Bearer ", ""));
                }
              }
            }
          } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
          }
        }
        // Runs after the token block so the cached access token is the stripped one. Hashtable
        // rejects null keys and values, so a null otpToken or otp token throws here.
        if (activity.isAbhaNumberRegistration() || activity.isAbhaNumberLogin()) {
          String tokenTime = DateUtils.formatNow("dd-MM-yyyy HH:mm");
          Hashtable responseCache = DriefCaseApplication.getResponseCache();
          CheckUserLoginStatusResponse checkUserLoginStatusResponse = new CheckUserLoginStatusResponse();
          checkUserLoginStatusResponse.setAccessTokenDtm(tokenTime);
          checkUserLoginStatusResponse.setAccessToken(activity.getOtpToken());
          responseCache.put(this.otpToken, checkUserLoginStatusResponse);
        }
        // Family-member and KYC flows pass the member id; every other flow passes the application
        // user id. The refreshed token becomes the third argument in both cases.
        if (activity.isUpdateFamilyMember() || activity.isKycVerification()) {
          new AuthTokenManager(CreateAbhaActivity.getActivityContext(activity), (token, errorCode, message) -> {
            this.sendWithProfileToken(this.otpToken, token, errorCode, message);
          }).refreshToken();
        } else {
          new AuthTokenManager(CreateAbhaActivity.getActivityContext(activity), (token, errorCode, message) -> {
            this.sendWithAppToken(this.otpToken, token, errorCode, message);
          }).refreshToken();
        }
        // Reached on every accepted reply, after the token refresh has been started.
        activity.assignHealthId(this.otpToken);
      }
    }
  }
}

/*
 * Drives the consent PIN screens: verifying the current PIN, requesting and checking a forgot-PIN
 * OTP, resetting the PIN and setting a new one. Each contract method first asks an
 * AuthTokenManager to refresh the access token. In that manager's callback, the fresh token is
 * forwarded to a matching send or submit method that posts one asynchronous request. Those request
 * methods share one shape: check connectivity, show the shared progress dialog, build the
 * mobile-number header and enqueue the call. In the response they dismiss the dialog, parse the
 * JSON body with Gson, and either alert the server's error or report success to the listener. The
 * presenter keeps no state between steps, so a temporary token returned by one step reaches the
 * next request only as an argument.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.ChangeConsentPinRequest;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.ForgotConsentPinGenerateOtpResponse;
import apps.driefcase.com.model.ForgotConsentPinValidateOtpRequest;
import apps.driefcase.com.model.VerifyConsentPinRequest;
import apps.driefcase.com.model.VerifyConsentPinResponse;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeConsentPinPresenter implements ChangeConsentPinContract {

    /**
     * Context used to build token managers and read string resources; alerts cast it to Activity,
     * so it has to be an Activity or those alert paths throw ClassCastException.
     */
    Context callback;
    /**
     * Receives only success outcomes; failures end in an alert, a log line or just a dismissed
     * dialog and never reach it.
     */
    ChangeConsentPinCallback listener;

    public ChangeConsentPinPresenter(Context callback, ChangeConsentPinCallback listener) {
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public void validateOtp(String tempToken, String sessionId, int otp) {
        // The token refresh runs first and the OTP check is sent from its callback with whatever
        // token it reports; sessionId travels on as the requestId that becomes the OTP request's
        // session id.
        new AuthTokenManager(callback, (token, status, msg) ->
                sendValidateOtp(tempToken, sessionId, otp, token, status, msg)
        ).refreshToken();
    }

    @Override
    public void verifyConsentPin(String pin, String requestId, String scope) {
        // Same refresh-then-send pattern as the other contract methods; the PIN and requestId are
        // forwarded, and the request body's scope is set inside sendVerifyConsentPin.
        new AuthTokenManager(callback, (token, status, msg) ->
                sendVerifyPin(pin, requestId, token, status, msg)
        ).refreshToken();
    }

    @Override
    public void resetConsentPin(String tempToken, String pin) {
        // Refreshes the token, then sends the PIN reset with the caller's temporary token
        // alongside the refreshed one.
        new AuthTokenManager(callback, (token, status, msg) ->
                sendResetPin(tempToken, pin, token, status, msg)
        ).refreshToken();
    }

    @Override
    public void setNewConsentPin(String pin, String tempToken, String otp) {
        new AuthTokenManager(callback, (token, status, msg) ->
                sendSetNewPin(pin, tempToken, token, status, msg)
        ).refreshToken();
    }

    @Override
    public void requestPinOtp(String requestId) {
        // Starts the forgot-PIN flow: the OTP generation request goes out only after the token
        // refresh reports back.
        new AuthTokenManager(callback, (token, status, msg) ->
                sendPinOtpRequest(requestId, token, status, msg)
        ).refreshToken();
    }

    /**
     * Adapter between the token refresh callback and sendGenerateOtp; only the token is passed on
     * with the request id.
     */
    private void sendPinOtpRequest(String requestId, String token, int status, String message) {
        sendGenerateOtp(requestId, token);
    }

    private void sendValidateOtp(String tempToken, String requestId, int otp, String token, int status, String msg) {
        submitOtpValidation(tempToken, requestId, otp, token);
    }

    private void sendResetPin(String tempToken, String pin, String token, int status, String msg) {
        sendResetConsentPin(tempToken, pin, token);
    }

    private void sendSetNewPin(String pin, String tempToken, String token, int status, String msg) {
        sendSetNewConsentPin(pin, tempToken, token);
    }

    /**
     * Sends the consent PIN check with the request id and the token the refresh handed back;
     * status and msg are not used.
     */
    private void sendVerifyPin(String pin, String requestId, String token, int status, String msg) {
        sendVerifyConsentPin(pin, requestId, token);
    }

    /**
     * Asks the server to send a forgot-PIN OTP for requestId, using token as the access token. On
     * an HTTP success whose error code is zero or below, the body's responseData is parsed into
     * ForgotConsentPinGenerateOtpResponse and handed to onOtpGenerated. Non-success HTTP codes
     * only log the code; transport failures only dismiss the dialog.
     */
    public void sendGenerateOtp(String requestId, String token) {

        // Without connectivity nothing is sent and no dialog is shown; the network-error alert
        // appears straight away.
        if (NetworkUtils.isNetworkAvailable()) {
            try {
                // The dialog shown here is dismissed only from onResponse or onFailure, so it
                // stays up while the call is in flight.
                ProgressDialogManager.getInstance().show();
                AppLogger.logMessage("ChangeConsentPinImpl", "setNewConsentPin Req: ");
                // Header value is the stored mobile number, an underscore and today's day and
                // month as four digits (ddMM), computed anew on every request.
                String msisdn = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
                // enqueue runs the call asynchronously, so this method returns before any result
                // and the surrounding catch covers only building and queueing the call.
                ApiClient2.getService("https://api.service.example/")
                        .withHeader("")
                        .generateForgotPinOtp(token, msisdn, requestId)
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                String currentTime = DateUtils.formatNow("HH:mm:ss");
                                // Dismissing before parsing means any alert below appears after
                                // the dialog is gone, and the dialog closes even when parsing
                                // throws.
                                ProgressDialogManager.getInstance().dismiss();
                                try {
                                    AppLogger.logMessage("ChangeConsentPinImpl", "forgotConsentPin Reps: response.code(): " + response.code());
                                    if (response.isSuccessful()) {

                                        ErrorModel errorModel = new ErrorModel();
                                        Gson jsonMapper = new Gson();
                                        // The body is read first as a generic envelope holding an
                                        // error code, a message and a responseData string. An
                                        // empty body makes Gson return null, so the error-code
                                        // read throws and the catch only logs it; the listener is
                                        // not called.
                                        errorModel = jsonMapper.fromJson(response.body(), ErrorModel.class);

                                        // Checked for errors
                                        if (errorModel.getErrorCode() > 0) {
                                            AlertHelper.getInstance().showAlert(((Activity) callback), errorModel.getErrorMessage());
                                            return;
                                        }

                                        ForgotConsentPinGenerateOtpResponse forgotConsentPinGenerateOtpResponse =
                                                new ForgotConsentPinGenerateOtpResponse();
                                        jsonMapper = new Gson();
                                        // responseData holds nested JSON, so it is parsed a second
                                        // time into the OTP response type.
                                        forgotConsentPinGenerateOtpResponse = jsonMapper.fromJson(errorModel.getResponseData(), ForgotConsentPinGenerateOtpResponse.class);
                                        listener.onOtpGenerated(forgotConsentPinGenerateOtpResponse);
                                    }
                                } catch (Exception ex) {
                                    // Parsing and listener exceptions end here: logged, with the
                                    // dialog already dismissed and no alert shown.
                                    AppLogger.logMessage("Exception", "Exception: " + ex.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                // A transport failure only closes the dialog; no alert is shown
                                // and the listener hears nothing.
                                ProgressDialogManager.getInstance().dismiss();
                            }
                        });
            } catch (Exception ex) {
                AppLogger.logMessage("Exception", "Exception: " + ex.getMessage());
            }
        } else {
            AlertHelper.getInstance().showAlert(((Activity) callback), callback.getResources().getString(R.string.alert_network_error));
        }

    }

    /**
     * Submits the OTP for the session identified by requestId; the request body carries requestId
     * as its session id and otp as an int value. On success the envelope's responseData goes to
     * onOtpValidated as the new temporary token.
     */
    public void submitOtpValidation(String tempToken, String requestId, int otp, String token) {

        if (NetworkUtils.isNetworkAvailable()) {
            try {
                ProgressDialogManager.getInstance().show();
                ForgotConsentPinValidateOtpRequest req = new ForgotConsentPinValidateOtpRequest();
                req.setSessionId(requestId);
                req.setValue(otp);

                AppLogger.logMessage("ChangeConsentPinImpl", "forgotConsentPinValidateOtp Req: ");
                String msisdn = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
                ApiClient2.getService("https://api.service.example/")
                        .withHeader("")
                        .verifyForgotPinOtp(token, msisdn, "Bearer " + tempToken, req)
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                String currentTime = DateUtils.formatNow("HH:mm:ss");
                                ProgressDialogManager.getInstance().dismiss();
                                try {
                                    AppLogger.logMessage("ChangeConsentPinImpl", "forgotConsentPinValidateOtp Reps: response.code(): " + response.code());
                                    if (response.isSuccessful()) {

                                        ErrorModel errorModel = new ErrorModel();
                                        Gson jsonMapper = new Gson();
                                        errorModel = jsonMapper.fromJson(response.body(), ErrorModel.class);

                                        // Checked for errors
                                        if (errorModel.getErrorCode() > 0) {
                                            AlertHelper.getInstance().showAlert(((Activity) callback), errorModel.getErrorMessage());
                                            return;
                                        }


                                        // This local tempToken is the server's new temporary token
                                        // from responseData; it shadows the method's tempToken
                                        // argument and is what onOtpValidated receives.
                                        String tempToken = errorModel.getResponseData();
                                        listener.onOtpValidated(tempToken);
                                    }
                                } catch (Exception ex) {
                                    AppLogger.logMessage("Exception", "Exception: " + ex.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                ProgressDialogManager.getInstance().dismiss();
                            }
                        });
            } catch (Exception ex) {
                AppLogger.logMessage("Exception", "Exception: " + ex.getMessage());
            }
        } else {
            AlertHelper.getInstance().showAlert(((Activity) callback), callback.getResources().getString(R.string.alert_network_error));
        }

    }

    /**
     * Sends the new PIN for the forgot-PIN reset, authorized by tempToken and the refreshed token.
     * Success is reported to onConsentPinReset with no data, and the response body is also logged
     * in full.
     */
    public void sendResetConsentPin(String tempToken, String pin, String token) {

        if (NetworkUtils.isNetworkAvailable()) {
            try {
                ProgressDialogManager.getInstance().show();
                ChangeConsentPinRequest req = new ChangeConsentPinRequest();
                req.setPin(pin);

                AppLogger.logMessage("ChangeConsentPinImpl", "resetConsentPin Req: ");
                String msisdn = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
                ApiClient2.getService("https://api.service.example/")
                        .withHeader("")
                        .resetConsentPin(token, msisdn, tempToken, req)
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                String currentTime = DateUtils.formatNow("HH:mm:ss");
                                ProgressDialogManager.getInstance().dismiss();
                                try {
                                    AppLogger.logMessage("ChangeConsentPinImpl", "resetConsentPin Reps: response.code(): " + response.code());
                                    AppLogger.logMessage("ChangeConsentPinImpl", "resetConsentPin Reps: response.body(): " + response.body());
                                    if (response.isSuccessful()) {

                                        ErrorModel errorModel = new ErrorModel();
                                        Gson jsonMapper = new Gson();
                                        errorModel = jsonMapper.fromJson(response.body(), ErrorModel.class);

                                        // Checked for errors
                                        if (errorModel.getErrorCode() > 0) {
                                            AlertHelper.getInstance().showAlert(((Activity) callback), errorModel.getErrorMessage());
                                            return;
                                        }

                                        listener.onConsentPinReset();
                                    }
                                } catch (Exception ex) {
                                    AppLogger.logMessage("Exception", "Exception: " + ex.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                ProgressDialogManager.getInstance().dismiss();
                            }
                        });
            } catch (Exception ex) {
                AppLogger.logMessage("Exception", "Exception: " + ex.getMessage());
            }
        } else {
            AlertHelper.getInstance().showAlert(((Activity) callback), callback.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * Checks the current PIN. Set-up here has no surrounding try, so an exception while building
     * or queueing the call propagates to the caller.
     */
    public void sendVerifyConsentPin(String pin, String requestId, String token) {

        if (NetworkUtils.isNetworkAvailable()) {

            ProgressDialogManager.getInstance().show();
            // The body's request id is a fresh random UUID on every call, while the requestId
            // argument is passed to the service call separately; scope is fixed to the PIN-change
            // scope.
            String uuid = UUID.randomUUID().toString();
            VerifyConsentPinRequest req = new VerifyConsentPinRequest();
            req.setPin(pin);
            req.setRequestId(uuid);
            req.setScope("profile.changepin");

            AppLogger.logMessage("ChangeConsentPinImpl", "verifyConsentPin Resp: ");

            String msisdn = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            ApiClient2.getService("https://api.service.example/")
                    .withHeader("")
                    .verifyConsentPin(token, msisdn, requestId, req)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            String currentTime = DateUtils.formatNow("HH:mm:ss");
                            ProgressDialogManager.getInstance().dismiss();
                            AppLogger.logMessage("ChangeConsentPinImpl", "verifyConsentPin Reps: response.code(): " + response.code());
                            if (response.isSuccessful()) {

                                VerifyConsentPinResponse verifyConsentPinResponse = new VerifyConsentPinResponse();
                                Gson jsonMapper = new Gson();
                                // This response has its own shape instead of the error-code
                                // envelope: a non-null error object marks failure, and success
                                // yields a temporary token for onConsentPinVerified.
                                verifyConsentPinResponse = jsonMapper.fromJson(response.body(), VerifyConsentPinResponse.class);

                                // Checked for errors
                                if (verifyConsentPinResponse.getError() != null) {
                                    AlertHelper.getInstance().showAlert(((Activity) callback), verifyConsentPinResponse.getError().getMessage());
                                    return;
                                }

                                listener.onConsentPinVerified(verifyConsentPinResponse.getTemporaryToken());
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            ProgressDialogManager.getInstance().dismiss();
                        }
                    });
        } else {
            AlertHelper.getInstance().showAlert(((Activity) callback), callback.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * Sets the new PIN through the change-PIN endpoint using tempToken, where sendResetConsentPin
     * uses the reset endpoint. Both use the same request type and envelope handling; success calls
     * onNewConsentPinSet.
     */
    public void sendSetNewConsentPin(String pin, String tempToken, String token) {

        if (NetworkUtils.isNetworkAvailable()) {
            try {
                ProgressDialogManager.getInstance().show();
                ChangeConsentPinRequest req = new ChangeConsentPinRequest();
                req.setPin(pin);

                AppLogger.logMessage("ChangeConsentPinImpl", "setNewConsentPin Resp: ");
                String msisdn = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
                ApiClient2.getService("https://api.service.example/")
                        .withHeader("")
                        .changeConsentPin(token, msisdn, tempToken, req)
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                String currentTime = DateUtils.formatNow("HH:mm:ss");
                                try {
                                    // The dismiss sits inside the try here, but it still runs
                                    // before any parsing, so the dialog closes in every outcome
                                    // that reaches this callback.
                                    ProgressDialogManager.getInstance().dismiss();
                                    AppLogger.logMessage("ChangeConsentPinImpl", "setNewConsentPin Reps: response.code(): " + response.code());
                                    AppLogger.logMessage("ChangeConsentPinImpl", "setNewConsentPin Reps: response.body(): " + response.body());
                                    if (response.isSuccessful()) {
                                        ErrorModel errorModel = new ErrorModel();
                                        Gson jsonMapper = new Gson();
                                        errorModel = jsonMapper.fromJson(response.body(), ErrorModel.class);

                                        // Checked for errors
                                        if (errorModel.getErrorCode() > 0) {
                                            AlertHelper.getInstance().showAlert(((Activity) callback), errorModel.getErrorMessage());
                                            return;
                                        }

                                        listener.onNewConsentPinSet();
                                    }
                                } catch (Exception ex) {
                                    AppLogger.logMessage("Exception", "Exception: " + ex.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                ProgressDialogManager.getInstance().dismiss();
                            }
                        });
            } catch (Exception ex) {
                AppLogger.logMessage("Exception", "Exception: " + ex.getMessage());
            }
        } else {
            AlertHelper.getInstance().showAlert(((Activity) callback), callback.getResources().getString(R.string.alert_network_error));
        }
    }
}

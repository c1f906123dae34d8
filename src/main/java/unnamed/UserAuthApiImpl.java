/*
 * Drives ABHA-address login in two network steps: initAuth asks the server to send an OTP, and
 * verifyOtp submits it. Each public entry first gets a fresh token from
 * AuthTokenManager.refreshToken and continues in its lambda, so a request is sent only after the
 * refresh reports back. Results go to the AbhaAuthListener: onAuthInitResponse after the first
 * step, onOtpVerified through AbhaVerifyCallback after the second, and onError on most failures.
 * The context and listener fields are package-visible because AbhaVerifyCallback reads them.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.PHRLoginABHAAddressInitRequest;
import apps.driefcase.com.model.PHRLoginABHAAddressVerifyRequest;
import apps.driefcase.com.model.UserAuthInitResponse;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserAuthApiImpl implements AbhaAuthApi {

    /**
     * Used for resources, dialogs and activity starts, and cast to Activity for every toast, so
     * callers must pass an Activity.
     */
    Context context;
    AbhaAuthListener callback;

    private String abhaAddress;

    public UserAuthApiImpl(Context context, AbhaAuthListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void startMobileAuth(String abhaAddress) {
        // Only this entry shows the loader before the token refresh; initAuth shows it again once
        // it knows the device is online.
        LoaderManager.getInstance().show();
        new AuthTokenManager(
                context,
                (token, errorCode, errorMessage) ->
                        initMobileAuth(abhaAddress, token, errorCode, errorMessage)
        ).refreshToken();
    }

    @Override
    public void confirmAuth(String txnId, String otp, String authMode, String token) {
        // The request carries the authToken that this refresh delivers to the lambda.
        new AuthTokenManager(
                context,
                (authToken, errorCode, errorMessage) ->
                        verifyOtp(txnId, otp, authMode, authToken, errorCode, errorMessage)
        ).refreshToken();
    }

    @Override
    public void startMobileOtpAuth(String abhaAddress, boolean fetchAbhaAddress, boolean isNewGeneration) {
        new AuthTokenManager(
                context,
                (token, errorCode, errorMessage) ->
                        initMobileOtpAuth(abhaAddress, token, errorCode, errorMessage)
        ).refreshToken();
    }

    private void initMobileAuth(String abhaAddress, String token, int errorCode, String errorMessage) {
        // Selects auth method MOBILE; startMobileOtpAuth reaches the same initAuth with
        // MOBILE_OTP.
        initAuth(abhaAddress, token, "MOBILE");
    }

    private void verifyOtp(
            String txnId,
            String otp,
            String authMode,
            String token,
            int errorCode,
            String errorMessage) {

        // When offline, only a toast is shown and nothing is enqueued.
        if (NetworkUtils.isConnected()) {

            LoaderManager.with(context).show();

            final PHRLoginABHAAddressVerifyRequest request =
                    new PHRLoginABHAAddressVerifyRequest();

            request.setTxnId(txnId);
            request.setOtp(otp);
            request.setAuthMode(authMode);

            // Only txnId and authMode are logged, leaving the OTP out of the log.
            AppUtils.log(
                    "ABDMUserAuthApiImpl",
                    "userAuthConfirm Req: txnId=" + txnId + ", authMode=" + authMode);

            final String logStreamName = AppUtils.buildLogStreamName();
            final String startTime = DateUtils.getCurrentTime("HH:mm:ss");

            // The reply, including the token extraction, is handled by AbhaVerifyCallback, which
            // gets this object for its context and listener.
            CmApiFactory.getClient("")
                    .getService("")
                    .verifyPhrAbhaLoginOtp(token, logStreamName, request)
                    .enqueue(new AbhaVerifyCallback(this, request, startTime));

        } else {
            ToastHelper.getInstance().show(
                    (Activity) context,
                    context.getResources().getString(R.string.alert_network_error));
        }
    }

    private void initMobileOtpAuth(
            String abhaAddress,
            String token,
            int errorCode,
            String errorMessage) {

        initAuth(abhaAddress, token, "MOBILE_OTP");
    }

    public void initAuth(String abhaAddressInput,
                         String token,
                         String abhaAuthMethod) {

        // Empty addresses and addresses on the @ndhm domain are not sent
        if (abhaAddressInput.contains("@ndhm")
                || abhaAddressInput.contains("@NDHM")
                || abhaAddressInput.isEmpty()) {

            // A rejected address ends the flow through onError, with no request and no toast; the
            // check matches only the exact lowercase and uppercase forms, so user@ndhm is refused.
            LoaderManager.getInstance().dismiss();
            callback.onError();
            return;
        }

        // When offline, the else branch dismisses the loader and shows a toast but does not call
        // the listener.
        if (NetworkUtils.isConnected()) {

            LoaderManager.with(context).show();

            final PHRLoginABHAAddressInitRequest request =
                    new PHRLoginABHAAddressInitRequest();

            // A bare name gets the domain: user becomes user@abdm, while user@abdm is sent
            // unchanged.
            if (!abhaAddressInput.endsWith("@abdm")) {
                abhaAddressInput = abhaAddressInput + "@abdm";
            }

            request.setABHAAddress(abhaAddressInput);
            request.setAuthMethod(abhaAuthMethod);

            abhaAddress = abhaAddressInput;

            AppUtils.log(
                    "ABDMUserAuthApiImpl",
                    "userAuthInit Req: " + new Gson().toJson(request)
            );

            // startTime and logStreamName are captured before enqueue so both log lines of this
            // call share them.
            final String startTime = DateUtils.getCurrentTime("HH:mm:ss");
            final String logStreamName = AppUtils.buildLogStreamName();

            CmApiFactory.getClient("")
                    .getService("")
                    .generatePhrAbhaLoginOtp(token, logStreamName, request)
                    .enqueue(new Callback() {

                @Override
                public void onFailure(Call call, Throwable t) {

                    // onError runs first and for every throwable; the log entry is labelled
                    // Timeout whatever t is, while the timeout toast appears only for
                    // SocketTimeoutException.
                    callback.onError();

                    AppUtils.logIfEnabled(
                            AppConstants.buildLogLine(
                                    "Timeout",
                                    "",
                                    "cm/v3/phr/login/abha/generateOTP",
                                    new Gson().toJson(request),
                                    startTime,
                                    "",
                                    "",
                                    ""),
                            logStreamName);

                    LoaderManager.getInstance().dismiss();

                    if (t instanceof SocketTimeoutException) {
                        ToastHelper.getInstance().show(
                                (Activity) context,
                                context.getString(R.string.reading_time_out_error));
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {

                    String endTime = DateUtils.getCurrentTime("HH:mm:ss");

                    AppUtils.logIfEnabled(
                            AppConstants.buildLogLine(
                                    "Success",
                                    "",
                                    "cm/v3/phr/login/abha/generateOTP",
                                    new Gson().toJson(request),
                                    startTime,
                                    String.valueOf(response.code()),
                                    (String) response.body(),
                                    endTime),
                            logStreamName);

                    // The loader is dismissed before any branch, so the dialogs and toasts below
                    // appear without it.
                    LoaderManager.with(context).dismiss();

                    AppUtils.log(
                            "ABDMUserAuthApiImpl",
                            "userAuthInit Reps: response.body(): "
                                    + (String) response.body());

                    AppUtils.log(
                            "ABDMUserAuthApiImpl",
                            "userAuthInit Reps: response.code(): "
                                    + response.code());

                    if (response.isSuccessful()) {

                        try {

                            ErrorModel errorModel = new ErrorModel();
                            errorModel = (ErrorModel) new Gson().fromJson(
                                    (String) response.body(),
                                    ErrorModel.class);

                            // An errorCode above zero signals a failure carried in a 2xx reply;
                            // every branch under it ends with onError after the message is shown.
                            if (errorModel.getErrorCode() > 0) {

                                String errorMessage =
                                        errorModel.getErrorMessage();

                                // The generic substitution runs before the multiple/maximum test,
                                // so a message such as "maximum attempts error" becomes the
                                // generic string and is then judged by that string's text instead.
                                if (errorMessage.contains("Failed")
                                        || errorMessage.contains("error")) {

                                    errorMessage =
                                            context.getString(
                                                    R.string.ABHA_services_unavailable_error);
                                }

                                if (errorMessage.contains("multiple")
                                        || errorMessage.contains("maximum")) {

                                    MessageDialog dialog =
                                            new MessageDialog(
                                                    context,
                                                    errorMessage,
                                                    new DialogCallback() {

                                                        @Override
                                                        public void onConfirm() {
                                                            // Confirming navigates only when the
                                                            // notification-shown flag is set: it reuses the live
                                                            // AppNavigationActivity instance if there is one,
                                                            // else starts a new one; otherwise confirming does
                                                            // nothing here.
                                                            if (DriefCaseApplication.isNotificationShown()) {
                                                                if (AppNavigationActivity.getInstance() != null) {
                                                                    AppNavigationActivity.getInstance().showInitialFragment();
                                                                } else {
                                                                    context.startActivity(new Intent(context, AppNavigationActivity.class));
                                                                }
                                                            }

                                                        }

                                                        @Override
                                                        public void onCancel() {
                                                            // Nothing
                                                        }
                                                    });

                                    dialog.show();

                                } else {

                                    ToastHelper.getInstance().show(
                                            (Activity) context,
                                            errorMessage);
                                }

                                callback.onError();

                            } else {

                                AppUtils.log(
                                        "ABDMUserAuthApiImpl",
                                        "userAuthInit Reps: errorModel.getResponseData(): "
                                                + errorModel.getResponseData());

                                UserAuthInitResponse userAuthInitResponse =
                                        new UserAuthInitResponse();

                                // Gson returns null for null or empty responseData, which the null
                                // check below handles rather than the catch.
                                userAuthInitResponse =
                                        (UserAuthInitResponse) new Gson().fromJson(
                                                errorModel.getResponseData(),
                                                UserAuthInitResponse.class);

                                if (userAuthInitResponse != null) {

                                    // The method string, MOBILE or MOBILE_OTP, is passed back
                                    // along with the parsed reply.
                                    callback.onAuthInitResponse(
                                            userAuthInitResponse,
                                            abhaAuthMethod);

                                } else {

                                    callback.onError();

                                    ToastHelper.getInstance().show(
                                            (Activity) context,
                                            context.getString(
                                                    R.string.ABHA_services_unavailable_error));
                                }
                            }

                        } catch (Exception e) {
                            // Any exception in parsing or handling, such as malformed JSON or a
                            // missing errorMessage, ends in onError with no toast.
                            callback.onError();
                        }

                    } else {
                        // Non-2xx replies also end in onError, again without a toast.
                        callback.onError();
                    }
                }
            });

        } else {

            // The loader may have been shown by startMobileAuth, so it is dismissed here as well.
            LoaderManager.getInstance().dismiss();
            ToastHelper.getInstance().show(
                    (Activity) context,
                    context.getResources().getString(
                            R.string.alert_network_error));
        }
    }
}

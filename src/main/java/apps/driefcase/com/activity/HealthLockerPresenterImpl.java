/*
 * Each request builds its request model, sends it through a fresh HealthApi from api() and hands
 * the reply to a ReplyCallback subclass. ReplyCallback turns a failed call or an unreadable body
 * into an ErrorModel with a non-zero code, so every onReply works from a non-null reply. Three of
 * the requests first get an API token from AuthTokenManager. fetchHealthIdDetails uses the token
 * its caller passes. The result of each request reaches the screen through
 * HealthLockerRegisterView.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.content.Context;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ABDMUserProfileResponse;
import apps.driefcase.com.model.AbhaSearchRequest;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.LoginUserRequestModel;
import apps.driefcase.com.model.PHRLoginABHAAddressVerifyRequest;
import apps.driefcase.com.model.UpdateProfileRequestModel;

import com.google.gson.Gson;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AlertHelper;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.CmApiFactory;
import unnamed.HealthApi;
import unnamed.LoaderManager;

/**
 * Requests of the ABHA sign-up screen, each sent with an API token from AuthTokenManager: the
 * address search, the ABHA login OTP (its profile fills the form), the check for an existing
 * DriefCase account and the link of the address to the new user.
 */
public class HealthLockerPresenterImpl implements HealthLockerPresenter {

    private final Context context;
    private final HealthLockerRegisterView view;

    public HealthLockerPresenterImpl(Context context, HealthLockerRegisterView view) {
        this.context = context;
        this.view = view;
    }

    private HealthApi api() {
        return CmApiFactory.getClient("https://cm.service.example/").getService("");
    }

    @Override
    public void searchHealthId(String healthId) {
        AbhaSearchRequest request = new AbhaSearchRequest();
        request.setABHAAddress(healthId);
        // The error code and message of the token step are not read. Only the token is passed on.
        new AuthTokenManager(context, (token, errorCode, errorMessage) -> api().searchAbhaAuth(token, AppUtils.buildLogStreamName(), request)
                .enqueue(new ReplyCallback() {
                    @Override
                    void onReply(ErrorModel reply) {
                        if (reply.getErrorCode() == 0) {
                            // An empty string is passed as the health id token when the address is
                            // found.
                            view.onHealthIdVerified(healthId, "");
                        } else {
                            AlertHelper.getInstance().showAlert((Activity) context, reply.getErrorMessage());
                            view.onNothing();
                        }
                    }
                })).refreshToken();
    }

    @Override
    public void verifyOtp(String otpToken, String otp, String message) {
        PHRLoginABHAAddressVerifyRequest request = new PHRLoginABHAAddressVerifyRequest();
        request.setTxnId(otpToken);
        request.setOtp(otp);
        // The OTP transaction id is otpToken, and the auth mode is fixed to MOBILE_OTP.
        request.setAuthMode("MOBILE_OTP");
        LoaderManager.getInstance().show();
        new AuthTokenManager(context, (token, errorCode, errorMessage) -> api().verifyPhrAbhaLoginOtp(token, AppUtils.buildLogStreamName(), request)
                .enqueue(new ReplyCallback() {
                    @Override
                    void onReply(ErrorModel reply) {
                        if (reply.getErrorCode() != 0) {
                            AlertHelper.getInstance().showAlert((Activity) context, reply.getErrorMessage());
                            view.onAbhaExistsFailed();
                            return;
                        }
                        // On code 0, responseData holds the ABHA profile as JSON.
                        ABDMUserProfileResponse profile = new Gson().fromJson(reply.getResponseData(), ABDMUserProfileResponse.class);
                        // A minor stops here, so neither the caller's message nor the form fill
                        // happens.
                        if (isMinor(profile)) {
                            view.showUnder18Dialog();
                            return;
                        }
                        AlertHelper.getInstance().showAlert((Activity) context, message);
                        view.populateProfile(profile);
                    }
                })).refreshToken();
    }

    @Override
    public void fetchHealthIdDetails(String healthId, String token) {
        LoginUserRequestModel request = new LoginUserRequestModel();
        request.setPHRID(healthId);
        // No AuthTokenManager step here; the caller's token goes straight into the request.
        api().loginUser(token, AppUtils.buildLogStreamName(), request).enqueue(new ReplyCallback() {
            @Override
            void onReply(ErrorModel reply) {
                // Code 0 means the address already has an account. Any other code, including the
                // synthetic one for a failed call, leaves the form to the user.
                if (reply.getErrorCode() == 0) {
                    view.goToLogin();
                } else {
                    view.onNothing();
                }
            }
        });
    }

    @Override
    public void linkHealthId(String userId, String healthId, String otpToken) {
        UpdateProfileRequestModel request = new UpdateProfileRequestModel();
        request.setUserId(userId);
        request.setHealthId(healthId);
        new AuthTokenManager(context, (token, errorCode, errorMessage) -> api().updateUserProfile(token, AppUtils.buildLogStreamName(), request)
                .enqueue(new ReplyCallback() {
                    @Override
                    void onReply(ErrorModel reply) {
                        // A successful link changes nothing on the screen. Only a failure is
                        // logged, alerted and reported through onNothing.
                        if (reply.getErrorCode() != 0) {
                            AppUtils.logMessage("HealthLockerPresenterImpl", "linkHealthId: " + reply.getErrorMessage());
                            AlertHelper.getInstance().showAlert((Activity) context, reply.getErrorMessage());
                            view.onNothing();
                        }
                    }
                })).refreshToken();
    }

    /** Under 18 by the profile's birth year, month and day (a missing month or day counts as 1). */
    private static boolean isMinor(ABDMUserProfileResponse profile) {
        // An example: birth year Y, month 5, day 20 gives the date Y+18, Calendar month 4 (May,
        // since Calendar months start at 0), day 20. If that moment is still ahead of now, the
        // user is a minor. A null or non-numeric year, month or day throws, and the profile then
        // counts as an adult.
        try {
            Calendar adult = Calendar.getInstance();
            adult.set(Integer.parseInt(profile.getYearOfBirth().trim()) + 18,
                    number(profile.getMonthOfBirth()) - 1, number(profile.getDayOfBirth()));
            return adult.after(Calendar.getInstance());
        } catch (Exception e) {
            return false;
        }
    }

    private static int number(String value) {
        // A null or blank value gives 1, and "07" gives 7. A non-numeric value throws to isMinor's
        // catch.
        return value == null || value.trim().isEmpty() ? 1 : Integer.parseInt(value.trim());
    }

    /** Reads the ErrorModel reply; a failed call or an unreadable body is shown as a failure. */
    private abstract class ReplyCallback implements Callback<String> {

        abstract void onReply(ErrorModel reply);

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // The loader is dismissed for every reply, whether or not the request showed it.
            LoaderManager.getInstance().dismiss();
            ErrorModel reply = null;
            try {
                reply = new Gson().fromJson(response.body(), ErrorModel.class);
            } catch (Exception e) {
                AppUtils.logMessage("HealthLockerPresenterImpl", "Error: " + e.getMessage());
            }
            // Gson returns null for a null body, and the catch leaves reply null on a parse error.
            // Both cases become code 1 with the localized "unable to get data" message.
            if (reply == null) {
                reply = new ErrorModel();
                reply.errorCode = 1;
                reply.errorMessage = context.getString(R.string.unable_to_get_the_data_from_server);
            }
            onReply(reply);
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // A transport failure is replayed as a 2xx reply with a null body, so it takes the
            // same synthetic-error path as an empty reply.
            onResponse(call, Response.success((String) null));
        }
    }
}

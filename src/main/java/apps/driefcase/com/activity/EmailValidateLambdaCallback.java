/*
 * Runs the same email-existence check as EmailValidateCallback, but wires the token step through a
 * method reference to onEmailSelected instead of a separate callback class. A failure shows a
 * timeout or generic toast. A response that parses to a model either reports that the email exists
 * or refreshes the token, which leads to the verification code being sent. A response that parses
 * to null shows the generic error toast, where the other variant stays silent.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ValidateHealthIdDetailResponse;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AuthTokenManager;
import unnamed.AppUtils;
import unnamed.LoaderManager;
import com.google.gson.Gson;
import unnamed.DateUtils;
import unnamed.ToastHelper;

class EmailValidateLambdaCallback implements Callback<String> {

    private final AddEditMember owner;

    EmailValidateLambdaCallback(AddEditMember owner) {
        this.owner = owner;
    }

    /**
     * Its signature matches AuthCallback.onTokenReceived so it can be passed as
     * this::onEmailSelected. The error code and message are not inspected.
     */
    private void onEmailSelected(String authToken, int errorCode, String errorMessage) {
        owner.callSendEmailVerificationCode(authToken);
    }


    @Override
    public void onFailure(Call<String> call, Throwable t) {
        LoaderManager.getInstance().hide();
        // Timeouts produce a timeout message; any other failure shows a generic error.
        if (t instanceof SocketTimeoutException) {
            ToastHelper.getInstance().showMessage(owner, owner.getResources().getString(R.string.reading_time_out_error));
        } else {
            ToastHelper.getInstance().showMessage(owner, owner.getString(R.string.something_went_wrong));
        }
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        DateUtils.formatNow("HH:mm:ss");
        LoaderManager.getInstance().hide();
        AppUtils.logMessage("AddEditMember", "validateEmailId Reps: response.body(): " + response.body());
        AppUtils.logMessage("AddEditMember", "validateEmailId Reps: response.code(): " + response.code());
        ValidateHealthIdDetailResponse responseModel = new Gson().fromJson(response.body(), ValidateHealthIdDetailResponse.class);
        if (responseModel != null) {
            // The existence flag comes straight from the parsed model; a missing field leaves it
            // at Gson's default of false, which takes the send path.
            if (responseModel.isEmailIdExists) {
                ToastHelper.getInstance().showMessage(owner, owner.getString(R.string.Email_Already_Exists));
            } else {
                // The reference binds this instance, so the token ends up with this callback's
                // owner.
                new AuthTokenManager(owner, this::onEmailSelected).refreshToken();
            }
        } else {
            // A missing or empty body makes Gson return null, and this branch reports it as a
            // generic error.
            ToastHelper.getInstance().showMessage(owner, owner.getString(R.string.something_went_wrong));
        }
    }
}

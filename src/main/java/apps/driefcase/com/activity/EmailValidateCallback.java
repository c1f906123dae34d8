/*
 * Checks whether the entered email already exists and, if it does not, starts sending the email
 * verification code. A failure hides the loader and shows a timeout or generic toast. A response
 * is parsed into ValidateHealthIdDetailResponse whatever its HTTP status. An existing email
 * produces a toast, and a free one refreshes the auth token and passes control to
 * EmailVerifyCallback, which calls back into the owner.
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

class EmailValidateCallback implements Callback<String> {

    /**
     * This field is package-visible so that EmailVerifyCallback can reach the activity through
     * parent.owner.
     */
    final AddEditMember owner;

    EmailValidateCallback(AddEditMember owner) {
        this.owner = owner;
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
        AppUtils.logMessage("AddEditMember", "validateEmailId Reps: response.body(): "+response.body());
        AppUtils.logMessage("AddEditMember", "validateEmailId Reps: response.code(): "+response.code());
        // A null body, as with an error response, makes Gson return null. Unlike
        // EmailValidateLambdaCallback, this class then shows nothing.
        ValidateHealthIdDetailResponse responseModel = new Gson().fromJson(response.body(), ValidateHealthIdDetailResponse.class);
        if(responseModel != null) {
            if (responseModel.isEmailIdExists) {
                ToastHelper.getInstance().showMessage(owner, owner.getString( R.string.Email_Already_Exists));
            } else {
                // The token refresh completes in EmailVerifyCallback, which hands the new token to
                // callSendEmailVerificationCode.
                new AuthTokenManager(owner, new EmailVerifyCallback(this)).refreshToken();
            }
        }
    }
}

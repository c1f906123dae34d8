/*
 * Handles the email-existence check that VerifyOtpCallback.validateEmail starts, and reaches the
 * activity through the parent's owner. A failure shows a timeout toast or a generic toast. A
 * response is parsed into ValidateHealthIdDetailResponse without checking the HTTP status. An
 * existing email shows a toast, while a free one refreshes the auth token and, through
 * EmailVerifyNestedCallback, has the activity send the verification code.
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
import unnamed.ToastHelper;

class EmailCheckCallback implements Callback<String> {

    /**
     * This field is package-visible so that EmailVerifyNestedCallback can reach
     * parent.parent.owner.
     */
    final VerifyOtpCallback parent;

    EmailCheckCallback(VerifyOtpCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        LoaderManager.getInstance().hide();
        if (t instanceof SocketTimeoutException) {
            ToastHelper.getInstance().showMessage(parent.owner, parent.owner.getResources().getString(R.string.reading_time_out_error));
        } else {
            ToastHelper.getInstance().showMessage(parent.owner, parent.owner.getString(R.string.something_went_wrong));
        }
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        LoaderManager.getInstance().hide();
        AppUtils.logMessage("AddEditMember", "validateEmailId Reps: response.body(): " + response.body());
        AppUtils.logMessage("AddEditMember", "validateEmailId Reps: response.code(): " + response.code());
        // An error response has a null body, which Gson turns into a null model, so the method
        // returns without a message.
        ValidateHealthIdDetailResponse responseModel = new Gson().fromJson(response.body(), ValidateHealthIdDetailResponse.class);
        if (responseModel == null) {
            return;
        }
        if (responseModel.isEmailIdExists) {
            ToastHelper.getInstance().showMessage(parent.owner, parent.owner.getString(R.string.Email_Already_Exists));
        } else {
            // The nested callback receives this instance, so the activity it reaches is this
            // callback's parent's owner.
            new AuthTokenManager(parent.owner, new EmailVerifyNestedCallback(this)).refreshToken();
        }
    }
}

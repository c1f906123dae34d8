/*
 * Handles the reply to a share-to-WhatsApp request for the ABHA card. value is kept so
 * WhatsAppOptInListener can hand it back to sendWhatsAppOptIn once the user opts in. Error code
 * 101 opens an opt-in dialog, other positive codes toast the error message, and a code of 0 or
 * below toasts responseData. Failures and unparsable replies toast a generic message, while a 2xx
 * reply with a null body only closes the loader.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ErrorModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ShareAbhaCardCallback implements Callback {
    final AbhaDetailsFragment fragment;
    final String value;

    ShareAbhaCardCallback(AbhaDetailsFragment fragment, String value) {
        this.fragment = fragment;
        this.value = value;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        LoaderManager loader = LoaderManager.from(this.fragment.context);
        loader.dismiss();
        ToastHelper.getInstance().show((Activity) this.fragment.context, this.fragment.context.getString(R.string.something_went_wrong_in_response));
    }

    @Override
    public void onResponse(Call call, Response response) {
        DateUtils.formatNow("HH:mm:ss");
        LoaderManager loader = LoaderManager.from(this.fragment.context);
        loader.dismiss();
        if (!response.isSuccessful()) {
            ToastHelper.getInstance().show((Activity) this.fragment.context, this.fragment.context.getString(R.string.something_went_wrong_in_response));
            return;
        }
        AppUtils.logMessage("AbhaCardAdapter", "shareAbhaCardToWhatsApp response: " + ((String) response.body()));
        if (response.body() == null) {
            return;
        }
        try {
            ErrorModel errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
            if (errorModel.getErrorCode() > 0) {
                String errorMessage = errorModel.getErrorMessage();
                if (errorModel.getErrorCode() == 101) {
                    // Pull the 10-digit mobile number out of the opt-in error message
                    Pattern pattern = Pattern.compile("(|^)\\d{10}");
                    Matcher matcher = pattern.matcher(errorMessage);
                    String mobileNumber = "";
                    // The empty alternative lets a match start anywhere, so the first ten
                    // consecutive digits are taken, and a run of twelve yields its first ten. With
                    // no match the number stays empty and the dialog still opens.
                    if (matcher.find()) {
                        mobileNumber = matcher.group(0);
                    }
                    new PermissionDialog(this.fragment.context, new WhatsAppOptInListener(this, mobileNumber), "WhatsApp Opt-In", errorMessage, "Yes", "No").display();
                } else {
                    ToastHelper.getInstance().show((Activity) this.fragment.context, errorModel.getErrorMessage());
                }
            } else {
                ToastHelper.getInstance().show((Activity) this.fragment.context, errorModel.getResponseData());
            }
        } catch (Exception e) {
            // A null model from an empty body also ends up here through the method call on it.
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            ToastHelper toastUtils = ToastHelper.getInstance();
            toastUtils.show((Activity) this.fragment.context, this.fragment.context.getString(R.string.something_went_wrong_in_response));
        }
    }
}

/*
 * Handles the server's answer to a WhatsApp card send. Every outcome first closes the loading
 * dialog; failures and non-2xx responses show a generic alert. A parsed error code above zero
 * shows the message, and zero or less shows responseData. Code 101 instead opens a Yes/No
 * confirmation dialog wired to OptInCallback, which can send the opt-in and then retry the send
 * for the stored address.
 */
package apps.driefcase.com.activity;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ErrorModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AlertHelper;
import unnamed.AppLogger;
import unnamed.ConfirmationDialog;
import com.google.gson.Gson;
import unnamed.LoadingDialog;

class ShareResponseCallback implements Callback<String> {

    /**
     * Both fields are read by OptInCallback, so the retry targets the same item and address.
     */
    final AbhaCardAbhaAddressChild abhaCardChild;
    final String abhaAddress;

    ShareResponseCallback(AbhaCardAbhaAddressChild abhaCardChild, String abhaAddress) {
        this.abhaCardChild = abhaCardChild;
        this.abhaAddress = abhaAddress;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        LoadingDialog.getInstance().dismiss();
        AppLogger.log("AbhaCardAdapter", "shareAbhaCardToWhatsApp failure: " + t.getMessage());
        AlertHelper.getInstance().showAlert((Activity) abhaCardChild.mContext, abhaCardChild.mContext.getString(R.string.something_went_wrong_in_response));
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        LoadingDialog.getInstance().dismiss();
        if (response.isSuccessful()) {
            AppLogger.log("AbhaCardAdapter", "shareAbhaCardToWhatsApp response: " + response.body());
            // A successful response with a null body only closes the dialog.
            if (response.body() != null) {
                // A body that does not parse into ErrorModel, or a null error message reaching the
                // matcher, lands in the catch and shows the generic alert.
                try {
                    ErrorModel errorModel = new ErrorModel();
                    Gson jsonMapper = new Gson();
                    errorModel = jsonMapper.fromJson(response.body(), ErrorModel.class);
                    if (errorModel.getErrorCode() > 0) {
                        String errorMsg = errorModel.getErrorMessage();
                        // 101: user has not opted in to WhatsApp; the message carries the mobile number
                        if (errorModel.getErrorCode() == 101) {
                            // The empty alternative lets a match start anywhere, so this finds the
                            // first run of ten digits in the message; with no such run the number
                            // stays empty.
                            Pattern pattern = Pattern.compile("(|^)\\d{10}");
                            Matcher matcher = pattern.matcher(errorMsg);
                            String mobileNumber = "";
                            if (matcher.find())
                                mobileNumber = matcher.group(0);

                            // The server's message becomes the dialog text, and OptInCallback
                            // receives this callback together with the parsed number.
                            ConfirmationDialog optInDialog = new ConfirmationDialog(abhaCardChild.mContext, new OptInCallback(this, mobileNumber),
                                    "WhatsApp Opt-In", errorMsg, "Yes", "No");
                            optInDialog.show();
                        } else
                            AlertHelper.getInstance().showAlert((Activity) abhaCardChild.mContext, errorModel.getErrorMessage());
                    } else
                        AlertHelper.getInstance().showAlert((Activity) abhaCardChild.mContext, errorModel.getResponseData());
                } catch (Exception e) {
                    AppLogger.log("Exception", "Exception: " + e.getMessage());
                    AlertHelper.getInstance().showAlert((Activity) abhaCardChild.mContext, abhaCardChild.mContext.getString(R.string.something_went_wrong_in_response));
                }

            }
        } else
            AlertHelper.getInstance().showAlert((Activity) abhaCardChild.mContext, abhaCardChild.mContext.getString(R.string.something_went_wrong_in_response));
    }
}

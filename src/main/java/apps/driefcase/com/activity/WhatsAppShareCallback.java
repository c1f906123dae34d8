/*
 * Handles the server's reply to a request to send the card to WhatsApp. Each path first hides the
 * loading dialog. A successful body is parsed as an ErrorModel: code 101 means the user must opt
 * in, so the first ten-digit run is taken from the error message and shown in a confirmation
 * dialog wired to WhatsAppOptInListener; any other positive code shows the error message; zero or
 * less shows responseData. HTTP errors, transport failures and parse exceptions all show the same
 * generic error text.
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

class WhatsAppShareCallback implements Callback<String> {

    /**
     * Kept so the opt-in listener can reach the card's context, memberId and retry method.
     */
    final AbhaCardChildView cardView;
    final String abhaAddress;

    WhatsAppShareCallback(AbhaCardChildView cardView, String abhaAddress) {
        this.cardView = cardView;
        this.abhaAddress = abhaAddress;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        LoadingDialog.getInstance().hide();
        if (response.isSuccessful()) {

            AppLogger.log("AbhaCardAdapter", "shareAbhaCardToWhatsApp response: " + response.body());

            // A successful reply with no body only closes the dialog.
            if (response.body() != null) {

                try {
                    // Gson exceptions and message-handling failures below are caught and shown as
                    // the generic error.
                    ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                    if (errorModel.getErrorCode() > 0) {
                        String errorMessage = errorModel.getErrorMessage();
                        if(errorModel.getErrorCode() == 101) {
                            // The error message carries the mobile number that has to opt in
                            Pattern pattern = Pattern.compile("(|^)\\d{10}");
                            Matcher matcher = pattern.matcher(errorMessage);


                            // Stays "" when the message has no ten-digit run, and that empty
                            // number reaches the opt-in request.
                            String userMobileNumber = "";
                            if (matcher.find()) {
                                userMobileNumber = matcher.group(0);
                            }

                            // The full server message becomes the dialog text, and the listener
                            // gets this callback so it can reach the card and abhaAddress.
                            ConfirmationDialog confirmationDialog = new ConfirmationDialog(cardView.mContext,
                                    new WhatsAppOptInListener(this, userMobileNumber),
                                    "WhatsApp Opt-In",
                                    errorMessage,
                                    "Yes",
                                    "No");

                            confirmationDialog.show();

                        } else {
                            AlertHelper.getInstance().showMessage((Activity) cardView.mContext, errorModel.getErrorMessage());
                        }
                    } else {
                        // A zero or negative code is treated as success, and responseData is shown
                        // as the result message.
                        AlertHelper.getInstance().showMessage((Activity) cardView.mContext, errorModel.getResponseData());
                    }
                } catch (Exception e) {
                    AppLogger.log("Exception", "Error: " + e.getMessage());
                    AlertHelper.getInstance().showMessage((Activity) cardView.mContext, cardView.mContext.getString(R.string.something_went_wrong_in_response));
                }

            }
        } else {
            AlertHelper.getInstance().showMessage((Activity) cardView.mContext, cardView.mContext.getString(R.string.something_went_wrong_in_response));
        }
    }

    /**
     * Transport failures close the loading dialog and show an error.
     */
    @Override
    public void onFailure(Call<String> call, Throwable t) {
        LoadingDialog.getInstance().hide();
        AlertHelper.getInstance().showMessage((Activity) cardView.mContext, cardView.mContext.getString(R.string.something_went_wrong_in_response));
    }
}

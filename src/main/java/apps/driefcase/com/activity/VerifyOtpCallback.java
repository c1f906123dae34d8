/*
 * Verifies the OTP and, when it passes, moves the activity to its next step according to the
 * intent's id extra. The body may be RSA-decrypted with the owner as context, then parsed into
 * ErrorModel, and a positive error code shows the server message. When editing, a changed and
 * valid email first refreshes the token and runs validateEmail, which enqueues EmailCheckCallback;
 * otherwise the member is updated directly. When adding, a non-empty relationship id is required
 * before submitting.
 */
package apps.driefcase.com.activity;

import android.os.Bundle;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.ValidateHealthIdDetailRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.LoaderManager;
import unnamed.EmailValidator;
import unnamed.AppUtils;
import unnamed.NetworkUtils;
import unnamed.ToastHelper;
import unnamed.AuthTokenManager;
import com.google.gson.Gson;
import unnamed.DateUtils;
import unnamed.RsaUtility;
import unnamed.CmApiFactory;

class VerifyOtpCallback implements Callback<String> {

    /**
     * This field is package-visible because EmailCheckCallback and EmailVerifyNestedCallback reach
     * the activity through it.
     */
    final AddEditMember owner;
    /**
     * Set by the creator; when true, the body is passed through RsaUtility before JSON parsing.
     */
    private final boolean decryptResponse;

    VerifyOtpCallback(AddEditMember owner, boolean decryptResponse) {
        this.owner = owner;
        this.decryptResponse = decryptResponse;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        DateUtils.formatNow("HH:mm:ss");
        LoaderManager.getInstance().hide();
        AppUtils.logMessage("AddEditMember", "verify OTP response body: " + response.body());
        if (response.isSuccessful() && response.body() != null) {
            String jwtPayload = response.body();
            if (decryptResponse) {
                jwtPayload = RsaUtility.decryptPayload(jwtPayload, owner);
            }
            AppUtils.logMessage("AddEditMember", "verify OTP decrypted response: " + jwtPayload);
            ErrorModel errorModel = new Gson().fromJson(jwtPayload, ErrorModel.class);
            // The model is serialised again only for the log line below.
            String req = new Gson().toJson(errorModel);

            AppUtils.logMessage("AddEditMember", "verify OTP Resp: " + req);

            if (errorModel != null) {
                // Only a code above zero counts as a failure; zero or a negative code continues.
                if (errorModel.getErrorCode() > 0) {
                    ToastHelper.getInstance().showMessage(owner, errorModel.getErrorMessage());
                } else {
                    Bundle extras = owner.getIntent().getExtras();
                    // Bundle.getInt returns 0 for a missing key, which matches neither case, so
                    // nothing happens.
                    int id = extras.getInt("id");
                    // 1: editing an existing member, 2: adding a new one
                    switch (id) {
                        case 1:
                            final String sEditorValue = owner.getEmailInput().getText().toString().trim();
                            if ((!sEditorValue.isEmpty()) && (!owner.getOriginalEmail().equals(owner.getEmailInput().getText().toString().trim()))) {
                                if (EmailValidator.isValid(owner.getEmailInput().getText().toString().trim())) {
                                    new AuthTokenManager(owner, this::validateEmail).refreshToken();
                                } else {
                                    ToastHelper.getInstance().showMessage(owner, owner.getString(R.string.Please_enter_valid_Email_ID));
                                }
                            } else {
                                owner.callUpdateMemberDetails();
                            }
                            break;
                        case 2:
                            // A null relationship id and an empty one produce the same toast.
                            if (owner.getRelationshipId() == null) {
                                ToastHelper.getInstance().showMessage(owner, owner.getString(R.string.Relationship_cannot_be_blank));
                            } else {
                                if (owner.getRelationshipId().isEmpty()) {
                                    ToastHelper.getInstance().showMessage(owner, owner.getString(R.string.Relationship_cannot_be_blank));
                                } else {
                                    owner.callSubmitAddMember();
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * The signature matches AuthCallback so that the method can be passed as this::validateEmail;
     * the error code and message are ignored. When the device is offline it does nothing, with no
     * loader and no toast.
     */
    private void validateEmail(String authToken, int errorCode, String errorMessage) {
        if (NetworkUtils.isOnline()) {
            LoaderManager.getInstance().show();
            ValidateHealthIdDetailRequest emailIdRequest = new ValidateHealthIdDetailRequest();
            // The health id is left empty, so the request checks only the email.
            emailIdRequest.setHealthId("");
            emailIdRequest.setEmailId(owner.getEmailInput().getText().toString().trim());
            String jsonValidateEmailReq = new Gson().toJson(emailIdRequest);
            AppUtils.logMessage("AddEditMember", "validateEmailId Req: " + jsonValidateEmailReq);
            // A new transaction id is built for each request and sent along with the token.
            String tranId = AppUtils.buildLogStreamName();
            Call<String> validateEmailCall = CmApiFactory.create("https://cm.service.example/").header("").validateHealthIdDetail(authToken, tranId, emailIdRequest);
            // enqueue is asynchronous, so this catch sees only exceptions raised while queueing;
            // network failures arrive at EmailCheckCallback.onFailure.
            try {
                validateEmailCall.enqueue(new EmailCheckCallback(this));
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }
        }
    }


    @Override
    public void onFailure(Call<String> call, Throwable t) {
        LoaderManager.getInstance().hide();
        AppUtils.logMessage("AddEditMember", "verify OTP failure: " + t.getMessage());
        ToastHelper.getInstance().showMessage(owner, "Unable to verify OTP. Please try again.");
    }
}

package unnamed;

import com.google.gson.Gson;

import android.content.Intent;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.activity.ChangeConsentPinActivity;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;

import java.net.SocketTimeoutException;
import java.util.Hashtable;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the regenerateToken reply for one stored action code. Every failed path passes the same
 * address, mobile number and action to OTP verification, so the requested step goes into that flow
 * instead of being dropped.
 */
class RegenerateTokenCallback implements Callback {
    final AbhaDetailsFragment fragment;
    final String requestTag;
    final RegenerateAbhaTokenRequest request;
    final String requestCode;
    final String logTag;
    final String abhaAddress;
    final int action;
    final String mobileNumber;

    RegenerateTokenCallback(AbhaDetailsFragment fragment, String requestTag, RegenerateAbhaTokenRequest request, String requestCode, String logTag, String abhaAddress, int action, String mobileNumber) {
        this.fragment = fragment;
        this.requestTag = requestTag;
        this.request = request;
        this.requestCode = requestCode;
        this.logTag = logTag;
        this.abhaAddress = abhaAddress;
        this.action = action;
        this.mobileNumber = mobileNumber;
    }

    /**
     * Used for action 3. It fetches the profile with the supplied value plus the fragment's
     * current token. code and extra are ignored.
     */
    private void proceedWithToken(String value, int code, String extra) {
        AbhaDetailsFragment abhaFragment = this.fragment;
        AbhaDetailsFragment.fetchUserProfileFor(abhaFragment, value, AbhaDetailsFragment.getXToken(abhaFragment));
    }

    /**
     * Used for action 7. It saves the card as a PDF under the fragment's own address, not the
     * address given to this callback.
     */
    private void openHealthIdScreen(String value, int code, String extra) {
        AbhaDetailsFragment abhaFragment = this.fragment;
        abhaFragment.saveAbhaCardAsPdf(value, abhaFragment.abhaAddress);
    }

    /**
     * Used for action 8. It shares the card to WhatsApp with the fragment's own address.
     */
    private void linkProvider(String value, int code, String extra) {
        AbhaDetailsFragment abhaFragment = this.fragment;
        abhaFragment.shareAbhaCardToWhatsApp(value, abhaFragment.abhaAddress);
    }

    @Override
    public void onFailure(Call call, Throwable throwable) {
        LoaderManager loader;
        // Only timeouts are logged. Any failure closes the loader and falls back to OTP
        // verification.
        if (throwable instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", requestTag, "cm/v3/phr/profile/regenerateToken", new Gson().toJson(request), requestCode, "", "", ""), logTag);
        }
        loader = LoaderManager.from(this.fragment.context);
        loader.dismiss();
        AbhaDetailsFragment.startOtpVerificationFor(this.fragment, this.abhaAddress, this.mobileNumber, this.action);
    }

    @Override
    public void onResponse(Call call, Response response) {
        String timestamp = DateUtils.formatNow("HH:mm:ss");
        // This is logged as "Success" for every HTTP reply, before the status or body is checked.
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", requestTag, "cm/v3/phr/profile/regenerateToken", new Gson().toJson(request), requestCode, response.code() + "", (String) response.body(), timestamp), logTag);
        LoaderManager.from(this.fragment.context).dismiss();
        try {
            // A non-2xx reply, an empty body and a non-zero error code all take the OTP fallback.
            if (!response.isSuccessful()) {
                AbhaDetailsFragment.startOtpVerificationFor(this.fragment, this.abhaAddress, this.mobileNumber, this.action);
                return;
            }
            AppUtils.logMessage("AbhaDetailsFragment", "Regenerate abha token response code: " + response.code());
            if (response.body() == null) {
                AbhaDetailsFragment.startOtpVerificationFor(this.fragment, this.abhaAddress, this.mobileNumber, this.action);
                return;
            }
            new ErrorModel();
            ErrorModel errorModel = (ErrorModel) new Gson().fromJson((String) response.body(), ErrorModel.class);
            if (errorModel.getErrorCode() != 0) {
                AbhaDetailsFragment.startOtpVerificationFor(this.fragment, this.abhaAddress, this.mobileNumber, this.action);
                return;
            }
            // A responseData that is not JSON lands in the catch below and also falls back to OTP.
            try {
                JSONObject tokenData = new JSONObject(errorModel.getResponseData());
                // Without a "token" key nothing further happens: there is no fallback, and the
                // loader is already closed.
                if (tokenData.has("token")) {
                    // This must come before the cache entry below, which reads the token back
                    // through getXToken.
                    AbhaDetailsFragment.setXToken(this.fragment, tokenData.getString("token"));
                    String dateTime = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                    Hashtable tokenMap = DriefCaseApplication.getPendingRequestMap();
                    CheckUserLoginStatusResponse checkUserLoginStatusResponse = new CheckUserLoginStatusResponse();
                    checkUserLoginStatusResponse.setAccessTokenDtm(dateTime);
                    checkUserLoginStatusResponse.setAccessToken(AbhaDetailsFragment.getXToken(this.fragment));
                    // The cache entry is keyed by the address given to this callback and stamped
                    // "dd-MM-yyyy HH:mm". It replaces any earlier entry for that address.
                    tokenMap.put(this.abhaAddress, checkUserLoginStatusResponse);
                    // Resume the action that needed the refreshed token
                    if (this.action == 0) {
                        this.fragment.loadAbhaCard(this.abhaAddress, this.mobileNumber, AbhaDetailsFragment.getXToken(this.fragment));
                    } else if (this.action == 1) {
                        this.fragment.loadCachedAbhaProfile();
                    } else if (this.action != 2) {
                        if (this.action == 3) {
                            new AuthTokenManager(this.fragment.context, (token, code, extra) -> proceedWithToken(token, code, extra)).refreshToken();
                        } else if (this.action != 4) {
                            if (this.action == 5) {
                                // With no consent PIN the PIN dialog is shown. Otherwise the
                                // change screen opens for the fragment's address.
                                if (!AbhaDetailsFragment.isConsentPinSet(this.fragment)) {
                                    this.fragment.showConsentPinDialog();
                                } else {
                                    Intent intent = new Intent(this.fragment.context, (Class<?>) ChangeConsentPinActivity.class);
                                    intent.putExtra("healthId", this.fragment.abhaAddress);
                                    this.fragment.startActivity(intent);
                                }
                                return;
                            }
                            if (this.action == 6) {
                                // This reuses the KYC intent stored by AbhaCardCallback and
                                // overwrites x_token_kyc with the fresh token before launching it.
                                AbhaDetailsFragment.getKycIntent(this.fragment).putExtra("x_token_kyc", AbhaDetailsFragment.getXToken(this.fragment));
                                AbhaDetailsFragment abhaFragment = this.fragment;
                                abhaFragment.context.startActivity(AbhaDetailsFragment.getKycIntent(abhaFragment));
                                return;
                            } else if (this.action == 7) {
                                new AuthTokenManager(this.fragment.context, (token, code, extra) -> openHealthIdScreen(token, code, extra)).refreshToken();
                            } else if (this.action == 8) {
                                new AuthTokenManager(this.fragment.context, (token, code, extra) -> linkProvider(token, code, extra)).refreshToken();
                            } else if (this.action == 9) {
                                AbhaDetailsFragment.generateOtpForUnlinkFor(this.fragment);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                AbhaDetailsFragment.startOtpVerificationFor(this.fragment, this.abhaAddress, this.mobileNumber, this.action);
            }
        } catch (Exception e) {
            // Failures while reading the body into ErrorModel end here and also fall back to OTP.
            AbhaDetailsFragment.startOtpVerificationFor(this.fragment, this.abhaAddress, this.mobileNumber, this.action);
        }
    }
}

/*
 * Handles the response to the generateOTP call that links an ABHA number to the stored ABHA
 * address. The loader is hidden on every outcome, and a log line is built from the serialized
 * request, the status code and the body. It is written through logIfEnabled under the given tag.
 * On an error code of zero, the "txnId" in the response data opens VerifyOtp with the transaction
 * id, token, ABHA number, ABHA address and auth mode. Any other error code is shown as a toast.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.content.Intent;

import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.LinkAbhaNumberInitRequest;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.AppConstants;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.ToastHelper;

class LinkAbhaNumberInitCallback implements Callback {
    final FamilyMemberListActivity owner;
    final String sessionId;
    final LinkAbhaNumberInitRequest request;
    final String userId;
    /**
     * Only passed to logIfEnabled, to tag the log lines.
     */
    final String tag;
    final String xToken;
    final String abhaNumber;

    LinkAbhaNumberInitCallback(FamilyMemberListActivity owner, String sessionId,
                                   LinkAbhaNumberInitRequest request, String userId, String tag,
                                   String xToken, String abhaNumber) {
        this.owner = owner;
        this.sessionId = sessionId;
        this.request = request;
        this.userId = userId;
        this.tag = tag;
        this.xToken = xToken;
        this.abhaNumber = abhaNumber;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // The loader is hidden before logging, so a failure only ends the wait. The user sees no
        // message.
        LoaderManager.getInstance().hide();
        // Failure log lines leave the status code, body and timestamp empty.
        String line = AppConstants.buildLogLine("Success", sessionId,
                "cm/v3/phr/profile/linkdelink/generateOTP",
                new Gson().toJson(request), userId, "", "", "");
        AppUtils.logIfEnabled(line, tag);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The timestamp is only placed in the log line.
        String timeStamp = DateUtils.formatNow("HH:mm:ss");
        LoaderManager.getInstance().hide();
        String line = AppConstants.buildLogLine("Success", sessionId,
                "cm/v3/phr/profile/linkdelink/generateOTP",
                new Gson().toJson(request), userId, String.valueOf(response.code()),
                (String) response.body(), timeStamp);
        AppUtils.logIfEnabled(line, tag);

        // A failed status or a null body ends here after logging, with no screen and no toast.
        if (response.isSuccessful()) {
            if (response.body() != null) {
                AppUtils.logMessage("AbhaNumberListActivity", "LinkAbhaNumberInit response: " + new Gson().toJson(request));
                ErrorModel errorModels = new Gson().fromJson((String) response.body(), ErrorModel.class);

                // Zero is the only success code here. Every other value shows the server's error
                // message.
                if (errorModels.getErrorCode() == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(errorModels.getResponseData());
                        // Response data without "txnId" ends silently, with no OTP screen and no
                        // toast.
                        if (jsonObject.has("txnId")) {
                            String txnId = jsonObject.getString("txnId");
                            Intent otpIntent = new Intent(owner, VerifyOtp.class);
                            otpIntent.putExtra("transactionIdForKyc", txnId);
                            otpIntent.putExtra("x_token_kyc", xToken);
                            otpIntent.putExtra("linkAbhaNumberForKyc", true);
                            otpIntent.putExtra("abhaNumber", abhaNumber);
                            otpIntent.putExtra("abhaAddress", FamilyMemberListActivity.getAbhaAddress(owner));
                            // A missing "message" key leaves the message extra empty, and the OTP
                            // screen still opens.
                            otpIntent.putExtra("message", jsonObject.optString("message"));
                            // The auth mode comes from the original request, not from the
                            // response.
                            otpIntent.putExtra("kycAuthMode", request.getAuthMode());
                            owner.startActivity(otpIntent);
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("VerifyOtp", "Exception: " + e.getMessage());
                        ToastHelper.getInstance().show((Activity) FamilyMemberListActivity.getContext(owner), "Unable to generate OTP. Please try again.");
                    }
                } else {
                    ToastHelper.getInstance().show((Activity) FamilyMemberListActivity.getContext(owner), errorModels.getErrorMessage());
                }
            }
        }
    }
}

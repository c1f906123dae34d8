/*
 * Confirm handler for the code-1001 dialog. It rereads ABHAProfile from the error's responseData
 * and starts the ABHA reactivation OTP with its ABHANumber and mobile. Parse errors are only
 * printed, and no navigation follows.
 */
package unnamed;

import apps.driefcase.com.model.ErrorModel;

import org.json.JSONObject;

class AbhaProfileAction implements DialogCallback {
    final AadhaarVerifyOtpCallback callback;
    final ErrorModel errorModel;

    AbhaProfileAction(AadhaarVerifyOtpCallback callback, ErrorModel errorModel) {
        this.callback = callback;
        this.errorModel = errorModel;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
        try {
            JSONObject abhaProfile = new JSONObject(this.errorModel.getResponseData()).getJSONObject("ABHAProfile");
            VerifyOtpPresenter.startReactivateAbhaGenerateOtp(this.callback.presenter, abhaProfile.getString("ABHANumber"), abhaProfile.getString("mobile"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

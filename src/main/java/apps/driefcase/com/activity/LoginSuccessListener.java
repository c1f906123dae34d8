/*
 * Runs when the user confirms the dialog that VerifyAbhaCallback shows for error code 2001, and
 * continues login with the address that callback holds. It marks the network unavailable and
 * copies the mobile number to the application only when the logged-in user is this member. It then
 * launches home.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.DriefCaseApplication;

import unnamed.AppUtils;
import unnamed.DialogCallback;

class LoginSuccessListener implements DialogCallback {
    final VerifyAbhaCallback callback;

    LoginSuccessListener(VerifyAbhaCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onConfirm() {
        // An exception from any step is logged and the steps after it are skipped.
        try {
            DriefCaseApplication.setNetworkAvailable(false);
            if (DriefCaseApplication.getAppUserId().equalsIgnoreCase(AbhaAddressListActivity.getMemberId(callback.activity)))
                DriefCaseApplication.setMobileNumber(AbhaAddressListActivity.getMobileNumber(callback.activity));
            AppUtils.logMessage("Login", "healthID: " + AbhaAddressListActivity.getHealthId(callback.activity) + " | DriefCaseApplication.getCurrentAddress(): " + DriefCaseApplication.getPendingToken());
            AbhaAddressListActivity.launchHomeWithAbhaFor(callback.activity, callback.abhaAddress);
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    @Override
    public void onCancel() {}
}

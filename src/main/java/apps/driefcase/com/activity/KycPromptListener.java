/*
 * Answers the non-KYC prompt built by HealthIdListCallback. Cancel repeats the session marking and
 * navigation used for a KYC match. Confirm stores the member id as client secret, clears the
 * first-run flag and fetches an ABHA token for the address saved earlier.
 */
package apps.driefcase.com.activity;

import android.content.Intent;

import apps.driefcase.com.DriefCaseApplication;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.DialogCallback;

class KycPromptListener implements DialogCallback {
    final HealthIdListCallback callback;

    KycPromptListener(HealthIdListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel() {
        try {
            DriefCaseApplication.setDocumentDisabled(true);
            DriefCaseApplication.getSecurePrefs().edit()
                    .putBoolean(AppConstants.loginSessionKey, true).apply();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        DriefCaseApplication.setItemList(null);
        Intent intent = new Intent(FamilyMemberListActivity.getContext(callback.owner), AppNavigationActivity.class)
                .putExtra("DontShowReview", true);
        callback.owner.startActivity(intent);
    }

    @Override
    public void onConfirm() {
        // The address read below is the one HealthIdListCallback stored for the single non-KYC
        // entry.
        DriefCaseApplication.setClientSecret(FamilyMemberListActivity.getMemberId(callback.owner));
        DriefCaseApplication.setFirstRun(false);
        callback.owner.fetchAbhaToken(FamilyMemberListActivity.getAbhaAddress(callback.owner));
    }
}

/*
 * Dialog callback that closes the VerifyOtp screen reached through its member-list callback,
 * whether the user confirms or cancels; the member-list callback uses it for its family-member
 * warning.
 */
package apps.driefcase.com.activity;

import unnamed.DialogCallback;

class FinishCallback implements DialogCallback {
    final VerifyOtpMemberListCallback memberListCallback;

    FinishCallback(VerifyOtpMemberListCallback memberListCallback) {
        this.memberListCallback = memberListCallback;
    }

    @Override
    public void onConfirm() {
        memberListCallback.verifyOtp.finish();
    }

    @Override
    public void onCancel() {
        memberListCallback.verifyOtp.finish();
    }
}

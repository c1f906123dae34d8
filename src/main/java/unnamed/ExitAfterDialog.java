/*
 * Confirm handler for VerifyOtpCallback's error dialog that closes the flow screen. Cancel does
 * nothing.
 */
package unnamed;

class ExitAfterDialog implements DialogCallback {
    final VerifyOtpCallback callback;

    ExitAfterDialog(VerifyOtpCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
        callback.presenter.flowView.finish();
    }
}

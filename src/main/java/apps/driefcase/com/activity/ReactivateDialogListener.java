/*
 * Confirming the dialog re-activates the callback's ABHA number; cancelling does nothing.
 */
package apps.driefcase.com.activity;

import unnamed.DialogCallback;

class ReactivateDialogListener implements DialogCallback {
  final GenerateOtpCallback callback;

  ReactivateDialogListener(GenerateOtpCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onConfirm() {
    this.callback.activity.reactivateAbha(this.callback.healthId);
  }

  @Override
  public void onCancel() {}
}

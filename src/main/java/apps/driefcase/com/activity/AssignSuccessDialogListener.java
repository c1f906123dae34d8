package apps.driefcase.com.activity;

import unnamed.DialogCallback;

/** Returns to the navigation screen when the success message is confirmed. */
class AssignSuccessDialogListener implements DialogCallback {

    private final AssignHealthIdCallback callback;

    AssignSuccessDialogListener(AssignHealthIdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss() {}

    @Override
    public void onConfirm() {
        // Dismissing does nothing. Only confirming leaves for the navigation screen.
        callback.activity.openAppNavigation();
    }
}

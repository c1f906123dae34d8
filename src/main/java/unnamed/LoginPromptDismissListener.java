package unnamed;

/**
 * Closes the "please log in to the ABHA site" message; the flow screen closes with it.
 */
class LoginPromptDismissListener implements DialogCallback {

    final AbhaProfileCallback callback;

    LoginPromptDismissListener(AbhaProfileCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPositive() {
        callback.presenter.flowView.finish();
    }

    @Override
    public void onNegative() {
    }
}

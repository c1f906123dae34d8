package unnamed;

/**
 * Handles the buttons of the prompt for an address that is already linked. Both buttons call
 * openAppNavigation, so the choice does not change the outcome.
 */
class ReturnHomeListener implements DialogCallback {
    final AssignHealthIdCallback assignCallback;

    ReturnHomeListener(AssignHealthIdCallback assignCallback) {
        this.assignCallback = assignCallback;
    }

    @Override
    public void onConfirm() {
        AbhaLinkPresenter.runOpenAppNavigation(assignCallback.presenter);
    }

    @Override
    public void onDismiss() {
        AbhaLinkPresenter.runOpenAppNavigation(assignCallback.presenter);
    }
}

package unnamed;

/**
 * Dialog callback whose positive and negative actions both call
 * flowView.finish().
 */
class FinishOnAllActionsListener implements DialogCallback {

    final AbhaProfileCallback listener;

    FinishOnAllActionsListener(AbhaProfileCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onPositive() {
        listener.presenter.flowView.finish();
    }

    @Override
    public void onNegative() {
        // Both actions close the flow screen, so no dialog choice keeps the user in it.
        listener.presenter.flowView.finish();
    }
}

package unnamed;

/**
 * Dialog callback whose positive action calls flowView.finish(); the
 * negative action is a no-op.
 */
class ActivityFinishListener implements DialogCallback {

    final AbhaProfileCallback listener;

    ActivityFinishListener(AbhaProfileCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onPositive() {
        // The negative action leaves the flow screen open.
        listener.presenter.flowView.finish();
    }

    @Override
    public void onNegative() {
    }
}

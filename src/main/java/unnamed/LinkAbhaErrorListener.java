package unnamed;

/**
 * Closes the message shown when linking the ABHA address failed; the flow screen closes with it.
 */
class LinkAbhaErrorListener implements DialogCallback {

    final LinkAbhaCallback callback;

    LinkAbhaErrorListener(LinkAbhaCallback callback) {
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

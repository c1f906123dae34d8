/*
 * Dialog listener that closes the flow screen of its LinkAbhaCallback's presenter on finish and
 * ignores cancel.
 */
package unnamed;

class ActivityFinishCallback implements DialogActionListener {


    final LinkAbhaCallback parent;

    ActivityFinishCallback(LinkAbhaCallback linkAbhaCallback) {
        this.parent = linkAbhaCallback;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFinish() {
        parent.presenter.flowView.finish();
    }
}

/*
 * Dialog callback that sends the user home from the address-list activity on confirm; cancelling
 * does nothing.
 */
package apps.driefcase.com.activity;

import unnamed.DialogCallback;

class DismissListener implements DialogCallback {
    final AbhaAddressListActivity activity;

    DismissListener(AbhaAddressListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        AbhaAddressListActivity.navigateToHomeFor(activity);
    }

    @Override
    public void onCancel() {}
}

/*
 * Dialog callback for the no-address message: confirming replaces the current fragment with a new
 * LinkAbhaFragment through the navigation activity singleton, and cancelling leaves the screen as
 * it is.
 */
package unnamed;

import apps.driefcase.com.activity.AppNavigationActivity;

class LinkAddressListener implements DialogCallback {
    final HealthIdCallback healthIdCallback;

    LinkAddressListener(HealthIdCallback healthIdCallback) {
        this.healthIdCallback = healthIdCallback;
    }

    @Override
    public void onConfirm() {
        LinkAbhaFragment fragment = new LinkAbhaFragment();
        AppNavigationActivity.getInstance().replaceFragment(fragment);
    }

    @Override
    public void onCancel() {

    }
}

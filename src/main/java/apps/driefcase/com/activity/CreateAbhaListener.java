package apps.driefcase.com.activity;

import android.content.Intent;

import unnamed.DialogCallback;
import unnamed.LocalBroadcaster;

/**
 * Confirming the dialog sends the local "createAbha" broadcast; cancelling does nothing.
 */
class CreateAbhaListener implements DialogCallback {
    final AppNavigationActivity activity;

    CreateAbhaListener(AppNavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
        LocalBroadcaster.getInstance(activity).sendBroadcast(new Intent("createAbha"));

    }
}

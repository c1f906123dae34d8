/*
 * Dialog listener that, on confirm, sends a local "createAbha" broadcast for receivers registered
 * in this process to act on; cancel does nothing.
 */
package apps.driefcase.com.activity;

import android.content.Intent;

import unnamed.DialogCallback;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("createAbha"));

    }
}

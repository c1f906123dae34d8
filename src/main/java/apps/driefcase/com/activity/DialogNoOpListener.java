/*
 * Dialog callback whose two buttons do nothing, used for the activity's unable-to-start-video-call
 * message.
 */
package apps.driefcase.com.activity;

import unnamed.DialogCallback;

class DialogNoOpListener implements DialogCallback {
    final AppointmentDetailViewActivity activity;
    DialogNoOpListener(AppointmentDetailViewActivity activity) { this.activity = activity; }
    @Override
    public void onPositiveClick() {}
    @Override
    public void onNegativeClick() {}
}

/*
 * Background Runnable that waits two seconds, then posts an AuthTokenRequestTask to the activity's
 * UI thread; if the sleep is interrupted, nothing is posted.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.model.ABDMUserProfileResponse;

class DelayedProfileFetchTask implements Runnable {
    final HealthLockerRegisterActivity activity;
    final ABDMUserProfileResponse response;

    DelayedProfileFetchTask(HealthLockerRegisterActivity activity, ABDMUserProfileResponse response) {
        this.activity = activity;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(2000);
            this.activity.runOnUiThread(new AuthTokenRequestTask(this));
        } catch (Exception e) {
        }
    }
}

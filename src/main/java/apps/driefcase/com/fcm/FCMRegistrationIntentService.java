/*
 * Fetches the current FCM registration token on this IntentService's worker thread, stores it with
 * DriefCaseApplication.setDeviceToken and reports the outcome as a local broadcast. The broadcast
 * is "RegistrationSuccess" with the token in the "token" extra, or "RegistrationError" with no
 * extra. MyFirebaseMessagingService.onNewToken starts it below API 26.
 */
package apps.driefcase.com.fcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import apps.driefcase.com.DriefCaseApplication;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.AppUtils;

public class FCMRegistrationIntentService extends IntentService {

    public FCMRegistrationIntentService() {
        // The empty string becomes the name IntentService gives its worker thread, where start
        // intents are handled one at a time.
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        broadcastToken();
    }

    private void broadcastToken() {
        Intent registrationComplete = null;
        try {
            FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
            // getToken answers a Task; this worker thread may wait for it. The token is kept as MyJobIntentService keeps it.
            String refreshedToken = Tasks.await(firebaseMessaging.getToken());
            DriefCaseApplication.setDeviceToken(refreshedToken);
            AppUtils.logMessage("FCMRegistrationIntentService", "token ==here==> " + refreshedToken);
            registrationComplete = new Intent("RegistrationSuccess");
            registrationComplete.putExtra("token", refreshedToken);
        } catch (Exception e) {
            registrationComplete = new Intent("RegistrationError");
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        // Broadcast the completion
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}

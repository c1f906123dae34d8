/*
 * Does the same token work as FCMRegistrationIntentService for API 26 and up, queued as
 * JobIntentService work from MyFirebaseMessagingService.onNewToken. Unlike that service it does
 * not block. getToken's completion listener stores the token, logs it and sends the same
 * "RegistrationSuccess" or "RegistrationError" local broadcast.
 */
package apps.driefcase.com.fcm;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import apps.driefcase.com.DriefCaseApplication;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.AppUtils;

public class MyJobIntentService extends JobIntentService {
    private String registrationToken = "";

    public static void enqueueWork(Context context, Intent work) {
       try{
        // JobIntentService expects one fixed job id per service class, so 1001 must be used for
        // every enqueue of this class. An enqueue failure is only logged, and no broadcast
        // follows.
        enqueueWork(context, MyJobIntentService.class, 1001, work);
}
catch (Exception e){

    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());

}
    }

    @Override
    protected void onHandleWork(Intent intent) {
        registerToken();
    }

    /**
     * 非同期処理結果であるTaskオブジェクトのコールバック関数の中で、
     * 返ってきた結果を確認して処理します
     */
    private void storeToken(Task<String> task) {
        // On failure registrationToken keeps its previous value, an empty string on a fresh
        // instance, and the stored device token is untouched.
        if (task.isSuccessful()) {
            registrationToken = task.getResult();
            DriefCaseApplication.setDeviceToken(registrationToken);
        }
    }

    private void registerToken() {

        try {
            /**
             * メソッドfirebaseMessaging.getToken()は非同期処理になっています。
             */
            FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
            firebaseMessaging.getToken()
                    .addOnCompleteListener(task -> {
                        storeToken(task);
                        AppUtils.logMessage("MyJobIntentService", "token ==1==> " + registrationToken);
                        // Sent once the token request has finished: success carries the new token.
                        Intent registrationComplete = new Intent(task.isSuccessful() ? "RegistrationSuccess" : "RegistrationError");
                        if (task.isSuccessful()) {
                            registrationComplete.putExtra("token", registrationToken);
                        }
                        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
                    });
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            // This covers failures before the listener is attached; after that, the listener
            // reports the outcome.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("RegistrationError"));
        }
    }


}

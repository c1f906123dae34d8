// Stand-in for Firebase Cloud Messaging's token service (FirebaseMessaging of the served firebase-messaging, whose
// token comes from Google's servers, which can't be reached here): this one class comes first on the class path.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * The registration token of this app install: issued on first asking and kept in the app's own
 * preferences, so every later getToken hands back the same one.
 */
public class FirebaseMessaging {

    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    /** As the library: the default FirebaseApp must have been initialised. */
    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
    }

    public Task<String> getToken() {
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        synchronized (FirebaseMessaging.class) {
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "") + ":APA91b" + Long.toHexString(System.nanoTime());
                prefs.edit().putString("token", token).commit();
            }
            return Tasks.forResult(token);
        }
    }
}

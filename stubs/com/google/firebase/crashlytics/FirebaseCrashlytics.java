// Stand-in for Firebase Crashlytics: its runtime (firebase-sessions, datatransport) is not served, so no crash is
// reported; the instance belongs to the default FirebaseApp and keeps the collection switch the app sets.
package com.google.firebase.crashlytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.IdentityHashMap;
import java.util.Map;

public class FirebaseCrashlytics {

    private static final Map<FirebaseApp, FirebaseCrashlytics> INSTANCES = new IdentityHashMap<>();

    private final SharedPreferences prefs;

    private FirebaseCrashlytics(Context context) {
        prefs = context.getSharedPreferences("crashlytics_stand_in", Context.MODE_PRIVATE);
    }

    /** Throws IllegalStateException, as the real one, while the default FirebaseApp is not initialised. */
    public static synchronized FirebaseCrashlytics getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        FirebaseCrashlytics crashlytics = INSTANCES.get(app);
        if (crashlytics == null) {
            crashlytics = new FirebaseCrashlytics(app.getApplicationContext());
            INSTANCES.put(app, crashlytics);
        }
        return crashlytics;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        prefs.edit().putBoolean("collection_enabled", enabled).apply();
    }
}

/*
 * Answers whether a connected network exists, using the application context's ConnectivityManager.
 * All five public names return the same result as isNetworkAvailable.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import apps.driefcase.com.DriefCaseApplication;

/**
 * Tells whether the device has a connected network, read from the application context's
 * ConnectivityManager.
 */
public abstract class NetworkUtils {

    public static boolean isNetworkAvailable() {
        return isOnline(DriefCaseApplication.getAppContext());
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    public static boolean isOnline() {
        return isNetworkAvailable();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public static boolean isInternetOn() {
        return isNetworkAvailable();
    }

    /**
     * A null context or a missing ConnectivityManager counts as offline rather than throwing.
     */
    static boolean isOnline(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, which also counts as
        // offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}

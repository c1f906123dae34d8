// Stand-in for Google Pay / Wallet (not served): the Pay API answers "not available"; no pass is saved.
package com.google.android.gms.pay;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public interface PayClient {

    Task<Integer> getPayApiAvailabilityStatus(int requestType);

    void savePasses(String json, Activity activity, int requestCode);
}

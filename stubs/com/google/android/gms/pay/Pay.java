// Stand-in for Google Pay / Wallet (not served): the Pay API answers "not available"; no pass is saved.
package com.google.android.gms.pay;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class Pay {

    /** PayApiAvailabilityStatus.NOT_ELIGIBLE: this device cannot use the request type. */
    private static final int NOT_ELIGIBLE = 2;

    private Pay() {
    }

    public static PayClient getClient(Context context) {
        return new PayClient() {
            @Override
            public Task<Integer> getPayApiAvailabilityStatus(int requestType) {
                return Tasks.forResult(NOT_ELIGIBLE);
            }

            @Override
            public void savePasses(String json, Activity activity, int requestCode) {
                // No wallet: the pass goes nowhere and no result comes back.
            }
        };
    }
}

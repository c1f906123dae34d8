package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Receives the SMS User Consent broadcast. When an OTP message arrives it hands the consent intent
 * to the listener, which starts it for the user's approval; a timeout is reported as well.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

    public SmsListener listener;
    public SmsListener smsListener;

    /**
     * The screens name the same two events differently, so each name forwards to the next and a
     * listener overrides the one it uses.
     */
    public interface SmsListener {
        default void onConsentIntent(Intent intent) {
            onSmsReceived(intent);
        }

        default void onSmsReceived(Intent intent) {
            onSmsRetrieved(intent);
        }

        default void onSmsRetrieved(Intent intent) {
        }

        default void onError() {
            onFailure();
        }

        default void onFailure() {
            onTimeout();
        }

        default void onTimeout() {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsListener target = listener != null ? listener : smsListener;
        if (target == null || !SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null) {
            return;
        }
        if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
            if (consentIntent != null) {
                target.onConsentIntent(consentIntent);
            }
        } else if (status.getStatusCode() == CommonStatusCodes.TIMEOUT) {
            target.onError();
        }
    }
}

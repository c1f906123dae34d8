/*
 * Dialog callback that ShareAbhaCardCallback builds for error code 101. Cancelling toasts that
 * WhatsApp opt-in is required. Confirming sends an OPT_IN request for the number parsed from the
 * error message, together with the share callback's value, through the fragment's
 * sendWhatsAppOptIn.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.WhatsAppOptInRequestModel;

class WhatsAppOptInListener implements DialogCallback {
    final ShareAbhaCardCallback shareCallback;
    final String mobileNumber;

    WhatsAppOptInListener(ShareAbhaCardCallback shareCallback, String mobileNumber) {
        this.shareCallback = shareCallback;
        this.mobileNumber = mobileNumber;
    }

    @Override
    public void onOptInCancelled() {
        ToastHelper toastUtils = ToastHelper.getInstance();
        Context context = this.shareCallback.fragment.context;
        Activity activity = (Activity) context;
        toastUtils.show(activity, context.getString(R.string.you_need_to_opt_in_whatsapp));
    }

    @Override
    public void onOptInConfirmed() {
        WhatsAppOptInRequestModel request = new WhatsAppOptInRequestModel();
        // The user id is the application's tracking id, and the send-opt-in-message flag is always
        // set.
        request.setUserID(DriefCaseApplication.getTrackingId());
        request.setMobileNumber(this.mobileNumber);
        request.setSendOptInMessage(true);
        request.setOption("OPT_IN");
        ShareAbhaCardCallback shareAbhaCardCallback = this.shareCallback;
        shareAbhaCardCallback.fragment.sendWhatsAppOptIn(request, shareAbhaCardCallback.value);
    }
}

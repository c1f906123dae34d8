/*
 * Handles the buttons of the WhatsApp opt-in dialog that WhatsAppShareCallback shows. Declining
 * shows a message explaining that opt-in is needed; accepting builds an opt-in request from the
 * card's memberId and the mobile number taken from the server's error message, then hands it to
 * the card's whatsAppOtpInAndSendAbhaCard, which sends the opt-in and retries the card send on
 * success.
 */
package apps.driefcase.com.activity;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.WhatsAppOptInRequestModel;

import unnamed.AlertHelper;
import unnamed.DialogActionListener;

class WhatsAppOptInListener implements DialogActionListener {

    final WhatsAppShareCallback shareCallback;
    final String mobileNumber;
    WhatsAppOptInListener(WhatsAppShareCallback shareCallback, String mobileNumber) {
        this.shareCallback = shareCallback;
        // The number is "" when the server message held no ten-digit run, and that empty value is
        // sent in the opt-in request.
        this.mobileNumber = mobileNumber;
    }

    @Override
    public void onNegative() {
        AlertHelper.getInstance().showMessage((Activity) shareCallback.cardView.mContext, shareCallback.cardView.mContext.getString(R.string.you_need_to_opt_in_whatsapp));
    }

    @Override
    public void onPositive() {
        WhatsAppOptInRequestModel whatsAppOptInRequestModel = new WhatsAppOptInRequestModel();
        whatsAppOptInRequestModel.setUserID(shareCallback.cardView.memberId);
        whatsAppOptInRequestModel.setMobileNumber(mobileNumber);
        whatsAppOptInRequestModel.setSendOptInMessage(true);
        whatsAppOptInRequestModel.setOption("OPT_IN");
        // The address comes from the callback, so the retried send targets the same card address
        // as the request that failed.
        shareCallback.cardView.whatsAppOtpInAndSendAbhaCard(whatsAppOptInRequestModel, shareCallback.abhaAddress);
    }
}

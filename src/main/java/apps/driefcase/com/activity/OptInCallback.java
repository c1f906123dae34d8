/*
 * Turns the user's answer in the opt-in confirmation dialog into either an alert or an opt-in
 * request, reusing the item and address held by the ShareResponseCallback that opened the dialog.
 */
package apps.driefcase.com.activity;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.WhatsAppOptInRequestModel;

import unnamed.AlertHelper;
import unnamed.DialogActionListener;

class OptInCallback implements DialogActionListener {

    final ShareResponseCallback shareCallback;
    final String mobileNumber;

    OptInCallback(ShareResponseCallback shareCallback, String mobileNumber) {
        this.shareCallback = shareCallback;
        this.mobileNumber = mobileNumber;
    }

    @Override
    public void onNegative() {
        AlertHelper.getInstance().showAlert((Activity) shareCallback.abhaCardChild.mContext, shareCallback.abhaCardChild.mContext.getString(R.string.you_need_to_opt_in_whatsapp));
    }

    @Override
    public void onPositive() {
        WhatsAppOptInRequestModel optInRequestModel = new WhatsAppOptInRequestModel();
        // The request uses the item's member ID and the number parsed from the server's message,
        // which is empty if none was found, with option OPT_IN and sendOptInMessage true.
        optInRequestModel.setUserID(shareCallback.abhaCardChild.memberId);
        optInRequestModel.setMobileNumber(mobileNumber);
        optInRequestModel.setSendOptInMessage(true);
        optInRequestModel.setOption("OPT_IN");
        shareCallback.abhaCardChild.whatsAppOtpInAndSendAbhaCard(optInRequestModel, shareCallback.abhaAddress);
    }

}

/*
 * Runs the second payment call. It is posted after the selected-order call succeeds, shows the
 * loader, refreshes the app token, and then sends the controller's stored selectedOrderRequest.
 * PaymentDetailsCallback handles the reply and hides the loader.
 */
package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.DriefCaseApplication;

class PaymentDetailsRunnable implements Runnable {
    final ScanAndPayController controller;

    PaymentDetailsRunnable(ScanAndPayController controller) {
        this.controller = controller;
    }

    private void requestSelectedPaymentDetails(String tag, String time, String logStream, String token, int errorCode, String errorMessage) {
        // The tag, time and log stream captured in run become the callback's userKey, requestTime
        // and requestDate, so the log line shows when the request was started.
        AbhaAddressApiFactory.forTag("").withToken("")
                .getSelectedPaymentDetail(token, AppUtils.buildLogStreamName(), ScanAndPayController.getSelectedOrderRequest(this.controller), "v3")
                .enqueue(new PaymentDetailsCallback(this, tag, time, logStream));
    }

    public void run() {
        AppUtils.logMessage("ScanAndPayDetailsV3Impl", "Get scan & pay selected order second request: " + new Gson().toJson(ScanAndPayController.getSelectedOrderRequest(this.controller)));
        final String tag = DriefCaseApplication.mobileNumber + "_" + ScanAndPayController.getAbhaAddress(this.controller);
        // The log stream is per day: the mobile number followed by the day and month from "ddMM".
        final String logStream = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        final String time = DateUtils.formatNow("HH:mm:ss");
        LoaderManager.getInstance().showLoader();
        new AuthTokenManager(ScanAndPayController.getContext(this.controller), (token, errorCode, errorMessage) -> requestSelectedPaymentDetails(tag, time, logStream, token, errorCode, errorMessage)).refreshToken();
    }
}

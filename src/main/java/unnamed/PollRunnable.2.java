package unnamed;

import apps.driefcase.com.DriefCaseApplication;

/**
 * Performs one poll of the open-order response. Each run gets a fresh gateway token first.
 */
class PollRunnable implements Runnable {
    final ScanAndPayController controller;

    PollRunnable(ScanAndPayController controller) {
        this.controller = controller;
    }

    private void requestPaymentDetails(String token, int retryCount, String requestId) {
        final String tag = DriefCaseApplication.mobileNumber + "_" + ScanAndPayController.getAbhaAddress(this.controller);
        final String tag1 = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        final String time = DateUtils.formatNow("HH:mm:ss");
        // Reads detailsRequest and authToken when the request is sent, so it uses whatever
        // ScanAndPayResponseCallback stored last.
        AbhaAddressApiFactory.forTag("").withToken("").getOpenOrderResponse(token, ScanAndPayController.getAuthToken(this.controller), ScanAndPayController.getDetailsRequest(this.controller), "v3")
                .enqueue(new PollResponseCallback(this, tag, time, tag1));
    }

    public void run() {
        new AuthTokenManager(ScanAndPayController.getContext(this.controller), (token, retryCount, requestId) -> requestPaymentDetails(token, retryCount, requestId)).refreshToken();
    }
}

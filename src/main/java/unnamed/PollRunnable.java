/*
 * Runs one poll for the pending scan-and-pay request. Each run gets an app token through
 * AuthTokenManager, then sends owner.detailsRequest and hands the reply to a PollDetailsCallback,
 * which can post this same runnable again.
 */
package unnamed;

import apps.driefcase.com.DriefCaseApplication;

import retrofit2.Call;

class PollRunnable implements Runnable {
    final ScanAndPayDetailsImpl owner;

    PollRunnable(ScanAndPayDetailsImpl owner) {
        this.owner = owner;
    }

    private void fetchPollDetails(String token, int errorCode, String errorMessage) {
        final String finalAbhaNum = DriefCaseApplication.mobileNumber;
        final String requestId = finalAbhaNum + "_" + owner.abhaAddress;
        final String sessionId = finalAbhaNum + "_" + DateUtils.formatNow("ddMM");
        final String requestTime = DateUtils.formatNow("HH:mm:ss");
        HealthApi api = AbhaAddressApiFactory.create("")
            .withSession("");

        // owner.detailsRequest must already be set, and ScanAndPayCallback sets it before it first
        // posts this runnable.
        Call<String> requestCall = api.getScanAndPayResponse(
            token, owner.detailsRequest);

        requestCall.enqueue(new PollDetailsCallback(
            this, requestId, requestTime, sessionId));
    }

    @Override
    public void run() {
        AuthTokenManager authTokenManager = new AuthTokenManager(owner.context, this::fetchPollDetails);
        authTokenManager.refreshToken();
    }
}

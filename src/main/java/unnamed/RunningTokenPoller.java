/*
 * Runs on the dialog's handler each time a status poll is due. It builds a status request from the
 * dialog's hipId, counterId and requestId, gets a fresh auth token, then enqueues the request, and
 * RunningTokenStatusCallback handles the reply.
 */
package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.model.GetRunningTokenStatusRequest;

class RunningTokenPoller implements Runnable {
    final TokenDetailsDialog owner;

    RunningTokenPoller(TokenDetailsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Dropping any other queued post of the same runnable keeps at most one poll pending.
        if (this.owner.handler != null) {
            this.owner.handler.removeCallbacks(this.owner.pollRunnable);
        }
        GetRunningTokenStatusRequest request = new GetRunningTokenStatusRequest();
        request.setHipId(this.owner.hipId);
        request.setCounterId(this.owner.counterId);
        request.setRequestId(this.owner.requestId);
        AppUtils.logMessage("CurrentRunningTokenDialog", "Get running token status request: " + new Gson().toJson(request));
        new AuthTokenManager(this.owner.context, (token, code, message) -> {
            CmApiFactory.withBaseUrl("").withToken("").getRunningTokenStatus(token, AppUtils.buildLogStreamName(), request).enqueue(new RunningTokenStatusCallback(this));
        }).refreshToken();
    }
}

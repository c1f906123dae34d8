/*
 * Records the outcome of one heart-rate insert call as a structured log line that carries the
 * transaction id, endpoint path, request JSON, request and response times, status code and body.
 * The line goes through AppUtils.logIfEnabled under the log name the caller built, and the reply
 * body also goes to the general log.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.model.HeartBeatInsertRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.DateUtils;
import com.google.gson.Gson;

class HeartBeatInsertCallback implements Callback {
    final HeartRateResult activity;
    final String transactionId;
    final HeartBeatInsertRequest request;
    final String requestTime;
    final String logName;

    HeartBeatInsertCallback(HeartRateResult heartRateResult, String transactionId, HeartBeatInsertRequest heartBeatInsertRequest, String timeVal, String newKey) {
        this.activity = heartRateResult;
        this.transactionId = transactionId;
        this.request = heartBeatInsertRequest;
        this.requestTime = timeVal;
        this.logName = newKey;
    }

    @Override
    public void onFailure(Call call, Throwable th) {
        // On a transport failure the same kind of line is written, with every request and response
        // field left empty.
        String val = "";
        String logLine = AppConstants.buildLogLine("Success", transactionId, "portalApp/heartbeat/insert", val, "", val, "", "");
        AppUtils.logIfEnabled(logLine, logName);
    }

    @Override
    public void onResponse(Call call, Response response) {
        String responseTime = DateUtils.formatNow("HH:mm:ss");
        // The status code is logged for every reply, non-2xx ones included, and the request is
        // serialized here from the object kept when the call was made.
        String logLine = AppConstants.buildLogLine("Success", transactionId, "portalApp/heartbeat/insert", new Gson().toJson(request), requestTime, String.valueOf(response.code()), (String) response.body(), responseTime);
        AppUtils.logIfEnabled(logLine, logName);
        AppUtils.logMessage("HeartRateResult", "Heart rate insert response: " + ((String) response.body()));
    }
}

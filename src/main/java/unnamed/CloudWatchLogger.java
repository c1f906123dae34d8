/*
 * Sends a log message to a remote log group. It wraps the message in a request with a daily stream
 * name and a millisecond timestamp, serialises it with Gson, and RSA-encrypts it with the
 * application's certificate key. If encryption returns null, the request is Base64-encoded
 * instead, but only on API 26 and above; below that no call is made. The call is enqueued
 * asynchronously, and its response body is only logged.
 */
package unnamed;

import com.google.gson.Gson;

import android.os.Build;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.AwsLogPrintRequest;

import java.util.Base64;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CloudWatchLogger {

    public void sendLog(String jsonString, String streamName, String logGroupName) {
        AwsLogPrintRequest logRequest = new AwsLogPrintRequest();
        // The formatted current date is appended after an underscore, so each day's messages go to
        // a separate stream.
        streamName = streamName + "_" + DateUtils.formatNow("yyyy-MM-dd");

        logRequest.setStream(streamName);
        logRequest.setMsg(jsonString);
        logRequest.setTimestamp(String.valueOf(System.currentTimeMillis()));
        AppUtils.logMessage("AwsCloudWatchUtility", "Log request: " + new Gson().toJson(logRequest));
        String logRequestString = null;
        logRequestString = RsaUtility.encryptRsa(new Gson().toJson(logRequest), DriefCaseApplication.getCertificateKey());
        try {
            boolean isAPICallAllowed = false;
            String key = "";
            if (logRequestString == null) {
                // Fall back to plain Base64 when encryption is unavailable
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    logRequestString = new Gson().toJson(logRequest);
                    logRequestString = Base64.getEncoder().encodeToString(logRequestString.getBytes());
                    // Padding '=' characters are replaced with the literal text EQUAL before
                    // sending.
                    logRequestString = logRequestString.replaceAll("=","EQUAL");
                    isAPICallAllowed = true;
                    // The Base64 form is sent with this non-empty key, while encrypted payloads
                    // keep the empty key.
                    key = "basedfc";
                }
            } else {
                isAPICallAllowed = true;
            }
            AppUtils.logMessage("AwsCloudWatchUtility", "Log request: " + logRequestString);

            if (isAPICallAllowed) {
                AbhaTokenApi.getClient("").getService("")
                        .printAppLog(DriefCaseApplication.getSessionToken(), key, logRequestString, logGroupName).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, Throwable t) {

                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                DateUtils.formatNow("HH:mm:ss");
                                AppUtils.logMessage("LOG RESPONSE", "Response: " + (String) response.body());
                            }
                        });
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }
}

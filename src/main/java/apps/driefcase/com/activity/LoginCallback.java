/*
 * Handles the login response that HeartRateInsights.fetchReportWithLogin requests: it hides the
 * loader and decrypts the body when the request was encrypted. When the parsed error code is 0 and
 * ResponseData holds a UserId, it stores that id and asks the activity to fetch the report again
 * with the original filter and span. Any other outcome only hides the loader, logging parse
 * errors.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.ErrorModel;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.LoaderManager;
import unnamed.RsaUtility;
import com.google.gson.Gson;

/**
 * Uses the raw Callback type, so the body arrives as an Object and is read through toString.
 */
class LoginCallback implements Callback {
    final HeartRateInsights insights;
    final boolean isEncrypted;
    final String activity;
    final String reportFor;

    LoginCallback(HeartRateInsights insights, boolean isEncrypted, String activity, String reportFor) {
        this.insights = insights;
        this.isEncrypted = isEncrypted;
        this.activity = activity;
        this.reportFor = reportFor;
    }

    /**
     * A network failure only hides the loader and leaves the chart and no-data views as they were.
     */
    @Override
    public void onFailure(Call call, Throwable t) {
        LoaderManager.getInstance().hide();
    }

    @Override
    public void onResponse(Call call, Response response) {
        LoaderManager.getInstance().hide();
        if (response.isSuccessful() && response.body() != null) {
            AppUtils.logMessage("Login", "Login Resp: " + response.body());
            String profileString = "" + response.body().toString();
            // Only when the request was sent encrypted is the body decrypted with the activity as
            // context; the Base64 fallback counts as encrypted too.
            if (isEncrypted) {
                profileString = RsaUtility.decryptPayload(response.body().toString(), insights);
            }
            try {
                ErrorModel errorModel = new ErrorModel();
                errorModel = (ErrorModel) new Gson().fromJson(profileString, errorModel.getClass());
                // ResponseData is itself JSON text and is parsed again to reach UserId.
                if (errorModel.getErrorCode() == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(errorModel.getResponseData());
                        if (jsonObject.has("UserId")) {
                            DriefCaseApplication.setUserId(jsonObject.getString("UserId"));
                            // The retry runs only after the id is stored, so the repeated
                            // fetchHeartRateReport can find a non-empty id and request the report.
                            insights.fetchHeartRateReport(activity, reportFor);
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                    }
                }
            } catch(Exception e) {
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }
        }
    }
}

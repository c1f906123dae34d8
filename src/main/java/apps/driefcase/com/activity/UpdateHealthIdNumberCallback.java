/*
 * Logs the result of the health-id-number update and hides the loader. The reply body is not
 * examined, and no activity state or UI besides the loader changes.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.model.UpdateHealthIdNumberRequest;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.LoaderManager;
import unnamed.AppUtils;
import com.google.gson.Gson;
import unnamed.DateUtils;
import unnamed.AppConstants;

/** Callback for the health id number update request. */
class UpdateHealthIdNumberCallback implements Callback {
  private final CreateAbhaActivity activity;
  private final String requestTag;
  private final UpdateHealthIdNumberRequest updateHealthIdNumberRequest;
  private final String requestInfo;
  private final String logTarget;

  UpdateHealthIdNumberCallback(CreateAbhaActivity activity, String requestTag, UpdateHealthIdNumberRequest updateHealthIdNumberRequest, String requestInfo, String logTarget) {
    this.activity = activity;
    this.requestTag = requestTag;
    this.updateHealthIdNumberRequest = updateHealthIdNumberRequest;
    this.requestInfo = requestInfo;
    this.logTarget = logTarget;
  }

  @Override
  public void onFailure(Call call, Throwable t) {
    String logLine;
    // Only socket timeouts are logged; any other failure is silent apart from hiding the loader.
    if (t instanceof SocketTimeoutException) {
      logLine = AppConstants.buildLogLine("Timeout", this.requestTag, "cm/v3/phr/profile/updatehealthidnumber", new Gson().toJson(this.updateHealthIdNumberRequest), this.requestInfo, "", "", "");
      AppUtils.logIfEnabled(logLine, this.logTarget);
    }
    LoaderManager.getInstance(CreateAbhaActivity.getActivityContext(activity)).hide();
  }

  @Override
  public void onResponse(Call call, Response response) {
    String formatNow = DateUtils.formatNow("HH:mm:ss");
    // Logged with the response code and body for every HTTP status, because success is not
    // checked.
    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", this.requestTag, "cm/v3/phr/profile/updatehealthidnumber", new Gson().toJson(this.updateHealthIdNumberRequest), this.requestInfo, String.valueOf(response.code()), (String) response.body(), formatNow), this.logTarget);
    LoaderManager.getInstance(CreateAbhaActivity.getActivityContext(activity)).hide();
  }
}

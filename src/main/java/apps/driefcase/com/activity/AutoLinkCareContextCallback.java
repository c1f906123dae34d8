/*
 * Logs the result of the care-context auto-link request and hides the loader. It changes no
 * activity state and shows the user nothing, whether the call succeeds or fails.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.model.AutoLinkCareContextRequest;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.LoaderManager;
import unnamed.AppUtils;
import com.google.gson.Gson;
import unnamed.DateUtils;
import unnamed.AppConstants;

/** Callback for the care context auto-link request. */
class AutoLinkCareContextCallback implements Callback {
  private final CreateAbhaActivity activity;
  private final String requestTag;
  private final AutoLinkCareContextRequest autoLinkCareContextRequest;
  private final String requestInfo;
  private final String logTarget;

  AutoLinkCareContextCallback(CreateAbhaActivity activity, String requestTag, AutoLinkCareContextRequest autoLinkCareContextRequest, String requestInfo, String logTarget) {
    this.activity = activity;
    this.requestTag = requestTag;
    this.autoLinkCareContextRequest = autoLinkCareContextRequest;
    this.requestInfo = requestInfo;
    this.logTarget = logTarget;
  }

  @Override
  public void onFailure(Call call, Throwable t) {
    String logLine;
    // Only socket timeouts are logged; any other failure just hides the loader.
    if (t instanceof SocketTimeoutException) {
      logLine = AppConstants.buildLogLine("Timeout", this.requestTag, "ndhm/careContext/AutoLink", new Gson().toJson(this.autoLinkCareContextRequest), this.requestInfo, "", "", "");
      AppUtils.logIfEnabled(logLine, this.logTarget);
    }
    LoaderManager.getInstance(activity).hide();
  }

  @Override
  public void onResponse(Call call, Response response) {
    String formatNow = DateUtils.formatNow("HH:mm:ss");
    // Logged for every HTTP code, error codes included, because isSuccessful is never checked; the
    // body is not parsed.
    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", this.requestTag, "ndhm/careContext/AutoLink", new Gson().toJson(this.autoLinkCareContextRequest), this.requestInfo, String.valueOf(response.code()), (String) response.body(), formatNow), this.logTarget);
    LoaderManager.getInstance(activity).hide();
  }
}

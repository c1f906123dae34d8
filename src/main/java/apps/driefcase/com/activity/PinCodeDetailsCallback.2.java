package apps.driefcase.com.activity;

import android.app.Activity;
import android.view.View;

import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.GetPinCodeDetailsRequest;

import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.LoaderManager;
import unnamed.AppUtils;
import unnamed.ToastHelper;
import com.google.gson.Gson;
import unnamed.DateUtils;
import unnamed.AppConstants;

/** Callback for the pin code details request; fills state and district or shows their selection. */
class PinCodeDetailsCallback implements Callback {
  private final CreateAbhaActivity activity;
  private final String requestTag;
  private final GetPinCodeDetailsRequest getPinCodeDetailsRequest;
  private final String requestInfo;
  private final String logTarget;
  private final String pinCode;

  PinCodeDetailsCallback(CreateAbhaActivity activity, String requestTag, GetPinCodeDetailsRequest getPinCodeDetailsRequest, String requestInfo, String logTarget, String pinCode) {
    this.activity = activity;
    this.requestTag = requestTag;
    this.getPinCodeDetailsRequest = getPinCodeDetailsRequest;
    this.requestInfo = requestInfo;
    this.logTarget = logTarget;
    this.pinCode = pinCode;
  }

  @Override
  public void onFailure(Call call, Throwable t) {
    String str;
    if (t instanceof SocketTimeoutException) {
      str = AppConstants.buildLogLine("Timeout", this.requestTag, "cm/GetPincodeDetails", new Gson().toJson(this.getPinCodeDetailsRequest), this.requestInfo, "", "", "");
      AppUtils.logIfEnabled(str, this.logTarget);
    }
    LoaderManager.getInstance(CreateAbhaActivity.getActivityContext(activity)).hide();
  }

  @Override
  public void onResponse(Call call, Response response) {
    String formatNow = DateUtils.formatNow("HH:mm:ss");
    // The loader is hidden first, so every later exit leaves it hidden, including the early
    // returns and the catch.
    LoaderManager.getInstance(CreateAbhaActivity.getActivityContext(activity)).hide();
    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", this.requestTag, "cm/GetPincodeDetails", new Gson().toJson(this.getPinCodeDetailsRequest), this.requestInfo, String.valueOf(response.code()), (String) response.body(), formatNow), this.logTarget);
    if (response.isSuccessful() && response.body() != null) {
      ErrorModel errorModel = new ErrorModel();
      errorModel = (ErrorModel) new Gson().fromJson((String) response.body(), ErrorModel.class);
      // A positive error code shows the server message and stops. Zero or negative codes go on to
      // parse the data.
      if (errorModel.getErrorCode() > 0) {
        ToastHelper.getInstance().show((Activity) CreateAbhaActivity.getActivityContext(activity), errorModel.getErrorMessage());
        return;
      }
      try {
        // Null response data ends the callback without any UI change.
        if (errorModel.getResponseData() != null) {
          JSONArray jSONArray = new JSONArray(errorModel.getResponseData());
          // An empty result falls back to manual selection: states are requested and the container
          // is shown.
          if (jSONArray.length() <= 0) {
            activity.requestStates();
            activity.containerLayout.setVisibility(View.VISIBLE);
            return;
          }
          // Only the first entry is used. A missing key leaves the earlier value on the activity
          // in place.
          JSONObject jSONObject = jSONArray.getJSONObject(0);
          if (jSONObject.has("StateName")) {
            activity.setStateName(jSONObject.getString("StateName"));
          }
          if (jSONObject.has("DistrictName")) {
            activity.setDistrictName(jSONObject.getString("DistrictName"));
          }
          if (jSONObject.has("StateCode")) {
            activity.setStateCode(jSONObject.getString("StateCode"));
          }
          if (jSONObject.has("DistrictCode")) {
            activity.setDistrictCode(jSONObject.getString("DistrictCode"));
          }
          // Both codes must be "0" to require manual selection; one zero code alone counts as
          // resolved. "0" is also the placeholder code used in the district list.
          if (activity.getStateCode().equalsIgnoreCase("0") && activity.getDistrictCode().equalsIgnoreCase("0")) {
            activity.setStateDistrictRequired(true);
            activity.requestStates();
            View containerLayout = activity.containerLayout;
            if (containerLayout != null) {
              containerLayout.setVisibility(View.VISIBLE);
            }
          } else if (activity.containerLayout != null) {
            activity.setPinCode(this.pinCode);
            activity.setStateDistrictRequired(false);
            activity.containerLayout.setVisibility(View.GONE);
          }
        }
      } catch (Exception e) {
        // JSON errors are logged and the UI is left as it was.
        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
      }
    }
  }
}

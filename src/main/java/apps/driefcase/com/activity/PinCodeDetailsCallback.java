/*
 * Handles the reply to a pin-code lookup for the address-list activity, filling in state and
 * district or falling back to manual selection. Both outcomes are logged with the request
 * serialised to JSON, and the loading indicator is dismissed. A successful body is read as an
 * ErrorModel whose response data holds a JSON array, and the first element's state and district
 * names and codes are written into the activity. When both codes are then zero, pin-code entry
 * becomes optional and cached states are loaded. Otherwise pin-code validation starts and the
 * state and district layouts are hidden.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.view.View;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.GetPinCodeDetailsRequest;

import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.DateUtils;
import unnamed.LoaderManager;
import unnamed.ToastHelper;
import com.google.gson.Gson;

class PinCodeDetailsCallback implements Callback<String> {
    final AbhaAddressListActivity activity;
    final String transactionId;
    final GetPinCodeDetailsRequest request;
    final String userIdentifier;
    final String logStreamName;

    PinCodeDetailsCallback(AbhaAddressListActivity activity, String transactionId, GetPinCodeDetailsRequest request, String userIdentifier, String logStreamName) {
        this.activity = activity;
        this.transactionId = transactionId;
        this.request = request;
        this.userIdentifier = userIdentifier;
        this.logStreamName = logStreamName;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // Only timeouts are logged; other failures just dismiss the loader and stop the
        // countdowns.
        if (t instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", transactionId, "cm/GetPincodeDetails", new Gson().toJson(request), userIdentifier, "", "", ""), logStreamName);
        }
        LoaderManager.getInstance().dismiss();
        AbhaAddressListActivity.stopCountdownsFor(activity);
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        String logTime = DateUtils.formatNow("HH:mm:ss");
        LoaderManager.getInstance().dismiss();
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", transactionId, "cm/GetPincodeDetails", new Gson().toJson(request), userIdentifier, String.valueOf(response.code()), response.body(), logTime), logStreamName);
        try {
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    ErrorModel errorModel = new Gson().fromJson(response.body(), ErrorModel.class);
                    // A positive error code shows the server's message and leaves the countdowns
                    // running.
                    if (errorModel.getErrorCode() > 0)
                        ToastHelper.getInstance().show((Activity) AbhaAddressListActivity.getContext(activity), errorModel.getErrorMessage());
                    else {
                        try {
                            if (errorModel.getResponseData() != null) {
                                // The response data is expected to be a JSON array string; any
                                // other value throws, and the catch below stops the countdowns.
                                JSONArray jsonArray = new JSONArray(errorModel.getResponseData());
                                if (jsonArray.length() > 0) {
                                    JSONObject responseObj = jsonArray.getJSONObject(0);

                                    // Each field is optional. A missing field leaves the
                                    // activity's earlier value in place, so the zero check below
                                    // may see codes from a previous lookup.
                                    if (responseObj.has("StateName"))
                                        AbhaAddressListActivity.setStateName(activity, responseObj.getString("StateName"));

                                    if (responseObj.has("DistrictName"))
                                        AbhaAddressListActivity.setDistrictName(activity, responseObj.getString("DistrictName"));

                                    if (responseObj.has("StateCode"))
                                        AbhaAddressListActivity.setStateCode(activity, Integer.parseInt(responseObj.getString("StateCode")));

                                    if (responseObj.has("DistrictCode"))
                                        AbhaAddressListActivity.setDistrictCode(activity, Integer.parseInt(responseObj.getString("DistrictCode")));

                                    // Unknown pin code: let the user pick state and district manually
                                    if (AbhaAddressListActivity.getStateCode(activity) == 0 && AbhaAddressListActivity.getDistrictCode(activity) == 0) {
                                        AbhaAddressListActivity.setPinCodeOptional(activity, true);
                                        ToastHelper.getInstance().show((Activity) AbhaAddressListActivity.getContext(activity), AbhaAddressListActivity.getContext(activity).getString(R.string.Please_enter_valid_6_digit_pin_code_or_select_state_district));
                                        AbhaAddressListActivity.loadCachedStatesFor(activity);
                                    } else {
                                        // One non-zero code, state or district, is enough to reach
                                        // this branch, which validates the pin code the activity
                                        // holds and hides manual selection.
                                        AbhaAddressListActivity.triggerPinCodeValidation(activity, AbhaAddressListActivity.getPinCode(activity));
                                        AbhaAddressListActivity.setPinCodeOptional(activity, false);
                                        AbhaAddressListActivity.getStateLayout(activity).setVisibility(View.GONE);
                                        AbhaAddressListActivity.getDistrictLayout(activity).setVisibility(View.GONE);
                                    }
                                } else {
                                    // An empty array is handled like an unknown pin code, except
                                    // that pin-code entry is not made optional here.
                                    ToastHelper.getInstance().show((Activity) AbhaAddressListActivity.getContext(activity), AbhaAddressListActivity.getContext(activity).getString(R.string.Please_enter_valid_6_digit_pin_code_or_select_state_district));
                                    AbhaAddressListActivity.loadCachedStatesFor(activity);
                                }
                            } else AbhaAddressListActivity.stopCountdownsFor(activity);
                        } catch (Exception ex) {
                            AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
                            AbhaAddressListActivity.stopCountdownsFor(activity);
                        }
                    }
                } else AbhaAddressListActivity.stopCountdownsFor(activity);
            } else AbhaAddressListActivity.stopCountdownsFor(activity);
        } catch (Exception e) {
            // Errors outside the inner try only print a stack trace and leave the countdowns
            // running; one example is a body that Gson cannot read as an ErrorModel.
            e.printStackTrace();
        }
    }
}

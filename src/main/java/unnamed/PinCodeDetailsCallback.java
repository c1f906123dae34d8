/*
 * Handles the reply to a pin-code details request. Every reply is logged through
 * AppUtils.logIfEnabled. On a successful non-empty body, a timestamped copy is saved to a file
 * named from the pin code, and the body goes to the dashboard's handler. On failure, a log line is
 * written only for socket timeouts, and then the loader is hidden.
 */
package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.GetPinCodeDetailsRequest;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PinCodeDetailsCallback implements Callback {

    final DashboardFragment dashboard;
    final GetPinCodeDetailsRequest request;
    final String requestKey;
    final String logTag;
    final String pinCode;

    PinCodeDetailsCallback(DashboardFragment dashboard, GetPinCodeDetailsRequest request,
                           String pinCode, String requestKey, String logTag) {
        this.dashboard = dashboard;
        this.request = request;
        this.requestKey = requestKey;
        this.logTag = logTag;
        this.pinCode = pinCode;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Other failures are not logged, but the loader is hidden in every case.
        if (t instanceof SocketTimeoutException) {
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout",
                    DriefCaseApplication.mobileNumber,
                    "dashboard/cm/GetPincodeDetails",
                    new Gson().toJson(request), requestKey, "", "", ""), logTag);
        }
        LoaderManager.getInstance().hide();
    }

    @Override
    public void onResponse(Call call, Response response) {
        String now = DateUtils.formatNow("HH:mm:ss");
        // Every reply, successful or not, is logged with its status code, its body and the current
        // time.
        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success",
                DriefCaseApplication.mobileNumber,
                "dashboard/cm/GetPincodeDetails",
                new Gson().toJson(request), requestKey,
                String.valueOf(response.code()), (String) response.body(), now), logTag);
        try {
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    // The timestamp is prepended directly to the body with no separator, so the
                    // file text starts with the date and time followed at once by the body.
                    String stamped = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
                    DashboardFragment.saveResponseToFile(dashboard, stamped + (String) response.body(),
                            AppConstants.userProfileFilePrefix + pinCode + ".txt");
                    // The handler receives the body without the timestamp, with false as its last
                    // argument.
                    DashboardFragment.handlePinCodeDetailsResponse(dashboard, (String) response.body(), pinCode, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

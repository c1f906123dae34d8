/*
 * Handles the reply to a pin-code lookup started by LocationDataImpl. It logs the exchange to the
 * stream chosen at request time and dismisses the loader in every case. A successful, non-null
 * body is cached in the per-pin file with a timestamp prefix and then parsed by the owner, which
 * goes on to load states.
 */
package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.model.GetPinCodeDetailsRequest;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PincodeCallback implements Callback {
    final LocationDataImpl owner;
    final String mobileNumber;
    final GetPinCodeDetailsRequest request;
    final String startTime;
    final String logStreamName;
    final String pincode;

    PincodeCallback(LocationDataImpl locationDataImpl, String mobileNo, GetPinCodeDetailsRequest bean, String timeStart, String logStreamNameParam, String mPincode) {
        mobileNumber = mobileNo;
        request = bean;
        startTime = timeStart;
        logStreamName = logStreamNameParam;
        pincode = mPincode;
        owner = locationDataImpl;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Only timeouts are logged, with an empty response code, body and end time. Other failures
        // just hide the loader.
        if (t instanceof SocketTimeoutException) {
            String timeOutLog = AppConstants.buildLogLine("Timeout", mobileNumber, "cm/GetPincodeDetails", new Gson().toJson(request), startTime, "", "", "");
            AppUtils.logIfEnabled(timeOutLog, logStreamName);
        }
        LoaderManager.getInstance().dismiss();
    }

    @Override
    public void onResponse(Call call, Response response) {
        String endTime = DateUtils.formatNow("HH:mm:ss");
        LoaderManager.getInstance().dismiss();
        // Built for every reply, including unsuccessful ones, before the status is checked.
        String logLine = AppConstants.buildLogLine("Success", mobileNumber, "cm/GetPincodeDetails", new Gson().toJson(request), startTime, String.valueOf(response.code()), (String) response.body(), endTime);
        AppUtils.logIfEnabled(logLine, logStreamName);

        try {
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    //save into cache
                    String strDateMain = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
                    owner.writeCache(strDateMain + ((String) response.body()), AppConstants.userProfileFilePrefix + pincode + ".txt");
                    // false keeps a body that fails to parse from starting another remote lookup.
                    owner.applyPincodeResponse((String) response.body(), pincode, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

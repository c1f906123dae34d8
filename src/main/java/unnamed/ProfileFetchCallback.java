/*
 * Fetches a health profile for one health ID and, when the profile arrives, opens
 * QRScannerActivity with its fields as intent extras. The body is first read as an ErrorModel. A
 * positive error code shows the error message as a toast. Otherwise the responseData string is
 * parsed again as a V3PhrProfileResponse. healthId and xAuthToken come from the caller and are
 * passed through unchanged in the intent.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Intent;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.QRScannerActivity;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.V3PhrProfileResponse;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ProfileFetchCallback implements Callback {

    final DashboardFragment dashboard;
    final String healthId;
    final String xAuthToken;

    ProfileFetchCallback(DashboardFragment dashboard, String healthId, String xAuthToken) {
        this.dashboard = dashboard;
        this.healthId = healthId;
        this.xAuthToken = xAuthToken;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Only a socket timeout produces a message. Any other failure is silent, and this callback
        // never touches the loader.
        if (t instanceof SocketTimeoutException) {
            ToastHelper.getInstance().showToast(
                    (Activity) DashboardFragment.getHostActivity(dashboard),
                    DashboardFragment.getHostActivity(dashboard).getResources().getString(R.string.reading_time_out_error));
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        String now = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logMessage("DashBoardFragment", "getABDMUserProfile Reps: response.code(): " + response.code());
        AppUtils.logMessage("DashBoardFragment", "getABDMUserProfile Reps: response.body(): " + (String) response.body());
        // Non-2xx replies are only logged above.
        if (response.isSuccessful()) {
            try {
                ErrorModel errorResponse = new ErrorModel();
                errorResponse = new Gson().fromJson((String) response.body(), ErrorModel.class);
                // An error code of 0 or below counts as success.
                if (errorResponse.getErrorCode() > 0) {
                    ToastHelper.getInstance().showToast(
                            (Activity) DashboardFragment.getHostActivity(dashboard),
                            errorResponse.getErrorMessage());
                    return;
                }
                final V3PhrProfileResponse result = new V3PhrProfileResponse();
                // responseData holds the profile as a nested JSON string, so it needs a second
                // Gson parse. A null responseData makes fromJson return null, and the profile
                // branch is skipped.
                final V3PhrProfileResponse profileResponse = new Gson()
                        .fromJson(errorResponse.getResponseData(), V3PhrProfileResponse.class);
                if (profileResponse != null) {
                    try {
                        // The extras keys must match the ones QRScannerActivity reads. memberId
                        // comes from the application rather than from the profile.
                        Intent intent = new Intent(DashboardFragment.getHostActivity(dashboard), QRScannerActivity.class);
                        intent.putExtra("name", profileResponse.getName());
                        intent.putExtra("healthId", healthId);
                        intent.putExtra("healthIdNumber", profileResponse.getABHANumber());
                        intent.putExtra("districtCode", profileResponse.getDistrictCode());
                        intent.putExtra("stateCode", profileResponse.getStateCode());
                        intent.putExtra("pincode", profileResponse.getPincode());
                        intent.putExtra("birthYear", profileResponse.getYearOfBirth());
                        intent.putExtra("birthMonth", profileResponse.getMonthOfBirth());
                        intent.putExtra("birthDay", profileResponse.getDayOfBirth());
                        intent.putExtra("mobileNumber", profileResponse.getMobile());
                        intent.putExtra("firstName", profileResponse.getFirstName());
                        intent.putExtra("lastName", profileResponse.getLastName());
                        intent.putExtra("memberId", DriefCaseApplication.getAppUserId());
                        intent.putExtra("ShareProfile", true);
                        intent.putExtra("scanQRCodeRequestFromDashboard", false);
                        intent.putExtra("xAuthToken", xAuthToken);
                        // startActivity on a fragment throws if the fragment is no longer
                        // attached. That case lands in the catch below and is only logged.
                        dashboard.startActivity(intent);
                    } catch (Exception e) {
                        try {
                            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                        } catch (Exception ex) {
                            AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                        }
                    }
                }
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
        }
    }
}

/*
 * Opens QRScannerActivity with ABDM PHR profile fields as intent extras. The body is parsed in two
 * layers. In the ErrorModel envelope, an errorCode above zero shows the server's errorMessage as a
 * toast, and its ResponseData string holds the V3PhrProfileResponse JSON. The healthId and
 * xAuthToken given at construction are forwarded unchanged as extras, with the current app user id
 * as memberId. Parsing failures show the generic response-error toast.
 */
package apps.driefcase.com.activity;

import android.content.Intent;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.V3PhrProfileResponse;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.ToastHelper;

class UserProfileCallback implements Callback {
    final AppNavigationActivity activity;
    final String healthId;
    /**
     * Never sent by this class; it is only passed on to the next screen as the "xAuthToken" extra.
     */
    final String xAuthToken;

    UserProfileCallback(AppNavigationActivity activity, String healthId, String xAuthToken) {
        this.activity = activity;
        this.healthId = healthId;
        this.xAuthToken = xAuthToken;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Only timeouts produce a toast; every other throwable returns without a message.
        if (t instanceof SocketTimeoutException) {
            ToastHelper.getInstance().showToast(activity, activity.getResources().getString(R.string.reading_time_out_error));
            return;
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        String responseTime = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logMessage("DashBoardFragment", "getABDMUserProfile Reps: response.code(): " + response.code());
        AppUtils.logMessage("DashBoardFragment", "getABDMUserProfile Reps: response.body(): " + (String) response.body());
        // A non-2xx reply is logged above and then ignored without a toast.
        if (!response.isSuccessful()) return;
        try {
            // A null or empty body makes fromJson return null, so getErrorCode throws and the
            // outer catch shows the generic toast.
            ErrorModel abdmProfileResponse = new Gson().fromJson((String) response.body(), ErrorModel.class);
            // An errorCode of 0 or below is treated as success.
            if (abdmProfileResponse.getErrorCode() > 0) {
                ToastHelper.getInstance().showToast(activity, abdmProfileResponse.getErrorMessage());
            } else {
                V3PhrProfileResponse v3PhrProfileResponse = new V3PhrProfileResponse();
                try {
                    // A failure to parse the nested ResponseData lands in the middle catch below,
                    // which shows the same generic toast.
                    v3PhrProfileResponse = new Gson().fromJson(abdmProfileResponse.getResponseData(), V3PhrProfileResponse.class);

                    // A null profile, such as from empty ResponseData, returns with neither a
                    // toast nor navigation.
                    if(v3PhrProfileResponse ==null) return;
                    try {
                        // Failures while building the intent or starting the activity are only
                        // logged, unlike parse failures, which also show a toast.
                        Intent intent = new Intent(activity, QRScannerActivity.class);

                        intent.putExtra("name", v3PhrProfileResponse.getName());
                        intent.putExtra("healthId", healthId);
                        intent.putExtra("healthIdNumber", v3PhrProfileResponse.getABHANumber());
                        intent.putExtra("districtCode", v3PhrProfileResponse.getDistrictCode());
                        intent.putExtra("stateCode", v3PhrProfileResponse.getStateCode());
                        intent.putExtra("pincode", v3PhrProfileResponse.getPincode());
                        intent.putExtra("birthYear", v3PhrProfileResponse.getYearOfBirth());
                        intent.putExtra("birthMonth", v3PhrProfileResponse.getMonthOfBirth());
                        intent.putExtra("birthDay", v3PhrProfileResponse.getDayOfBirth());
                        intent.putExtra("mobileNumber", v3PhrProfileResponse.getMobile());
                        intent.putExtra("firstName", v3PhrProfileResponse.getFirstName());
                        intent.putExtra("lastName", v3PhrProfileResponse.getLastName());
                        intent.putExtra("memberId", DriefCaseApplication.getAppUserId());
                        // Both boolean flags have the same fixed values on every launch from this
                        // callback.
                        intent.putExtra("ShareProfile", true);
                        intent.putExtra("scanQRCodeRequestFromDashboard", false);
                        intent.putExtra("xAuthToken", xAuthToken);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    }

                } catch (Exception e) {
                    // If logging or the toast throws, the nested catch tries once more; an
                    // exception there propagates to the outer catch, which tries a third time.
                    try {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                        ToastHelper.getInstance().showToast(activity, activity.getString(R.string.something_went_wrong_in_response));
                    } catch (Exception exception) {
                        AppUtils.logMessage("Exception", "Exception: " + exception.getMessage());
                        ToastHelper.getInstance().showToast(activity, activity.getString(R.string.something_went_wrong_in_response));
                    }
                }
            }
        } catch (Exception e) {
            // Catches envelope parse failures and anything that escapes the inner handlers.
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            ToastHelper.getInstance().showToast(activity, activity.getString(R.string.something_went_wrong_in_response));
        }
    }
}

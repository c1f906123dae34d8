/*
 * Handles the reply to PlayMediaFileActivity's AWS token request. A successful body is parsed as
 * JSON, and its Cognito identity, region, S3 endpoint, bucket and token go into shared application
 * state. Only then does it start PresignedUrlTask, which reads those values. Errors flagged in the
 * body, parse failures and network failures each end in a toast.
 */
package apps.driefcase.com.activity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.responsemodels.GetAWSTokenResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppUtils;
import com.google.gson.Gson;
import unnamed.ToastHelper;

class TokenCallback implements Callback {

    /**
     * Activity that shows the toasts and owns the PresignedUrlTask this callback starts.
     */
    final PlayMediaFileActivity activity;

    TokenCallback(PlayMediaFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // An unsuccessful HTTP status or an empty body is ignored with no message.
        if (response.isSuccessful() && response.body() != null) {
            try {
                GetAWSTokenResponseModel responseModel = new GetAWSTokenResponseModel();

                // The body is cast to String, so the call has to deliver raw JSON text; any other
                // body type throws and lands in the catch below.
                responseModel = new Gson().fromJson((String) response.body(), GetAWSTokenResponseModel.class);

                if (responseModel.isError()) {
                    ToastHelper.getInstance().showToast(activity, responseModel.getMessage());
                } else {
                    // With neither an error flag nor a Result, nothing happens.
                    if (responseModel.Result != null) {

                        DriefCaseApplication.setIdentityId(responseModel.Result.CognitoIdentityId);

                        DriefCaseApplication.lastPassId = responseModel.Result.AwsCognitoRegion;

                        DriefCaseApplication.lastPassSerial = responseModel.Result.AwsS3Endpoint;

                        AppConstants.dataDirName = responseModel.Result.AwsBucket;

                        DriefCaseApplication.setAuthToken(responseModel.Result.CognitoToken);

                        // Started last, so the task sees the bucket and endpoint assigned just
                        // above.
                        activity.new PresignedUrlTask().execute("");

                    }
                }
            } catch (Exception e) {
                AppUtils.logError(getClass().getSimpleName(), "Msg==", e);
                ToastHelper.getInstance().showToast(activity, "Unable to load the video. Please try again.");
            }
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Transport failures show the network error text.
        ToastHelper.getInstance().showToast(activity, activity.getString(R.string.alert_network_error));
    }
}

/*
 * Handles the reply to the token request made by TaskScreen.refreshAwsToken. A successful parse
 * stores the returned identity, region, endpoint, bucket name and token in application-wide state,
 * then calls screen.startDownload, which relies on those values. A transport failure clears the
 * toast showing flag, closes the spinner and shows a network error.
 */
package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.responsemodels.GetAWSTokenResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class TokenCallback implements Callback {
    final TaskScreen screen;

    TokenCallback(TaskScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        AppUtils.logError(getClass().getSimpleName(), "Msg==", t);
        ToastHelper.getInstance().setShowing(false);
        screen.progressDialog.dismiss();
        ToastHelper.getInstance().show(screen.activity, screen.activity.getString(R.string.alert_network_error));
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Only a successful status with a body is parsed; the body is a String because the request
        // was enqueued as a Call<String>.
        if (response.isSuccessful() && response.body() != null) {
            try {
                GetAWSTokenResponseModel tokenResponse = new GetAWSTokenResponseModel();
                tokenResponse = new Gson().fromJson((String) response.body(), GetAWSTokenResponseModel.class);

                // An error flag shows the server's message and returns before any stored value
                // changes.
                if (tokenResponse.isError()) {
                    AppUtils.logMessage("DownloadDoc error", "Error!!!!");
                    ToastHelper.getInstance().show(screen.activity, tokenResponse.getMessage());
                    return;
                }

                GetAWSTokenResponseModel.CheckAccessResponseModelWrapper resp = tokenResponse.Result;
                if (resp != null) {
                    // Every value is stored before startDownload runs, so the download request
                    // that follows uses the new token data.
                    DriefCaseApplication.setIdentityId(resp.CognitoIdentityId);
                    DriefCaseApplication.lastPassId = tokenResponse.Result.AwsCognitoRegion;
                    DriefCaseApplication.lastPassSerial = tokenResponse.Result.AwsS3Endpoint;
                    AppConstants.dataDirName = tokenResponse.Result.AwsBucket;
                    DriefCaseApplication.setAuthToken(resp.CognitoToken);
                    screen.startDownload();
                }
            } catch (Exception e) {
                // Parse or cast failures are only logged, and the download is not started.
                AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
            }
        }
    }
}

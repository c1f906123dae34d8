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
        if (response.isSuccessful() && response.body() != null) {
            try {
                GetAWSTokenResponseModel response1 = new GetAWSTokenResponseModel();
                response1 = (GetAWSTokenResponseModel) new Gson().fromJson((String) response.body(), GetAWSTokenResponseModel.class);

                if (response1.isError()) {
                    AppUtils.logMessage("DownloadDoc error", "Error!!!!");
                    ToastHelper.getInstance().show(screen.activity, response1.getMessage());
                    return;
                }

                GetAWSTokenResponseModel.CheckAccessResponseModelWrapper resp = response1.Result;
                if (resp != null) {
                    DriefCaseApplication.setIdentityId(resp.CognitoIdentityId);
                    DriefCaseApplication.lastPassId = response1.Result.AwsCognitoRegion;
                    DriefCaseApplication.lastPassSerial = response1.Result.AwsS3Endpoint;
                    AppConstants.dataDirName = response1.Result.AwsBucket;
                    DriefCaseApplication.setAuthToken(resp.CognitoToken);
                    screen.startDownload();
                }
            } catch (Exception e) {
                AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
            }
        }
    }
}

package unnamed;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.responsemodels.GetAWSTokenResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the token response. A failure or an unsuccessful response ends the download chain
 * without any message.
 */
class AwsTokenCallback implements Callback {
    final VaccinePdfDownloader outer;

    AwsTokenCallback(VaccinePdfDownloader outer) {
        this.outer = outer;
    }

    public void onFailure(Call call, Throwable t) {

    }

    public void onResponse(Call call, Response response) {
        if (response.isSuccessful() && response.body() != null) {
            try {
                GetAWSTokenResponseModel result = new GetAWSTokenResponseModel();
                result = (GetAWSTokenResponseModel) new ar0().l((String) response.body(), GetAWSTokenResponseModel.class);
                if (result.isError()) {
                    ToastHelper.getInstance().show(outer.activity, result.getMessage());
                } else {
                    // All values are stored before startDocumentDownload, because the download
                    // service later reads the bucket name from AppConstants.dataDirName. A null
                    // Result stops the chain with no message.
                    if (result.Result != null) {
                        DriefCaseApplication.setIdentityId(result.Result.CognitoIdentityId);
                        DriefCaseApplication.awsCognitoRegion = result.Result.AwsCognitoRegion;
                        DriefCaseApplication.awsS3Endpoint = result.Result.AwsS3Endpoint;
                        AppConstants.dataDirName = result.Result.AwsBucket;
                        DriefCaseApplication.setAuthToken(result.Result.CognitoToken);
                        outer.startDocumentDownload();
                    }
                }
            } catch (Exception e) {
                AppLog.error(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
            }
        }
    }
}

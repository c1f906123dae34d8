package unnamed;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.responsemodels.GetAWSTokenResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for the AWS token request. It stores the Cognito and S3 settings globally, then starts
 * the pending document download.
 */
class AwsTokenCallback implements Callback {
    final DocumentListFragment fragment;

    AwsTokenCallback(DocumentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // retrofit2.Callback
    public void onFailure(Call call, Throwable t) {
    }

    @Override
    public void onResponse(Call call, Response response) {
        if ((response.isSuccessful()) && response.body() != null) {
            try {
                new GetAWSTokenResponseModel();
                GetAWSTokenResponseModel getAWSTokenResponseModel = (GetAWSTokenResponseModel) new JsonModelParser().parse((String) response.body(), GetAWSTokenResponseModel.class);
                if (getAWSTokenResponseModel.isError()) {
                    ToastHelper.getInstance().showMessage(fragment.getActivity(), getAWSTokenResponseModel.getMessage());
                } else if (getAWSTokenResponseModel.Result != null) {
                    // All settings are written before downloadDocument is called, so that call
                    // sees the new values. A null Result skips both the settings and the download.
                    DriefCaseApplication.setCognitoIdentityId(getAWSTokenResponseModel.Result.CognitoIdentityId);
                    DriefCaseApplication.awsCognitoRegion = getAWSTokenResponseModel.Result.AwsCognitoRegion;
                    DriefCaseApplication.awsS3Endpoint = getAWSTokenResponseModel.Result.AwsS3Endpoint;
                    // The bucket name goes into AppConstants.dataDirName, not into
                    // DriefCaseApplication.
                    AppConstants.dataDirName = getAWSTokenResponseModel.Result.AwsBucket;
                    DriefCaseApplication.setCognitoToken(getAWSTokenResponseModel.Result.CognitoToken);
                    fragment.downloadDocument(DocumentListFragment.getSelectedDocId(fragment));
                }
            } catch (Exception e) {
                // Parse errors are only logged, and no download starts.
                AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
            }
        }
    }
}

package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.responsemodels.GetAWSTokenResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stores the returned AWS credentials in app-wide statics, then starts the download of the
 * fragment's selected document.
 */
class AwsTokenCallback implements Callback {
    final ConsentDocListFragment fragment;

    @Override
    public void onResponse(Call call, Response response) {
        // An unsuccessful or empty response ends silently, as onFailure does.
        if (!response.isSuccessful() || response.body() == null) {
            return;
        }

        try {
            GetAWSTokenResponseModel awsResponse = new GetAWSTokenResponseModel();
            awsResponse = (GetAWSTokenResponseModel) new Gson().fromJson((String) response.body(), GetAWSTokenResponseModel.class);
            if (awsResponse.isError()) {
                ToastHelper.getInstance().show(fragment.getActivity(), awsResponse.getMessage());
                return;
            }
            GetAWSTokenResponseModel.CheckAccessResponseModelWrapper result = awsResponse.Result;
            // A null Result ends the flow with no message.
            if (result != null) {
                DriefCaseApplication.setCognitoIdentityId(result.CognitoIdentityId);
                DriefCaseApplication.lastPassId = result.AwsCognitoRegion;
                DriefCaseApplication.lastPassSerial = result.AwsS3Endpoint;
                AppConstants.dataDirName = result.AwsBucket;
                DriefCaseApplication.setCognitoToken(result.CognitoToken);
                // Runs only after every credential above has been stored.
                fragment.sendDownloadRequest(fragment.selectedDocumentId);
            }
        } catch (Exception e) {
            AppUtils.logError(this.getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
        }

    }

    @Override
    public void onFailure(Call call, Throwable t) {
    }

    AwsTokenCallback(ConsentDocListFragment fragment) {
        super();
        this.fragment = fragment;
    }
}

package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.responsemodels.GetAWSTokenResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the token reply for a pending download. On success it stores the returned identity
 * values and then asks for the selected document again.
 */
class AwsTokenCallback implements Callback {
    final SearchResultFragment fragment;

    AwsTokenCallback(SearchResultFragment searchResultFragment) {
        this.fragment = searchResultFragment;
    }

    /**
     * Network failures are ignored. No message is shown and no retry happens.
     */
    @Override
    public void onFailure(Call call, Throwable t) {
    }

    @Override
    public void onResponse(Call call, Response response) {
        GetAWSTokenResponseModel checkAccessResponseModel;
        if (response.isSuccessful() && response.body() != null) {
            try {
                new GetAWSTokenResponseModel();
                checkAccessResponseModel = ((GetAWSTokenResponseModel) new Gson().fromJson((String)response.body(), GetAWSTokenResponseModel.class));
                if (checkAccessResponseModel.isError()) {
                    ToastHelper.getInstance().show(this.fragment.getActivity(), checkAccessResponseModel.getMessage());
                    return;
                } else if (checkAccessResponseModel.Result != null) {
                    DriefCaseApplication.setIdentityId(checkAccessResponseModel.Result.CognitoIdentityId);
                    DriefCaseApplication.lastPassId = checkAccessResponseModel.Result.AwsCognitoRegion;
                    DriefCaseApplication.lastPassSerial = checkAccessResponseModel.Result.AwsS3Endpoint;
                    DriefCaseApplication.setAuthToken(checkAccessResponseModel.Result.CognitoToken);
                    this.fragment.requestDocumentDownload(this.fragment.selectedDocumentId);
                    return;
                } else {
                    return;
                }
            } catch (Exception e) {
                AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                return;
            }
        }
    }
}

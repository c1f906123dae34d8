package unnamed;

import android.app.Activity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.responsemodels.GetAWSTokenResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the AWS token response: stores the identity, token, region, endpoint and bucket in app
 * state, then starts uploadAllFiles on the fragment.
 */
class AwsTokenCallback implements Callback {
    final UploadDocumentFragment fragment;

    AwsTokenCallback(UploadDocumentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Call call, Throwable throwable) {

    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
            if (response.body() != null) {
                try {

                    GetAWSTokenResponseModel resp = new GetAWSTokenResponseModel();
                    resp = (GetAWSTokenResponseModel) new JsonConverter().fromJson((String) response.body(), GetAWSTokenResponseModel.class);
                    if (!resp.isError()) {
                        if (resp.Result != null) {
                            DriefCaseApplication.setIdentityId(resp.Result.CognitoIdentityId);
                            DriefCaseApplication.setAuthToken(resp.Result.CognitoToken);
                            DriefCaseApplication.lastPassId = resp.Result.AwsCognitoRegion;
                            DriefCaseApplication.lastPassSerial = resp.Result.AwsS3Endpoint;
                            AppConstants.dataDirName = resp.Result.AwsBucket;

                            // Uploading starts only when getLastPassSerial is non-null after the
                            // fields above are stored. Otherwise the token is fetched again.
                            if (DriefCaseApplication.getLastPassSerial() != null) {
                                fragment.uploadAllFiles();
                            } else {
                                // Requests the token again, up to three attempts
                                if(UploadDocumentFragment.getRetryCount(fragment) < 3) {
                                    UploadDocumentFragment.setRetryCount(fragment, UploadDocumentFragment.getRetryCount(fragment) + 1);
                                    fragment.requestUploadToken();
                                }
                                else {
                                    UploadDocumentFragment.setRetryCount(fragment, 1);
                                    ToastHelper.getInstance().showMessage((Activity) fragment.context, fragment.context.getString(R.string.unable_to_upload_document_please_try_later));
                                }
                            }
                        }
                    } else {
                        // Shows the server's message when the response reports an error.
                        ToastHelper.getInstance().showMessage(fragment.getActivity(), resp.getMessage());
                    }

                } catch (Exception e) {
                    AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                }
            }
        }
    }
}

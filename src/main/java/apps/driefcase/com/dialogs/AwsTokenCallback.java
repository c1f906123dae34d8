/*
 * Handles the asynchronous reply to the token request that ShareFileDialog.requestAwsToken sends.
 * If the reply parses and is not an error, it copies the result's fields into application-wide
 * state and then calls the dialog's downloadDocuments, which starts the document download request.
 * If the transport fails, it hides both progress indicators and shows a network error alert.
 */
package apps.driefcase.com.dialogs;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.responsemodels.GetAWSTokenResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AlertHelper;
import unnamed.AppConstants;
import unnamed.AppUtils;
import com.google.gson.Gson;
import unnamed.Logger;

class AwsTokenCallback implements Callback {
    /**
     * The dialog that enqueued the request; its activity hosts the alerts, and its progress dialog
     * is dismissed on failure.
     */
    final ShareFileDialog fileDialog;

    AwsTokenCallback(ShareFileDialog arg) {
        super();
        this.fileDialog = arg;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        Logger.logError(getClass().getSimpleName(), "Msg==", t);
        AlertHelper.getInstance().setProgressVisible(false);
        ShareFileDialog.getProgressDialog(this.fileDialog).dismiss();
        AlertHelper.getInstance().showAlert(ShareFileDialog.getActivity(this.fileDialog), ShareFileDialog.getActivity(this.fileDialog).getString(R.string.alert_network_error));
    }

    @Override
    public void onResponse(Call call, Response response) {
        // A non-successful response or a null body is ignored, with no alert and no change to
        // progress.
        if (response.isSuccessful() && response.body() != null) {
            try {
                GetAWSTokenResponseModel getAWSTokenResponse = new GetAWSTokenResponseModel();
                // The body is a raw JSON string; a failed cast or parse throws into the catch
                // below, which only logs it.
                getAWSTokenResponse = new Gson().fromJson((String) response.body(), GetAWSTokenResponseModel.class);

                if (getAWSTokenResponse.isError()) {
                    // Show error.
                    Logger.log("DownloadDoc error", "Error!!!!");
                    AlertHelper.getInstance().showAlert(ShareFileDialog.getActivity(this.fileDialog), getAWSTokenResponse.getMessage());
                    return;
                }
                // With a null Result nothing is stored and no download starts.
                if (getAWSTokenResponse.Result != null) {
                    DriefCaseApplication.setIdentityId(getAWSTokenResponse.Result.CognitoIdentityId);
                    DriefCaseApplication.lastPassId = getAWSTokenResponse.Result.AwsCognitoRegion;
                    DriefCaseApplication.lastPassSerial = getAWSTokenResponse.Result.AwsS3Endpoint;
                    AppConstants.dataDirName = getAWSTokenResponse.Result.AwsBucket;
                    DriefCaseApplication.setAuthToken(getAWSTokenResponse.Result.CognitoToken);
                    this.fileDialog.downloadDocuments();
                }
            } catch (Exception ex) {
                Logger.logError(getClass().getSimpleName(), "Msg==", ex.fillInStackTrace());
            }
        }

    }

}

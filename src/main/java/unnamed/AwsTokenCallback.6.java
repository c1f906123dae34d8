package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.responsemodels.GetAWSTokenResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * On success, stores identity and storage settings in global state, then downloads
 * adapter.pendingDocumentId.
 */
class AwsTokenCallback implements Callback
{
final MemberDocumentAdapter adapter;

AwsTokenCallback(MemberDocumentAdapter adapter)
{
	this.adapter = adapter;
}

/**
 * Nothing to undo here, because fetchAwsToken shows no loader.
 */
public void onFailure(Call call, Throwable th)
{
}

public void onResponse(Call call, Response response)
{
	if (response.isSuccessful() && response.body() != null)
	{
		try
		{
			GetAWSTokenResponseModel responseModel = new GetAWSTokenResponseModel();
			Gson jsonParser = new Gson();
			responseModel = (GetAWSTokenResponseModel) jsonParser.fromJson((String) response.body(), GetAWSTokenResponseModel.class);

			if (responseModel.isError())
			{
				ToastHelper.getInstance().show(MemberDocumentAdapter.getActivity(adapter), responseModel.getMessage());
			}
			else
			{
				// The download starts only when Result is non-null. An error or an empty Result
				// leaves pendingDocumentId set.
				if (responseModel.Result != null)
				{
					DriefCaseApplication.setIdentityId(responseModel.Result.CognitoIdentityId);
					DriefCaseApplication.lastPassId = responseModel.Result.AwsCognitoRegion;
					DriefCaseApplication.lastPassSerial = responseModel.Result.AwsS3Endpoint;
					AppConstants.dataDirName = responseModel.Result.AwsBucket;
					DriefCaseApplication.setAuthToken(responseModel.Result.CognitoToken);
					adapter.downloadDocument(adapter.pendingDocumentId);
				}
			}
		}
		catch (Exception e)
		{
			AppUtils.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
		}
	}
}
}

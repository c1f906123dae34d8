/*
 * Handles the reply to a blood request submission sent by submitRequest. The loader shown there is
 * hidden first on both the failure and the response path, so it ends however the call finishes. A
 * successful reply is parsed as JSON and the server's Message is toasted either way. When IsError
 * is false, the screen is also closed through onBackPressed. A non-2xx reply or a network failure
 * shows a fixed error string, and a reply with no IsError field shows nothing.
 */
package apps.driefcase.com.activity;

import android.app.Activity;

import apps.driefcase.com.R;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.LoaderManager;
import unnamed.ToastHelper;

class CreateBloodCallback implements Callback
{
        final CreateRequestForBloodActivity owner;

        CreateBloodCallback(CreateRequestForBloodActivity owner) {
            this.owner = owner;
        }

        @Override
        public void onFailure(Call call, Throwable t)
        {
            LoaderManager.forContext(CreateRequestForBloodActivity.getActivityContext(owner)).hide();
            ToastHelper.getInstance().showToast((Activity)CreateRequestForBloodActivity.getActivityContext(owner),owner.getString(R.string.unable_to_get_the_data_from_server));
        }

        @Override
        public void onResponse(Call call, Response response)
        {
            LoaderManager.forContext(CreateRequestForBloodActivity.getActivityContext(owner)).hide();
            if (response.isSuccessful())
            {
                AppUtils.logMessage("CreateRequestForBloodActivity","Create blood request response: " + response.body());
                if (response.body()!=null)
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.has("IsError"))
                        {
                            // Only an explicit false counts as success. A reply lacking Message
                            // throws in getString and is only logged below, so no toast appears.
                            if (!jsonObject.getBoolean("IsError"))
                            {
                                ToastHelper.getInstance().showToast((Activity)CreateRequestForBloodActivity.getActivityContext(owner),jsonObject.getString("Message"));
                                // Runs after the toast call, closing the form once the server has
                                // accepted the request.
                                owner.onBackPressed();
                            }
                            else
                            {
                                ToastHelper.getInstance().showToast((Activity)CreateRequestForBloodActivity.getActivityContext(owner),jsonObject.getString("Message"));
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Parse errors, including a body that is not a JSON object, are only
                        // logged, leaving the user on the form with no message.
                        AppUtils.logMessage("Exception","Exception: " + e.getMessage());
                    }
                }
            }
            else
            {
                ToastHelper.getInstance().showToast((Activity)CreateRequestForBloodActivity.getActivityContext(owner),owner.getString(R.string.something_went_wrong));
            }
        }
}

/*
 * Handles the reply to a city search started by the blood request screen's text watcher. A failed
 * call or a non-2xx reply shows a generic error toast. A successful reply is parsed as JSON. When
 * IsError is false, the screen's city list is replaced with a fresh list, filled from the CityName
 * field of each object in the Result string, and shown if it holds at least one name. A reply
 * without IsError, or with IsError true, changes nothing on screen.
 */
package apps.driefcase.com.activity;

import android.app.Activity;

import apps.driefcase.com.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import unnamed.ToastHelper;

class CitySearchCallback implements Callback
{
        final CreateRequestForBloodActivity owner;

        CitySearchCallback(CreateRequestForBloodActivity owner) {
            this.owner = owner;
        }

        @Override
        public void onFailure(Call call, Throwable t)
        {
            ToastHelper.getInstance().showToast((Activity)CreateRequestForBloodActivity.getActivityContext(owner),owner.getString(R.string.something_went_wrong));
        }

        @Override
        public void onResponse(Call call, Response response)
        {
            if (response.isSuccessful())
            {
                AppUtils.logMessage("CreateRequestForBloodActivity","Search city response: " + response.body());
                if (response.body()!=null)
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (jsonObject.has("IsError"))
                        {
                            if (!jsonObject.getBoolean("IsError"))
                            {
                                // The list is replaced before parsing, so names from an earlier
                                // search never mix with this one, even when the new result is
                                // empty.
                                CreateRequestForBloodActivity.setCityNames(owner,new ArrayList<String>());
                                // Result holds the array as a JSON string. When that string is
                                // literally "[]", parsing is skipped and the list stays empty, so
                                // nothing is shown.
                                if ((!jsonObject.toString().contains("\"Result\":\"[]\"")))
                                {
                                    String jsonResult = jsonObject.getString("Result");
                                    JSONArray jsonArray = new JSONArray(jsonResult);
                                    for (int i = 0; i < jsonArray.length(); i++)
                                    {
                                        CreateRequestForBloodActivity.getCityNames(owner).add(jsonArray.getJSONObject(i).getString("CityName"));
                                    }
                                }
                                if (CreateRequestForBloodActivity.getCityNames(owner).size()>0)
                                {
                                    CreateRequestForBloodActivity.showCities(owner, CreateRequestForBloodActivity.getCityNames(owner));
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Any parse error, such as a missing Result or CityName, is only logged.
                        // Names added before the error stay in the list but are not shown.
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

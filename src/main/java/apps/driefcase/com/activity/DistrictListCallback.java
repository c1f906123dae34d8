/*
 * Turns the district-list reply into activity.districtList and sets a NameCodeAdapter on the
 * district spinner. Index 0 holds a "select district" placeholder with code "0", followed by the
 * server entries in their original order. A positive error code shows its message in a toast. A
 * transport failure shows a generic toast. Parse errors are only logged.
 */
package apps.driefcase.com.activity;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.NameCodeWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.LoaderManager;
import unnamed.AppUtils;
import unnamed.ToastHelper;
import com.google.gson.Gson;
import unnamed.DateUtils;
import unnamed.NameCodeAdapter;

/** Callback for the district list request; fills the district spinner. */
class DistrictListCallback implements Callback {
  private final CreateAbhaActivity activity;

  DistrictListCallback(CreateAbhaActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResponse(Call call, Response response) {
    DateUtils.formatNow("HH:mm:ss");
    LoaderManager.getInstance(CreateAbhaActivity.getActivityContext(activity)).hide();
    AppUtils.logMessage("LinkProviderImpl", "getDistrict Reps: response.body(): " + (String) response.body());
    AppUtils.logMessage("LinkProviderImpl", "getDistrict Reps: response.code(): " + response.code());
    LoaderManager.getInstance(CreateAbhaActivity.getActivityContext(activity)).hide();
    // A non-2xx reply shows no message and leaves both the list and the spinner unchanged.
    if (response.isSuccessful()) {
      try {
        // A null ErrorModel makes getErrorCode throw; the catch below logs it, and nothing is
        // shown.
        ErrorModel errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
        if (errorModel.getErrorCode() > 0) {
          ToastHelper.getInstance().show((Activity) CreateAbhaActivity.getActivityContext(activity), errorModel.getErrorMessage());
          return;
        }
        // The old list is replaced before parsing. If parsing fails partway, the activity keeps
        // the placeholder plus any entries read so far, while the spinner keeps its old adapter.
        activity.districtList = new ArrayList<>();
        NameCodeWrapper nameCodeWrapper = new NameCodeWrapper();
        nameCodeWrapper.setName(CreateAbhaActivity.getActivityContext(activity).getString(R.string.select_district));
        // Code "0" marks the placeholder, so it cannot be confused with a real district code.
        nameCodeWrapper.setCode("0");
        activity.districtList.add(nameCodeWrapper);
        // responseData must be a JSON array string of objects, each with "name" and "code". For
        // example, [{"name":"A","code":"1"}] gives a list of two. A missing key throws
        // JSONException.
        JSONArray jSONArray = new JSONArray(errorModel.getResponseData());
        AppUtils.logMessage("LinkProviderImpl", "getDistrict: jsonArray.length(): " + jSONArray.length());
        for (int i = 0; i < jSONArray.length(); i++) {
          JSONObject jSONObject = jSONArray.getJSONObject(i);
          NameCodeWrapper districtEntry = new NameCodeWrapper();
          districtEntry.setName(jSONObject.getString("name"));
          districtEntry.setCode(jSONObject.getString("code"));
          activity.districtList.add(districtEntry);
        }
        AppUtils.logMessage("LinkProviderImpl", "getDistrict Resp:stateList.size(): " + activity.districtList.size());
        // The placeholder guarantees at least one entry, so every parse that gets this far sets
        // the adapter.
        if (!activity.districtList.isEmpty()) {
          activity.getDistrictSpinner().setAdapter(new NameCodeAdapter(CreateAbhaActivity.getActivityContext(activity), activity.districtList));
        }
      } catch (Exception e) {
        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
      }
    }
  }
  /**
   * Failures hide the loader and report the error; the spinner keeps its current contents.
   */
  @Override
  public void onFailure(Call call, Throwable t) {
    LoaderManager.getInstance(CreateAbhaActivity.getActivityContext(activity)).hide();
    AppUtils.logMessage("LinkProviderImpl", "getDistrict Failure: " + t.getMessage());
    ToastHelper.getInstance().show((Activity) CreateAbhaActivity.getActivityContext(activity), CreateAbhaActivity.getActivityContext(activity).getString(R.string.unable_to_get_the_data_from_server));
  }
}

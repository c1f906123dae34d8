package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ErrorModel;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fills the state and district names and codes from the first entry of a pin code lookup. An error
 * code or an empty result clears all four, so onSaveClicked refuses to save. A failed call, a
 * non-successful response or a null body leaves the earlier values in place.
 */
class PinCodeCallback implements Callback {
    final AbdmProfileFragment fragment;

    PinCodeCallback(AbdmProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        LoaderManager.getInstance().hideLoader();
    }

    @Override
    public void onResponse(Call call, Response response) {
        DateUtils.formatNow("HH:mm:ss");
        LoaderManager.getInstance().hideLoader();
        if (!response.isSuccessful() || response.body() == null) {
            return;
        }

        ErrorModel errorModel = new ErrorModel();
        errorModel = new Gson().fromJson((String) response.body(),
                ErrorModel.class);
        if (errorModel.getErrorCode() > 0) {
            ToastHelper.getInstance().showToast((Activity) fragment.context,
                    errorModel.getErrorMessage());
            AbdmProfileFragment.setStateName(fragment, "");
            AbdmProfileFragment.setStateCode(fragment, "");
            AbdmProfileFragment.setDistrictName(fragment, "");
            AbdmProfileFragment.setDistrictCode(fragment, "");
            fragment.state.setText(AbdmProfileFragment.getStateName(fragment));
            fragment.district.setText(AbdmProfileFragment.getDistrictName(fragment));
            return;
        }

        try {
            if (errorModel.getResponseData() == null) {
                return;
            }

            // responseData holds a JSON array; only its first entry is read.
            JSONArray jsonArray = new JSONArray(errorModel.getResponseData());
            if (jsonArray.length() > 0) {
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                if (jsonObject.has("StateName")) {
                    AbdmProfileFragment.setStateName(fragment, jsonObject.getString("StateName"));
                    fragment.state.setText(AbdmProfileFragment.getStateName(fragment));
                }

                if (jsonObject.has("DistrictName")) {
                    AbdmProfileFragment.setDistrictName(fragment, jsonObject.getString("DistrictName"));
                    fragment.district.setText(AbdmProfileFragment.getDistrictName(fragment));
                }
                // The codes are not displayed, but onSaveClicked needs both of them.
                if (jsonObject.has("StateCode")) {
                    AbdmProfileFragment.setStateCode(fragment, jsonObject.getString("StateCode"));
                }
                if (jsonObject.has("DistrictCode")) {
                    AbdmProfileFragment.setDistrictCode(fragment, jsonObject.getString("DistrictCode"));
                }
                return;
            }

            // An empty array means the pin is unknown and is treated like an error code.
            ToastHelper.getInstance().showToast((Activity) fragment.context,
                    fragment.context.getString(R.string.Please_enter_valid_6_digit_pin_code));
            AbdmProfileFragment.setStateName(fragment, "");
            AbdmProfileFragment.setStateCode(fragment, "");
            AbdmProfileFragment.setDistrictName(fragment, "");
            AbdmProfileFragment.setDistrictCode(fragment, "");
            fragment.state.setText(AbdmProfileFragment.getStateName(fragment));
            fragment.district.setText(AbdmProfileFragment.getDistrictName(fragment));
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }
}

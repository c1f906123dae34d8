/*
 * Handles the server reply to the profile update that ServiceListAdapter sends from its details
 * sheet. It first hides the loading indicator. If the request fails or the body is empty, it shows
 * a network-error toast. On the success message it copies the submitted names and user id into
 * DriefCaseApplication and closes the sheet. It then either asks for camera permission or opens
 * HeartRateMonitor. The adapter's context serves for toasts, permission requests and navigation,
 * so that context has to be an Activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.heartrate.HeartRateMonitor;
import apps.driefcase.com.model.UpdateProfileRequestModel;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the adapter only to reach its Activity context, the request whose values are copied into
 * app state on success, and the bottom sheet to close afterwards.
 */
class ProfileUpdateCallback implements Callback<String> {
    final ServiceListAdapter adapter;
    final UpdateProfileRequestModel updateProfileRequestModel;
    final BottomSheetDialog dialog;

    ProfileUpdateCallback(ServiceListAdapter serviceListAdapter, UpdateProfileRequestModel updateProfileRequestModel, BottomSheetDialog dialog) {
        this.adapter = serviceListAdapter;
        this.updateProfileRequestModel = updateProfileRequestModel;
        this.dialog = dialog;
    }

    /**
     * The loader is dismissed before anything else, so it is cleared on every outcome, including a
     * body that fails to parse.
     */
    @Override // retrofit2.Callback
    public void onResponse(Call<String> call, Response<String> response) {
        LoaderManager.getInstance().dismiss();
        AppUtils.logMessage("AbhaAddressListActivity", "updateUserProfile Resp Code: " + response.code());
        AppUtils.logMessage("AbhaAddressListActivity", "updateUserProfile Resp: " + response.body());
        // A non-2xx code or an empty body gets the same generic network-error toast as a transport
        // failure.
        if (!response.isSuccessful() || response.body() == null) {
            ToastHelper.getInstance().showMessage((Activity) ServiceListAdapter.getContext(this.adapter), ServiceListAdapter.getContext(this.adapter).getResources().getString(R.string.alert_network_error));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response.body());
            // Success is found by text match on the re-serialized object: the body must have an
            // error key whose value is JSON null. If the key is missing, control falls to
            // getJSONObject("error"), which throws, and the JSONException is only printed.
            if (jsonObject.toString().contains("\"error\":null")) {
                // When error is null but msg is some other text, nothing is shown and the sheet
                // stays open, with the loader already gone.
                if (jsonObject.has("msg") && jsonObject.getString("msg").equalsIgnoreCase("Profile updated successfully")) {
                    DriefCaseApplication.setFirstName(this.updateProfileRequestModel.getFirstName());
                    DriefCaseApplication.setLastName(this.updateProfileRequestModel.getLastName());
                    // Trimming drops the joining space when the last name is empty, e.g. "Asha"
                    // plus "" gives "Asha", not "Asha ".
                    DriefCaseApplication.setMemberFullName((this.updateProfileRequestModel.getFirstName() + " " + this.updateProfileRequestModel.getLastName()).trim());
                    DriefCaseApplication.setTrackingId(this.updateProfileRequestModel.getUserId());
                    DriefCaseApplication.setWalletReady(false);
                    DriefCaseApplication.setSignupInProgress(true);
                    // getString returns the text "null" for a JSON null value, so that case is
                    // skipped along with a missing or empty dfcEmail.
                    if (jsonObject.has("dfcEmail") && !jsonObject.getString("dfcEmail").isEmpty() && !jsonObject.getString("dfcEmail").equalsIgnoreCase("null")) {
                        DriefCaseApplication.savePrefPair(AppConstants.dfcMailIdKey, jsonObject.getString("dfcEmail"));
                    }
                    // The sheet is closed before the permission prompt or the next screen appears.
                    this.dialog.dismiss();
                    // 0 is PackageManager.PERMISSION_GRANTED. Request code 2004 equals the
                    // adapter's heart-rate request code, so both paths report to the host Activity
                    // under the same code.
                    if (ContextCompat.checkSelfPermission(ServiceListAdapter.getContext(this.adapter), AppNavigationActivity.cameraPermission[0]) != 0) {
                        ActivityCompat.requestPermissions((Activity) ServiceListAdapter.getContext(this.adapter), AppNavigationActivity.cameraPermission, 2004);
                        return;
                    } else {
                        ServiceListAdapter.getContext(this.adapter).startActivity(new Intent(ServiceListAdapter.getContext(this.adapter), HeartRateMonitor.class));
                        return;
                    }
                }
                return;
            }
            // Reached only when error is not null. If error is a string or any non-object value,
            // getJSONObject throws and nothing is shown.
            JSONObject errorObject = jsonObject.getJSONObject("error");
            if (errorObject.has("message")) {
                ToastHelper.getInstance().showMessage((Activity) ServiceListAdapter.getContext(this.adapter), errorObject.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A network or conversion failure clears the loader and shows the same network-error toast as
     * an unsuccessful response.
     */
    @Override // retrofit2.Callback
    public void onFailure(Call<String> call, Throwable t) {
        LoaderManager.getInstance().dismiss();
        ToastHelper.getInstance().showMessage((Activity) ServiceListAdapter.getContext(this.adapter), ServiceListAdapter.getContext(this.adapter).getResources().getString(R.string.alert_network_error));
    }
}

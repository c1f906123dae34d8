/*
 * Handles the reply to a profile update sent from a bottom sheet. On success it copies the
 * submitted names and user ID from the request model into DriefCaseApplication and resets the
 * wallet and signup flags. It also stores a returned email address when one is present, dismisses
 * the sheet and opens the heart-rate monitor. Server errors and network problems are shown as
 * toasts. The loader is hidden first on every path.
 */
package unnamed;

import android.app.Activity;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.UpdateProfileRequestModel;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UpdateProfileCallback implements Callback {

    final DashboardFragment dashboard;
    /**
     * The values saved on success come from this request model, not from the response.
     */
    final UpdateProfileRequestModel model;
    final com.google.android.material.bottomsheet.BottomSheetDialog dialog;

    UpdateProfileCallback(DashboardFragment dashboard, UpdateProfileRequestModel model,
                          com.google.android.material.bottomsheet.BottomSheetDialog dialog) {
        this.dashboard = dashboard;
        this.model = model;
        this.dialog = dialog;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        LoaderManager.getInstance().hide();
        ToastHelper.getInstance().showToast(
                (Activity) DashboardFragment.getHostActivity(dashboard),
                DashboardFragment.getHostActivity(dashboard).getResources().getString(R.string.alert_network_error));
    }

    @Override
    public void onResponse(Call call, Response response) {
        LoaderManager.getInstance().hide();
        AppUtils.logMessage("AbhaAddressListActivity", "updateUserProfile Resp Code: " + response.code());
        AppUtils.logMessage("AbhaAddressListActivity", "updateUserProfile Resp: " + (String) response.body());
        if (response.isSuccessful() && response.body() != null) {
            try {
                JSONObject resObj = new JSONObject((String) response.body());
                // Success is detected by the serialized text containing "error":null with no
                // spaces. org.json writes a JSON null value that way.
                if (resObj.toString().contains("\"error\":null")) {
                    // Only this exact message, ignoring case, triggers the local updates. Any
                    // other message with a null error does nothing.
                    if (resObj.has("msg") &&
                            resObj.getString("msg").equalsIgnoreCase("Profile updated successfully")) {
                        DriefCaseApplication.setFirstName(model.getFirstName());
                        DriefCaseApplication.setLastName(model.getLastName());
                        // trim removes the joining space when a name is empty. For names "Jo" and
                        // "" the result is "Jo".
                        DriefCaseApplication.setMemberFullName((model.getFirstName() + " " + model.getLastName()).trim());
                        DriefCaseApplication.setTrackingId(model.getUserId());
                        DriefCaseApplication.setWalletReady(false);
                        DriefCaseApplication.setSignupInProgress(true);
                        // The email is stored only when it is present, not empty and not the text
                        // "null".
                        if (resObj.has("dfcEmail") && !resObj.getString("dfcEmail").isEmpty()
                                && !resObj.getString("dfcEmail").equalsIgnoreCase("null")) {
                            DriefCaseApplication.savePrefPair(AppConstants.dfcMailIdKey, resObj.getString("dfcEmail"));
                        }
                        dialog.dismiss();
                        dashboard.openHeartRateMonitor();
                    }
                } else {
                    // getJSONObject throws if "error" is missing or is not an object. The
                    // JSONException catch absorbs that case, and no toast is shown.
                    final JSONObject error = resObj.getJSONObject("error");
                    if (error.has("message")) {
                        ToastHelper.getInstance().showToast(
                                (Activity) DashboardFragment.getHostActivity(dashboard),
                                error.getString("message"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastHelper.getInstance().showToast(
                    (Activity) DashboardFragment.getHostActivity(dashboard),
                    DashboardFragment.getHostActivity(dashboard).getResources().getString(R.string.alert_network_error));
        }
    }
}

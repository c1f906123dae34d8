/*
 * Opens a service page from a service-URL reply. The body is read as an ErrorModel, and _inappurl
 * is taken from its responseData JSON. A Bundle holding that URL and the caller's pageTitle is
 * then set on a new web view fragment, which replaces the current fragment in
 * AppNavigationActivity. The fragment type depends on the OS version.
 */
package unnamed;

import com.google.gson.Gson;

import android.os.Build;
import android.os.Bundle;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.model.ErrorModel;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ServiceWebViewCallback implements Callback {

    final DashboardFragment dashboard;
    final String pageTitle;

    ServiceWebViewCallback(DashboardFragment dashboard, String pageTitle) {
        this.dashboard = dashboard;
        this.pageTitle = pageTitle;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        LoaderManager.getInstance().hide();
    }

    @Override
    public void onResponse(Call call, Response response) {
        String now = DateUtils.formatNow("HH:mm:ss");
        LoaderManager.getInstance().hide();
        AppUtils.logMessage("DashboardFragment", "Get service url response: " + (String) response.body());
        if (response.isSuccessful()) {
            ErrorModel errorResponse = new ErrorModel();
            errorResponse = new Gson().fromJson((String) response.body(), ErrorModel.class);
            if (errorResponse != null && errorResponse.getResponseData() != null) {
                try {
                    String serviceUrl = "";
                    JSONObject responseData = new JSONObject(errorResponse.getResponseData());
                    if (responseData.has("_inappurl")) {
                        serviceUrl = responseData.getString("_inappurl");
                    }
                    // With no usable URL the callback returns without navigating, and the loader
                    // is already hidden.
                    if (serviceUrl.isEmpty() || serviceUrl.equalsIgnoreCase("null")) {
                        return;
                    }
                    // As in the launch callback, the app user ID is appended directly to any URL
                    // containing "userid", with no separator added.
                    if (serviceUrl.contains("userid")) {
                        serviceUrl = serviceUrl + DriefCaseApplication.getAppUserId();
                    }
                    final Bundle bundle = new Bundle();
                    bundle.putBoolean("enableJavaScript", true);
                    bundle.putString("webViewUrl", serviceUrl);
                    bundle.putBoolean("isServices", true);
                    // The title comes from the caller, unlike the launch callback, which reads it
                    // from remoteConfig.
                    bundle.putString("webPageTitle", pageTitle);
                    // SDK_INT above P, which is API 28, picks WebViewFragment. API 28 and below
                    // use LegacyWebViewFragment with the same arguments.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        WebViewFragment webViewFragment = new WebViewFragment();
                        webViewFragment.setArguments(bundle);
                        // replaceFragment runs on the activity instance returned by getInstance,
                        // not on the dashboard's host.
                        AppNavigationActivity.getInstance().replaceFragment(webViewFragment);
                    } else {
                        LegacyWebViewFragment legacyWebViewFragment = new LegacyWebViewFragment();
                        legacyWebViewFragment.setArguments(bundle);
                        AppNavigationActivity.getInstance().replaceFragment(legacyWebViewFragment);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

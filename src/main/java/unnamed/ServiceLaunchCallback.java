/*
 * Turns a service-URL reply into an in-app web page. The body is read as an ErrorModel, whose
 * responseData JSON may hold _inappurl and _servicename. A usable URL is packed into a Bundle and
 * handed to the dashboard's openServiceWebView, with the page title taken from remoteConfig.
 */
package unnamed;

import com.google.gson.Gson;

import android.os.Bundle;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.ErrorModel;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ServiceLaunchCallback implements Callback {

    final DashboardFragment dashboard;

    ServiceLaunchCallback(DashboardFragment dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // A failure only hides the loader, and no page opens.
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
                    final JSONObject responseData = new JSONObject(errorResponse.getResponseData());
                    if (responseData.has("_inappurl")) {
                        serviceUrl = responseData.getString("_inappurl");
                    }
                    // The service name is recorded only while remoteConfig returns empty. It is
                    // stored before the URL check, so it is kept even when no page opens.
                    if (responseData.has("_servicename")
                            && DashboardFragment.remoteConfig(dashboard).isEmpty()) {
                        DashboardFragment.setPendingRequestId(dashboard, responseData.getString("_servicename"));
                    }
                    // An absent or empty URL, or the literal text "null", stops here with nothing
                    // opened.
                    if (serviceUrl.isEmpty() || serviceUrl.equalsIgnoreCase("null")) {
                        return;
                    }
                    // The app user ID is appended directly to any URL containing "userid". For
                    // example, "...?userid=" with user 123 becomes "...?userid=123".
                    if (serviceUrl.contains("userid")) {
                        serviceUrl = serviceUrl + DriefCaseApplication.getAppUserId();
                    }
                    final Bundle bundle = new Bundle();
                    bundle.putBoolean("enableJavaScript", true);
                    bundle.putString("webViewUrl", serviceUrl);
                    bundle.putBoolean("isServices", true);
                    bundle.putString("webPageTitle", DashboardFragment.remoteConfig(dashboard));
                    // The last argument is true only when the URL contains the substring tested
                    // here.
                    DashboardFragment.openServiceWebView(dashboard, bundle, serviceUrl.contains("Amazon"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

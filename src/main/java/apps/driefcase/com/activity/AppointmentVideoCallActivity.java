/*
 * Hosts a teleconsultation page in a WebView and polls the server for the order state while it is
 * open. onCreate reads the page URL and three order ids from the intent, configures the WebView,
 * and schedules statusPollRunnable for sixty seconds later. Each run checks the status and
 * reschedules itself. When the server reports CONSULT_COMPLETED, polling stops, the application is
 * locked and the feedback form URL is stored. Back press and onDestroy remove any pending poll.
 */
package apps.driefcase.com.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CheckVideoCallStatusRequest;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.LoaderManager;
import unnamed.RetrofitClient;

public class AppointmentVideoCallActivity extends AppBaseAppCompatActivity {
    private WebView webView;

    private Handler handler;
    private String messageId;
    private String transactionId;
    private String orderId;

    private FirebaseAnalytics analytics;
    private CleverTapAPI clevertapInstance;

    /**
     * Each run removes queued copies of itself before posting one new copy, so at most one poll is
     * waiting at a time.
     */
    Runnable statusPollRunnable = new Runnable() {
        @Override
        public void run() {
            if (handler != null) {
                handler.removeCallbacks(statusPollRunnable); // Remove any previously queued tasks
            }
            checkVideoCallStatus(); // Execute the status check

            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(statusPollRunnable, 60000); // 60 seconds
        }
    };

    /**
     * The ids come from the intent extras. Any extra that was absent is sent as null.
     */
    private void checkVideoCallStatus() {
        final CheckVideoCallStatusRequest checkVideoCallStatusRequest = new CheckVideoCallStatusRequest();
        checkVideoCallStatusRequest.setMessageId(messageId);
        checkVideoCallStatusRequest.setTransactionId(transactionId);
        checkVideoCallStatusRequest.setOrderId(orderId);

        Call<String> call = RetrofitClient.getInstance("").getApiService("").orderState(DriefCaseApplication.getSessionId(),checkVideoCallStatusRequest);
        call.enqueue(new Callback<String>() {
            // Failures are ignored, and the next scheduled poll simply tries again.
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        try {
                            JSONObject respObj = new JSONObject(response.body());
                            // A response without "order_state" changes nothing, and polling
                            // continues.
                            if (respObj.has("order_state")) {
                                String isFormLinkReceived = respObj.getString("order_state");

                                // Completion locks the application and stores the feedback form
                                // URL through setLastError. Polling then stops, so the analytics
                                // events are logged once.
                                if (isFormLinkReceived.equalsIgnoreCase("CONSULT_COMPLETED")) {
                                    if (handler != null) {
                                        handler.removeCallbacks(statusPollRunnable);
                                    }
                                    DriefCaseApplication.setLocked(true);
                                    DriefCaseApplication.setLastError(respObj.getString("feedback_form_url"));

                                    analytics.logEvent("uhi_appt_video_call_completed", new Bundle());
                                    clevertapInstance.pushEvent("UHI Appointment Video Call Completed");

                                }
                            }
                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Exception: "+e.getMessage());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // One last status check is sent as the screen closes. Removing the queued poll afterwards
        // does not stop this request, whose callback may run after the activity has finished.
        checkVideoCallStatus();

        if (handler != null) {
            handler.removeCallbacks(statusPollRunnable); // Remove any previously queued tasks
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.activity_video_call_view);

        analytics = FirebaseAnalytics.getInstance(this);
        clevertapInstance = CleverTapAPI.getDefaultInstance(this);

        // Retrieve the URL from the intent extras
        String videoCallUrl = getIntent().getStringExtra("VideoCallUrl");

        // Initialize the WebView
        webView = findViewById(R.id.consultWebView);
        WebSettings webSettings = webView.getSettings();

        // Enable JavaScript
        webSettings.setJavaScriptEnabled(true);

        // DOM storage is on and file access is off. Media may start without a user gesture, so the
        // call's audio and video can begin on load.
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(false);
        webView.setVerticalScrollBarEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // Set WebChromeClient to handle permission requests (e.g., camera, microphone)
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Grant the requested resources to the video call page
                Uri origin = request.getOrigin();
                // Camera and microphone requests are granted only when the page origin matches the
                // launch URL. Everything else is denied.
                if (isSameOrigin(origin, videoCallUrl)) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
        });

        // The handler is created on the main thread in onCreate, so the polls run there.
        handler = new Handler();

        if (getIntent().hasExtra("messageId")) {
            messageId = getIntent().getStringExtra("messageId");
        }

        if (getIntent().hasExtra("transactionId")) {
            transactionId = getIntent().getStringExtra("transactionId");
        }

        if (getIntent().hasExtra("orderId")) {
            orderId = getIntent().getStringExtra("orderId");
        }

        // The first status check comes sixty seconds after the screen opens, not immediately.
        handler.postDelayed(statusPollRunnable, 60000);

        webView.setWebViewClient(new WebViewClient());

        // Show the loader while a page is loading
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // LoaderManager.getCurrent() is used here, unlike the context-based getInstance
                // used elsewhere, to hide the loader shown in onPageStarted.
                LoaderManager.getCurrent().dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                LoaderManager.getCurrent().show();
            }
        });

        // Load the video call URL in the WebView
        webView.loadUrl(videoCallUrl);
    }

    /**
     * Origins match when scheme and host are equal, ignoring case. Port and path are not compared,
     * and a null on either side gives false.
     */
    private static boolean isSameOrigin(Uri origin, String url) {
        if (origin == null || url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        return origin.getScheme() != null && origin.getScheme().equalsIgnoreCase(target.getScheme())
                && origin.getHost() != null && origin.getHost().equalsIgnoreCase(target.getHost());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clean up WebView resources
        if (webView != null) {
            // The cache and history are cleared before destroy so the call page leaves no stored
            // data behind.
            webView.clearCache(true);
            webView.clearHistory();
            webView.destroy();
        }

        if (handler != null) {
            // Removing the pending poll stops the runnable from firing after the activity is gone.
            handler.removeCallbacks(statusPollRunnable); // Remove any previously queued tasks
        }
    }
}

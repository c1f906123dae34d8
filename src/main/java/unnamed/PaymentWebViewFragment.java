package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.model.CheckOrderStatusRequest;
import apps.driefcase.com.model.CheckPaymentStatusRequest;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentWebViewFragment extends Fragment {
    private static final String TAG = "ScanAndPayWebViewFragment";
    private WebView webView;
    /**
     * Both start empty and are replaced from the arguments, where getString can give null, so the
     * order number is null-checked before any polling starts.
     */
    private String pageTitle = "", orderNumber = "";
    /**
     * Created in onViewCreated only when there is an order number, so it stays null otherwise;
     * both status loops are posted on it and removed from it.
     */
    private Handler handler;

    //Analytics
    private FirebaseAnalytics analytics;
    /**
     * Both analytics clients are set only if a context exists during onCreateView; the later event
     * calls sit in try blocks, so a null client cannot stop navigation or the success screen.
     */
    private CleverTapAPI clevertapApi;
    /**
     * Counted before each payment-status request; the check pollCount <= 60 admits counts 0
     * through 60, so at most 61 requests are sent.
     */
    private int pollCount = 0;
    private String requestId = "";
    /**
     * Reload attempts after the null-property console error; it is never reset, so at most two
     * reloads happen for each fragment instance.
     */
    private int errorRetryCount = 0;
    private LinearLayout successLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scan_pay_web_view_layout, container, false);
        if (getContext() != null) {
            // Sends local broadcasts with the hideHeaderNavBar and hideFooterNavBar actions to
            // whatever receivers are listening for them, before the page appears.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent().setAction("hideHeaderNavBar"));
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent().setAction("hideFooterNavBar"));
        }
        // Applies the app font to every view under the parent layout.
        AppConstants.applyFontRecursively((ViewGroup) view.findViewById(R.id.parent));

        TextView webPageTitle = view.findViewById(R.id.webPageTitle);
        webView = view.findViewById(R.id.web_view);
        successLayout = view.findViewById(R.id.llPaymentSuccess);

        String overrideUrl = "";
        if (getArguments() != null) {
            overrideUrl = getArguments().getString("webViewUrl");
            pageTitle = getArguments().getString("webPageTitle");
            orderNumber = getArguments().getString("orderNumber");
            requestId = getArguments().getString("requestId");

            // The visible title is fixed text and is not taken from the arguments.
            webPageTitle.setText("Payment");
        }

        // The "payment started" event goes to both analytics clients, each tagged with the order
        // number.
        if (getContext() != null) {
            Bundle scan_pay_payment_started = new Bundle();
            scan_pay_payment_started.putString("PaymentOrderNumber", orderNumber);
            HashMap<String, Object> scan_pay_started = new HashMap<String, Object>();
            scan_pay_started.put("PaymentOrderNumber", orderNumber);

            analytics = FirebaseAnalytics.getInstance(getContext());
            clevertapApi = CleverTapAPI.getDefaultInstance(getContext());
            analytics.logEvent("scan_pay_payment_started", scan_pay_payment_started);
            clevertapApi.pushEvent("Scan Pay Payment Started", scan_pay_started);
        }
        LinearLayout back = view.findViewById(R.id.backLayout);
        // Back cancels the payment through the same path used after repeated script errors.
        back.setOnClickListener(v -> onBackClicked(v));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Multiple-window support lets window.open and target=_blank requests reach onCreateWindow
        // below instead of loading in place.
        webSettings.setSupportMultipleWindows(true);
        // Page scripts can reach the bridge object as PaymentInterface.
        webView.addJavascriptInterface(new PaymentJsInterface(), "PaymentInterface");

        CookieManager cookieManager = CookieManager.getInstance();
        // Third-party cookies are allowed for this WebView, so embedded payment frames can keep
        // their sessions.
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // overrideUrl is reassigned above, so this unchanging copy is the one the anonymous client
        // classes can capture for logging.
        String finalOverrideUrl = overrideUrl;
        AppUtils.logMessage(TAG, "Main overrideUrl: " + finalOverrideUrl);
        webView.setWebViewClient(new WebViewClient() {
            // Returns true for every request, so the WebView never navigates by itself: each URL
            // is either handed to another app or loaded explicitly here.
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                AppUtils.logMessage(TAG, "overrideUrl1: " + request.getUrl().toString());
                if (request.getUrl().toString().startsWith("upi://")) {
                    Intent upiIntent = new Intent();
                    upiIntent.setAction(Intent.ACTION_VIEW);
                    upiIntent.setData(Uri.parse(request.getUrl().toString()));

                    Intent chooser = Intent.createChooser(upiIntent, "Pay with...");
                    // The chooser lets the user pick any installed app that handles the link;
                    // request code 1 identifies the result.
                    startActivityForResult(chooser, 1, null);
                } else {
                    // Any other URL is loaded into the same view that asked for it.
                    view.loadUrl(request.getUrl().toString());
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The child window gets the main view's script, storage and multi-window settings,
                // with zoom added.
                WebView newWebView = new WebView(getContext());
                newWebView.getSettings().setJavaScriptEnabled(true);
                newWebView.getSettings().setDomStorageEnabled(true);
                newWebView.getSettings().setSupportZoom(true);
                newWebView.getSettings().setBuiltInZoomControls(true);
                newWebView.getSettings().setSupportMultipleWindows(true);

                // The child is attached inside the calling WebView, so it draws over the original
                // page.
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                // Setting the transport before sendToTarget hands this child to the engine, which
                // then loads the page's opened window into it.
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                newWebView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        AppUtils.logMessage(TAG, "overrideUrl2: " + request.getUrl().toString());
                        if (request.getUrl().toString().startsWith("upi://")) {
                            Intent upiIntent = new Intent();
                            upiIntent.setAction(Intent.ACTION_VIEW);
                            upiIntent.setData(Uri.parse(request.getUrl().toString()));

                            Intent chooser = Intent.createChooser(upiIntent, "Pay with...");
                            startActivityForResult(chooser, 1, null);
                        } else {
                            view.loadUrl(request.getUrl().toString());
                        }
                        return true;

                    }
                });

                // True tells the WebView that a window was created and handed over through the
                // message.
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Time is taken up front for the log line written when retries run out.
                String time = DateUtils.formatNow("HH:mm:ss");
                AppUtils.logMessage(TAG, "Console Error: " + consoleMessage.message());
                // Only this script error is handled; all other console messages are just logged.
                if (consoleMessage.message().contains("Cannot read properties of null")) {
                    // Worked case: the first and second matching errors raise the count to 1 and 2
                    // and each schedule a reload; the third finds 2 and cancels.
                    if (errorRetryCount < 2) {
                        errorRetryCount++;
                        // Reloads one second later rather than inside the console callback.
                        new Handler().postDelayed(() -> reloadPage(), 1000);
                    } else {
                        // Before cancelling, writes the URL, retry count and message to the log
                        // file named by the mobile number and day.
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", DriefCaseApplication.mobileNumber + "_" + DriefCaseApplication.getClientId(), finalOverrideUrl, "", "", String.valueOf(errorRetryCount), consoleMessage.message(), time), DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM"));
                        // The toast needs an Activity, so the fragment's context is cast to one.
                        ToastHelper.getInstance().show((Activity) getContext(), getString(R.string.something_went_wrong_please_try_again));
                        cancelPayment();
                    }
                }
                // Returning true marks every console message as handled.
                return true;
            }

            private void reloadPage() {
                webView.reload();
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                // Leaving the page is confirmed at once, so a beforeunload prompt never blocks
                // navigation.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // Confirm dialogs use the WebView's default handling.
                return super.onJsConfirm(view, url, message, result);
            }
        });

        webView.loadUrl(overrideUrl);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Polling needs an order number; without one, neither loop is scheduled.
        if (orderNumber != null && !orderNumber.isEmpty()) {
            if (handler == null) {
                handler = new Handler();
            }

            // Removing first keeps a re-created view from running two payment loops at once.
            handler.removeCallbacks(paymentStatusRunnable);
            // First payment check after 10 s; later ones follow 5 s after each pending response.
            handler.postDelayed(paymentStatusRunnable, 10000);

            // First order check after 30 s; that loop then re-posts itself every 30 s.
            handler.postDelayed(orderStatusRunnable, 30000);
        }
    }

    @Override
    public void onDestroyView() {
        // Both loops post requests that touch views, so they are removed here; a request already
        // in flight can still complete.
        super.onDestroyView();

        if (handler != null) {
            handler.removeCallbacks(paymentStatusRunnable);
            handler.removeCallbacks(orderStatusRunnable);
        }
    }

    /**
     * One shared instance, so each removeCallbacks matches what was posted.
     */
    Runnable paymentStatusRunnable = this::pollPaymentStatus;

    private void pollPaymentStatus() {
        // Once the count passes 60, nothing is sent and nothing re-queued, so the loop ends.
        if (pollCount <= 60) {
            pollCount++;
            // Code to call checkPaymentStatus API
            CheckPaymentStatusRequest checkPaymentStatusRequest = new CheckPaymentStatusRequest();
            checkPaymentStatusRequest.setRequestId(requestId);
            checkPaymentStatusRequest.setOrderNumber(orderNumber);

            String logKey = DriefCaseApplication.mobileNumber + "_" + DriefCaseApplication.getClientId();
            String log_name = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            String log_time = DateUtils.formatNow("HH:mm:ss");
            // The request is sent only from the token callback, so every poll first refreshes the
            // auth token.
            AuthTokenManager authTokenManager = new AuthTokenManager(getContext(), (token, errorCode, errorMessage) -> {
                requestPaymentStatus(checkPaymentStatusRequest, logKey, log_time, log_name, token, errorCode, errorMessage);
            });
            authTokenManager.refreshToken();
        }
    }

    private void requestPaymentStatus(CheckPaymentStatusRequest checkPaymentStatusRequest, String logKey, String log_time, String log_name, String token, int errorCode, String errorMessage) {
        AbhaAddressApiFactory.getInstance("").getApi("").getPaymentOrderStatus(token, checkPaymentStatusRequest, "V2").enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String response_time = DateUtils.formatNow("HH:mm:ss");
                // Every response is logged with the request JSON, HTTP code and body, whether or
                // not it succeeded.
                AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", logKey, "ndhm/get/scanandpay/payment/order/status", new Gson().toJson(checkPaymentStatusRequest), log_time, String.valueOf(response.code()), response.body(), response_time), log_name);

                if (response.isSuccessful()) {
                    AppUtils.logMessage("GenericWebViewFragment", "Check payment status response: " + response.body());
                    if (response.body() != null) {
                        try {
                            // Parse errors are caught below and nothing is re-queued, so a
                            // malformed body ends payment polling.
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.has("payment_status_code")) {
                                int paymentStatusCode = jsonObject.getInt("payment_status_code");
                                // Code 0 re-queues this poll after 5 s while the view exists, and code 200 finishes the
                                // payment. Any other value queues nothing, so polling stops.
                                if (paymentStatusCode == 0 && getView() != null) {
                                    handler.removeCallbacks(paymentStatusRunnable);
                                    handler.postDelayed(paymentStatusRunnable, 5000);
                                } else if (paymentStatusCode == 200) {
                                    try {
                                        Bundle scan_pay_payment_completed = new Bundle();
                                        scan_pay_payment_completed.putString("PaymentOrderNumber", orderNumber);
                                        HashMap<String, Object> scan_pay_completed = new HashMap<String, Object>();
                                        scan_pay_completed.put("PaymentOrderNumber", orderNumber);

                                        // Errors here are caught on their own, so a missing
                                        // analytics client still lets the success screen show.
                                        analytics.logEvent("scan_pay_payment_completed", scan_pay_payment_completed);
                                        clevertapApi.pushEvent("Scan Pay Payment Completed", scan_pay_completed);
                                    } catch (Exception e) {
                                      AppUtils.logMessage("Exception", "Exception: "+e.getMessage());
                                    }

                                    // Both loops stop before the page is hidden and the success
                                    // layout is shown in its place.
                                    handler.removeCallbacks(paymentStatusRunnable);
                                    handler.removeCallbacks(orderStatusRunnable);
                                    webView.setVisibility(View.GONE);
                                    successLayout.setVisibility(View.VISIBLE);
                                    // Waits 3 s on the success layout, then navigates to the
                                    // scan-and-pay screen.
                                    new Handler().postDelayed(() -> AppNavigationActivity.getInstance().openScanAndPay("V2"), 3000);
                                }
                            }
                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Exception: "+e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Only timeouts are logged; no failure re-queues the poll, so any failed request
                // ends payment polling.
                if (t instanceof java.net.SocketTimeoutException) {
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", logKey, "ndhm/get/scanandpay/payment/order/status", new Gson().toJson(checkPaymentStatusRequest), log_time, "", "", ""), log_name);
                }
            }
        });
    }

    Runnable orderStatusRunnable = new Runnable() {
        @Override
        public void run() {
            // It re-posts itself before sending, so the 30 s loop continues even if the request
            // fails; only removeCallbacks stops it.
            handler.removeCallbacks(orderStatusRunnable);
            handler.postDelayed(orderStatusRunnable, 30000);

            CheckOrderStatusRequest checkOrderStatusRequest = new CheckOrderStatusRequest();
            // The same referral code fills both the HIP id and the recipient id.
            checkOrderStatusRequest.setHipId(DriefCaseApplication.getReferralCode());
            checkOrderStatusRequest.setOrderNo(orderNumber);
            checkOrderStatusRequest.setInit_request_Id(requestId);
            checkOrderStatusRequest.setReciepentId(DriefCaseApplication.getReferralCode());

            AppUtils.logMessage(TAG, "Get order status request: " + new Gson().toJson(checkOrderStatusRequest));

            String logKey = DriefCaseApplication.mobileNumber + "_" + DriefCaseApplication.getClientId();
            String log_name = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            String log_time = DateUtils.formatNow("HH:mm:ss");
            // As with payment polling, the token is refreshed first and the request goes out from
            // its callback.
            AuthTokenManager authTokenManager = new AuthTokenManager(getContext(), (token, errorCode, errorMessage) -> {
                requestOrderStatus(checkOrderStatusRequest, logKey, log_time, log_name, token, errorCode, errorMessage);
            });
            authTokenManager.refreshToken();
        }

        private void requestOrderStatus(CheckOrderStatusRequest checkOrderStatusRequest, String logKey, String log_time, String log_name, String token, int errorCode, String errorMessage) {
            AbhaAddressApiFactory.getInstance("").getApi("").getOrderStatus(token, checkOrderStatusRequest, "V2").enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String response_time = DateUtils.formatNow("HH:mm:ss");
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", logKey, "ndhm/get/scanandpay/order/status", new Gson().toJson(checkOrderStatusRequest), log_time, String.valueOf(response.code()), response.body(), response_time), log_name);

                    // The order-status body is only logged; it changes nothing on screen and does
                    // not end either loop.
                    if (response.isSuccessful()) {
                        AppUtils.logMessage(TAG, "Get order status response: " + response.body());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Only timeouts are written to the log file; other failures leave no record
                    // here.
                    if (t instanceof java.net.SocketTimeoutException) {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", logKey, "ndhm/get/scanandpay/order/status", new Gson().toJson(checkOrderStatusRequest), log_time, "", "", ""), log_name);
                    }
                }
            });
        }
    };

    private void onBackClicked(View view) {
        cancelPayment();
    }

    /**
     * Logs the cancel event to both clients, then navigates to the scan-and-pay screen; it returns
     * true in every case.
     */
    public boolean cancelPayment() {
        try {
            Bundle scan_pay_payment_cancel_back_btn_pressed = new Bundle();
            scan_pay_payment_cancel_back_btn_pressed.putString("PaymentOrderNumber", orderNumber);
            HashMap<String, Object> scan_pay_cancel = new HashMap<String, Object>();
            scan_pay_cancel.put("PaymentOrderNumber", orderNumber);

            analytics.logEvent("scan_pay_payment_cancel_back_btn_pressed", scan_pay_payment_cancel_back_btn_pressed);
            clevertapApi.pushEvent("Scan Pay Payment Cancel Back Button Pressed", scan_pay_cancel);
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: "+e.getMessage());
        }

        AppNavigationActivity.getInstance().openScanAndPay("V2");
        return true;
    }

    /**
     * Bridge object whose annotated methods page scripts can call as PaymentInterface.success and
     * PaymentInterface.error.
     */
    class PaymentJsInterface {
        @JavascriptInterface
        public void success(String message) {
        }

        @JavascriptInterface
        public void error(String message) {
        }
    }

}

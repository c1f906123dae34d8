package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.PdfViewerActivity;
import apps.driefcase.com.model.CheckPaymentStatusRequest;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ScanAndPayV3WebViewFragment extends Fragment {

    private WebView webView;
    
    private String webPageTitle = "", orderNumber = "";
    /**
     * Counts payment status requests; pollPaymentStatus sends nothing once this exceeds 60, so at
     * most 61 requests go out per fragment instance.
     */
    private int pollCount = 0;
    private String requestId = "";
    /**
     * Counts reloads after the page reports a null property error. It is never reset, so the limit
     * of two reloads applies to the whole life of the fragment.
     */
    private int retryCount = 0;
    private LinearLayout paymentSuccessLayout;
    /**
     * Stays empty until a successful payment reply supplies a link; PaymentStatusCallback hides
     * the receipt button while it is empty or the text null.
     */
    private String receiptLink = "";
    private Context context;
    private FirebaseAnalytics firebaseAnalytics;
    private CleverTapAPI clevertap;
    private TextView viewReceiptButton;
    private ImageView tickImageView;
    private String xAuthToken;

    public ScanAndPayV3WebViewFragment() {
        // Required empty public constructor
    }

    /**
     * These static accessors give PaymentStatusCallback, OrderStatusPoller and
     * TickAnimationCallback access to private state. getHandler returns null until onViewCreated
     * creates the handler, which happens only when an order number is present.
     */
    static CleverTapAPI getClevertap(ScanAndPayV3WebViewFragment fragment) {
        return fragment.clevertap;
    }

    static WebView getWebView(ScanAndPayV3WebViewFragment fragment) {
        return fragment.webView;
    }

    static LinearLayout getPaymentSuccessLayout(ScanAndPayV3WebViewFragment fragment) {
        return fragment.paymentSuccessLayout;
    }

    static Context getHostContext(ScanAndPayV3WebViewFragment fragment) {
        return fragment.context;
    }

    static FirebaseAnalytics getFirebaseAnalytics(ScanAndPayV3WebViewFragment fragment) {
        return fragment.firebaseAnalytics;
    }

    static Handler getHandler(ScanAndPayV3WebViewFragment fragment) {
        return fragment.handler;
    }

    static String getOrderNumber(ScanAndPayV3WebViewFragment fragment) {
        return fragment.orderNumber;
    }

    static String getReceiptLink(ScanAndPayV3WebViewFragment fragment) {
        return fragment.receiptLink;
    }

    static String getRequestId(ScanAndPayV3WebViewFragment fragment) {
        return fragment.requestId;
    }

    static ImageView getTickImageView(ScanAndPayV3WebViewFragment fragment) {
        return fragment.tickImageView;
    }

    static TextView getViewReceiptButton(ScanAndPayV3WebViewFragment fragment) {
        return fragment.viewReceiptButton;
    }

    static String getXAuthToken(ScanAndPayV3WebViewFragment fragment) {
        return fragment.xAuthToken;
    }

    static void setReceiptLink(ScanAndPayV3WebViewFragment fragment, String receiptLink) {
        fragment.receiptLink = receiptLink;
    }

    static void startInvoiceDownload(ScanAndPayV3WebViewFragment fragment, String url) {
        fragment.downloadInvoice(url);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scan_pay_web_view_v3_layout, container, false);
        TextView webPageTitleTextView;
        String webViewUrl = "";

        // Kept in a field because the invoice download callback runs later and needs it to reach
        // the files directory and start the PDF viewer.
        context = getContext();
        if (getContext() != null) {
            Intent intent = new Intent();
            intent.setAction("hideHeaderNavBar");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

            Intent hideFooterIntent = new Intent();
            hideFooterIntent.setAction("hideFooterNavBar");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(hideFooterIntent);
        }
        AppConstants.applyFontRecursively((ViewGroup) view.findViewById(R.id.parent));
        webPageTitleTextView = view.findViewById(R.id.webPageTitle);
        webView = view.findViewById(R.id.web_view);
        paymentSuccessLayout = view.findViewById(R.id.llPaymentSuccess);
        viewReceiptButton = view.findViewById(R.id.tvViewReceipt);
        tickImageView = view.findViewById(R.id.tickImageView);

        // Without arguments the URL and order number stay empty, so a blank page loads and
        // onViewCreated starts no polling. A missing orderNumber key yields null, which
        // onViewCreated also checks.
        if (getArguments() != null) {
            webViewUrl = getArguments().getString("webViewUrl");
            webPageTitle = getArguments().getString("webPageTitle");
            orderNumber = getArguments().getString("orderNumber");
            requestId = getArguments().getString("requestId");
            xAuthToken = getArguments().getString("xAuthToken");
            webPageTitleTextView.setText("Payment");
        }
        // The analytics clients are created only here. When there is no context they stay null,
        // and cancelPayment relies on its try block to get past that.
        if (getContext() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("PaymentOrderNumber", orderNumber);
            Map<String, Object> prop = new HashMap<>();
            prop.put("PaymentOrderNumber", orderNumber);
            firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            clevertap = CleverTapAPI.getDefaultInstance(getContext());
            firebaseAnalytics.logEvent("scan_pay_payment_started", bundle);
            clevertap.pushEvent("Scan Pay Payment Started", prop);
        }


        LinearLayout button = view.findViewById(R.id.backLayout);

        button.setOnClickListener(v -> {
            onBackClicked(v);
        });

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With multiple windows enabled, the page's requests for a new window go to onCreateWindow
        // below instead of loading in place.
        settings.setSupportMultipleWindows(true);


        webView.addJavascriptInterface(new PaymentJsInterface(), "PaymentInterface");

        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        AppUtils.log("ScanAndPayV3WebViewFragment", "Main overrideUrl: " + webViewUrl);
        String finalWebViewUrl = webViewUrl;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                AppUtils.log("ScanAndPayV3WebViewFragment", "overrideUrl1: " + request.getUrl().toString());
                if (request.getUrl().toString().startsWith("upi://")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(request.getUrl().toString()));
                    Intent chooser = Intent.createChooser(intent, "Pay with...");
                    startActivityForResult(chooser, 1, null);

                } else {
                    view.loadUrl(request.getUrl().toString());
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            private void reload() {
                webView.reload();
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String responseTime = DateUtils.getCurrentTime("HH:mm:ss");

                AppUtils.log("ScanAndPayV3WebViewFragment", "Console Error: " + consoleMessage.message());
                // On the first two null property errors the page reloads after one second. For
                // example, retryCount goes from 0 to 1 and then from 1 to 2 on those reloads. At 2
                // the else branch logs the error, putting the count where other entries put the
                // response code, shows a toast and cancels the payment.
                if (consoleMessage.message().contains("Cannot read properties of null")) {

                    if (retryCount < 2) {
                        retryCount++;
                        // new Handler() binds to the looper of the calling thread, which here is
                        // the WebView's UI thread, so the reload runs there.
                        new Handler().postDelayed(this::reload, 1000);
                    } else {
                        AppUtils.writeApiLog(AppConstants.buildLogEntry("Success", DriefCaseApplication.userId + "_" + DriefCaseApplication.getSessionId(), finalWebViewUrl, "",
                                "", String.valueOf(retryCount), consoleMessage.message(),
                                responseTime), (DriefCaseApplication.userId + "_" + DateUtils.getCurrentTime("ddMM")));
                        ToastHelper.getInstance().showToast(((Activity) getContext()), getString(R.string.something_went_wrong_please_try_again));
                        cancelPayment();
                    }
                }
                // Returning true marks the message as handled, so the WebView does not also print
                // it to its own console log.
                return true;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                // Confirming at once lets the page unload without showing a leave-page dialog.
                result.confirm();
                return true;
            }


            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The child WebView gets the same JavaScript and storage settings plus zoom, and
                // is added as a child of the parent WebView. It is then returned to the opener
                // through the WebViewTransport in resultMsg, and sendToTarget must follow
                // setWebView so the new window is attached before loading continues.
                WebView newWebView = new WebView(getContext());
                newWebView.getSettings().setJavaScriptEnabled(true);
                newWebView.getSettings().setDomStorageEnabled(true);
                newWebView.getSettings().setSupportZoom(true);
                newWebView.getSettings().setBuiltInZoomControls(true);
                newWebView.getSettings().setSupportMultipleWindows(true);


                view.addView(newWebView);
                WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport) resultMsg.obj;
                webViewTransport.setWebView(newWebView);
                resultMsg.sendToTarget();

                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        AppUtils.log("ScanAndPayV3WebViewFragment", "overrideUrl2: " + request.getUrl().toString());
                        if (request.getUrl().toString().startsWith("upi://")) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(request.getUrl().toString()));
                            Intent chooser = Intent.createChooser(intent, "Pay with...");
                            startActivityForResult(chooser, 1, null);
                        } else {
                            view.loadUrl(request.getUrl().toString());
                        }
                        return true;
                    }
                });
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

        });

        webView.loadUrl(webViewUrl);

        return view;
    }
    
    
    
    /**
     * Both pollers are fixed instances because Handler.removeCallbacks matches by reference; a
     * freshly created Runnable would never cancel one that is already pending.
     */
    Runnable paymentStatusPoller = this::pollPaymentStatus;
    Runnable orderStatusPoller = new OrderStatusPoller(this);
    /**
     * Created lazily in onViewCreated and shared by both pollers and PaymentStatusCallback, so all
     * scheduling runs on the thread that created it.
     */
    private Handler handler;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Polling starts only when there is an order number. The first payment check runs after 10
        // seconds, and PaymentStatusCallback posts later ones every 5 seconds while the code is 0.
        // The order check starts after 30 seconds and reposts itself every 30.
        if (orderNumber != null && !orderNumber.isEmpty()) {
            if (handler == null) {
                handler = new Handler();
            }
            // Removing first keeps at most one pending payment poll if the view is created again
            // on the same fragment.
            handler.removeCallbacks(paymentStatusPoller);
            handler.postDelayed(paymentStatusPoller, 10000);

            handler.postDelayed(orderStatusPoller, 30000);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops pending polls when the view goes away. A request already in flight can still
        // deliver its reply afterwards, which is why PaymentStatusCallback checks for a view
        // before reposting.
        if (handler != null) {
            handler.removeCallbacks(paymentStatusPoller);
            handler.removeCallbacks(orderStatusPoller);
        }
    }
    
    
    
    private void requestPaymentStatus(CheckPaymentStatusRequest checkPaymentStatusRequest, String sessionKey, String timeStamp,
                                      String dateStamp, String token, int errorCode, String errorMessage) {
        ApiClient.getClient("").getService("").checkPaymentStatus(token, checkPaymentStatusRequest, "v3").enqueue(new PaymentStatusCallback(this, sessionKey, checkPaymentStatusRequest, timeStamp, dateStamp));
    }

    private void pollPaymentStatus() {
        // pollCount passes this check at every value from 0 to 60, so the 61st call is the last
        // one that sends a request; after that the method does nothing and polling ends.
        if (pollCount <= 60) {
            pollCount++;
            CheckPaymentStatusRequest checkPaymentStatusRequest = new CheckPaymentStatusRequest();
            checkPaymentStatusRequest.setRequestId(requestId);
            checkPaymentStatusRequest.setOrderNumber(orderNumber);
            String sessionKey = DriefCaseApplication.userId + "_" + DriefCaseApplication.getSessionId();
            String dateStamp = DriefCaseApplication.userId + "_" + DateUtils.getCurrentTime("ddMM");
            String timeStamp = DateUtils.getCurrentTime("HH:mm:ss");
            // The request is sent only from the token callback, after AuthTokenManager refreshes
            // the token, while the log stamps are captured now, at poll time.
            new AuthTokenManager(getContext(), (token, errorCode, errorMessage) -> requestPaymentStatus(checkPaymentStatusRequest, sessionKey, timeStamp, dateStamp, token, errorCode, errorMessage)).refreshToken();
        }
    }

    class PaymentJsInterface {
        @JavascriptInterface
        public void error(String msg) {
        }

        @JavascriptInterface
        public void success(String msg) {
        }
    }
    private void onBackClicked(View view) {
        cancelPayment();
    }

    /**
     * Used when the invoice PDF cannot be downloaded: it opens the receipt link in
     * GenericWebViewFragment with JavaScript enabled instead.
     */
    private void openWebViewFallback() {
        Bundle bundle = new Bundle();
        bundle.putString("webViewUrl", receiptLink);
        bundle.putBoolean("enableJavaScript", true);
        Fragment webViewFragment = new GenericWebViewFragment();
        webViewFragment.setArguments(bundle);
        AppNavigationActivity.getInstance().replaceFragment(webViewFragment);
    }

    private void downloadInvoice(String invoiceUrl) {
        ProgressLoader.getInstance().show();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(invoiceUrl)
                .build();

        // FirebasePerfOkHttpClient.enqueue wraps the OkHttp call so that Firebase Performance
        // Monitoring also measures the request.
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                ProgressLoader.getInstance().hide();
                e.printStackTrace();
                openWebViewFallback();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ProgressLoader.getInstance().hide();
                if (response.isSuccessful()) {
                    // The invoice is written to the app's internal files directory under a fixed
                    // name, so each download overwrites the previous one.
                    String extStorage = context.getFilesDir().getAbsolutePath();

                    File fileOutputStream = new File(extStorage, "Invoice.pdf");

                    // try-with-resources closes both streams after copying in 4096-byte chunks
                    // until read returns -1, so the viewer starts only once the file is complete.
                    try (InputStream in = response.body().byteStream();
                        OutputStream out = new FileOutputStream(fileOutputStream)) {

                        byte[] bufferLen = new byte[4096];
                        int len;
                        while ((len = in.read(bufferLen)) != -1) {
                            out.write(bufferLen, 0, len);
                        }
                    }

                    Intent intent = new Intent(context, PdfViewerActivity.class);
                    intent.putExtra("pdfFilePath", fileOutputStream.getPath());
                    intent.putExtra("isInvoice", true);
                    DriefCaseApplication.setDefaultDocumentType("Invoice");
                    context.startActivity(intent);
                } else {
                    response.close();
                    openWebViewFallback();
                }
            }
        });
    }


    /**
     * Called by the back button and by the page error handler. It logs a cancel event, catching
     * any failure such as analytics clients left null without a context, then asks the navigation
     * activity to open the V3 scan-and-pay screen. It always returns true.
     */
    public boolean cancelPayment() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("PaymentOrderNumber", orderNumber);
            Map<String, Object> prop = new HashMap<>();
            prop.put("PaymentOrderNumber", orderNumber);
            firebaseAnalytics.logEvent("scan_pay_payment_cancel_back_btn_pressed", bundle);
            clevertap.pushEvent("Scan Pay Payment Cancel Back Button Pressed", prop);
        } catch (Exception e) {
            AppUtils.log("Exception", "Exception: " + e.getMessage());
        }

        AppNavigationActivity.getInstance().openScanAndPay("V3");
        return true;
    }
}

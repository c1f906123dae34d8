/*
 * Shows a payment page in a WebView, and when a loaded URL contains the redirect marker string it
 * reads the order and payment fields from that URL's query. It sends those fields to a
 * confirm-appointment endpoint, then polls an appointment-status endpoint once a second until an
 * order comes back CONFIRMED. On confirmation it records analytics events and opens
 * AppointmentDetailViewActivity with the booking details passed in on the launching intent. The
 * confirm response stores messageId and transactionId in fields that the polling Runnable reads,
 * so polling is started only from that response's callback. The shared handler carries the polls,
 * and onDestroy removes any poll still pending.
 */
package apps.driefcase.com.activity;

import android.content.Context;
import android.content.Intent;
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
import apps.driefcase.com.model.ConfirmAppointmentRequest;
import apps.driefcase.com.model.EuaSearchResponse;
import apps.driefcase.com.model.EuaSearchResultSecondRequest;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.RetrofitClient;

/**
 * Most of the String fields are copied from the launching intent in onCreate and are passed on,
 * unchanged, as extras to the detail screen once the appointment is confirmed.
 */
public class PaymentWebViewActivity extends AppBaseAppCompatActivity {

    private WebView webView;
    private Context context;
    private String selectedDoctorImage;
    private String selectedHspaLogo;
    private String selectedHspaName;
    private String selectedDoctorHospitalName;
    private String doctorName;
    private String languages;
    private String patientName;
    private String patientAbha;
    private String hprId;
    private String education;
    private String experience;
    private String appointmentDate;
    private String appointmentTime;
    /**
     * Created lazily on the first matching redirect, inside a WebViewClient callback, so it posts
     * to that callback's thread; both the confirm callback and the polling Runnable post through
     * it.
     */
    private Handler handler;
    /**
     * Set from the confirm response and read by appointmentStatusTask, so they are null until that
     * response arrives; the first poll is posted only after they are assigned.
     */
    private String messageId;
    private String transactionId;
    /**
     * Both the page that is loaded and the reference origin that isPaymentOrigin compares
     * permission requests against.
     */
    private String paymentUri;
    /**
     * Copied from the intent into the confirm request unchanged.
     */
    private String initRequestMessageId;
    private FirebaseAnalytics firebaseAnalytics;
    private com.clevertap.android.sdk.CleverTapAPI clevertapInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_payment_view);
        context = this;
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        clevertapInstance = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context);
        DriefCaseApplication.setHostContext(context);
        webView = findViewById(R.id.paymentWebView);
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        webView.setVerticalScrollBarEnabled(true);

        // Enable media playback without user gesture
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Set a WebChromeClient to handle permissions
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Grant permission to the requested resources for the payment page's own origin
                if (isPaymentOrigin(request.getOrigin())) {
                    // Grants every resource exactly as requested; any other origin, or a null one,
                    // is refused through isPaymentOrigin.
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
        });

        // A missing extra yields null, and that null is later forwarded as-is to the detail
        // screen.
        patientName = getIntent().getStringExtra("patientName");
        patientAbha = getIntent().getStringExtra("patientAbha");
        hprId = getIntent().getStringExtra("hprId");
        education = getIntent().getStringExtra("education");
        experience = getIntent().getStringExtra("experience");
        appointmentDate = getIntent().getStringExtra("appointmentDate");
        appointmentTime = getIntent().getStringExtra("appointmentTime");
        selectedHspaName = getIntent().getStringExtra("selectedHspaName");
        selectedDoctorImage = getIntent().getStringExtra("selectedDoctorImage");
        selectedHspaLogo = getIntent().getStringExtra("selectedHspaLogo");
        patientName = getIntent().getStringExtra("patientName");
        languages = getIntent().getStringExtra("languages");
        doctorName = getIntent().getStringExtra("doctorName");
        selectedDoctorHospitalName = getIntent().getStringExtra("selectedDoctorHospitalName");
        paymentUri = getIntent().getStringExtra("paymentUri");
        initRequestMessageId = getIntent().getStringExtra("initRequestMessageId");

        // Set a custom WebViewClient
        webView.setWebViewClient(new WebViewClient());
        // Shows the loader when each page starts and hides it when it finishes; the redirect
        // branch below shows it again so that it stays up while the confirm call and the first
        // status poll run.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LoaderManager.getInstance(context).showLoader();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoaderManager.getInstance(context).hideLoader();
                AppUtils.logMessage("PaymentWebViewActivity", "Webview URL: " + url);
                // The match is a plain substring test on the whole URL, and each finished load of
                // a matching URL sends its own confirm request.
                if (url.contains("medrecords.example")) {
                    try {
                        LoaderManager.getInstance(PaymentWebViewActivity.this.context).showLoader();
                        // Example: a redirect ending
                        // "?order_status=PAID&payment_status=SUCCESS&transaction_id=T1&order_id=O9"
                        // splits into four pieces; the first still holds the path, but splitting
                        // it on '=' gives the path with "?order_status" and then "PAID", and index
                        // 1 is "PAID". Values are not URL-decoded, and a field that is absent
                        // stays "".
                        String[] responseArr = url.split("&");
                        String order_status = "";
                        String payment_status = "";
                        String transaction_id = "";
                        String order_Id = "";
                        for (String responseStr : responseArr) {
                            if (responseStr.contains("order_status=")) {
                                // Splits on every '=', so a value that itself contains '=' keeps
                                // only the part before its second '='.
                                String[] statusArr = Pattern.compile("[=]").split(responseStr);
                                if (statusArr.length > 1) {
                                    order_status = statusArr[1].trim();
                                }
                            }

                            if (responseStr.contains("payment_status=")) {
                                String[] statusArr = Pattern.compile("[=]").split(responseStr);
                                if (statusArr.length > 1) {
                                    payment_status = statusArr[1].trim();
                                }
                            }

                            if (responseStr.contains("transaction_id=")) {
                                String[] statusArr = Pattern.compile("[=]").split(responseStr);
                                if (statusArr.length > 1) {
                                    transaction_id = statusArr[1].trim();
                                }
                            }

                            if (responseStr.contains("order_id=")) {
                                String[] statusArr = Pattern.compile("[=]").split(responseStr);
                                if (statusArr.length > 1) {
                                    order_Id = statusArr[1].trim();
                                }
                            }
                        }

                        // Created here, before the request is sent, so the confirm callback always
                        // has a handler to post to.
                        if (handler == null) {
                            handler = new Handler();
                        }

                        ConfirmAppointmentRequest confirmAppointmentRequest = new ConfirmAppointmentRequest();
                        confirmAppointmentRequest.setPaymentStatus(payment_status);
                        // The URL's order_id goes into the payment transaction id, and its
                        // transaction_id goes into the transaction id.
                        confirmAppointmentRequest.setPayment_TxnId(order_Id);
                        confirmAppointmentRequest.setTransactionId(transaction_id);
                        confirmAppointmentRequest.setInitRequestMessageId(initRequestMessageId);
                        // The full redirect URL is sent along with the parsed fields.
                        confirmAppointmentRequest.setHspaRedirectUrl(url);
                        confirmAppointmentRequest.setOrderStatus(order_status);
                        confirmAppointmentRequest.setUserId(DriefCaseApplication.getAppUserId());
                        AppUtils.logMessage("PaymentWebViewActivity", "ConfirmAppointmentRequest: " + new Gson().toJson(confirmAppointmentRequest));
                        RetrofitClient.getInstance("").getApiService("").confirmAppointment(DriefCaseApplication.getSessionId(), confirmAppointmentRequest).enqueue(new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) {
                                AppUtils.logMessage("AppointmentDetailViewActivity", "ConfirmAppointmentResponse: " + response.body());
                                if (response.isSuccessful()) {
                                    if (response.body() != null) {
                                        EuaSearchResponse euaSearchResponse = new EuaSearchResponse();
                                        // The body is cast to String, so the API call must deliver
                                        // the raw JSON text; Gson then parses it, replacing the
                                        // empty object created on the line before.
                                        euaSearchResponse = new Gson().fromJson((String) response.body(), EuaSearchResponse.class);
                                        messageId = euaSearchResponse.getMessageId();
                                        transactionId = euaSearchResponse.getTransactionId();
                                        if (handler == null) {
                                            handler = new Handler();
                                        }

                                        // The first status poll runs one second later, and the
                                        // loader stays visible until that poll answers.
                                        handler.postDelayed(appointmentStatusTask, 1000);
                                    } else {
                                        // An empty body hides the loader with no retry, so the
                                        // user stays on the redirect page.
                                        LoaderManager.getInstance(context).hideLoader();
                                    }
                                } else {
                                    // An unsuccessful HTTP code also ends the flow with no retry.
                                    LoaderManager.getInstance(context).hideLoader();
                                }
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                // A network failure hides the loader, and nothing is sent again.
                                LoaderManager.getInstance(context).hideLoader();
                            }
                        });
                    } catch (Exception ex) {
                        // Any exception while parsing the URL or building the request is logged,
                        // and only the loader is cleared.
                        AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                        LoaderManager.getInstance(context).hideLoader();
                    }
                }
            }
        });

        // Load the payment URL
        String paymentUrl = getIntent().getStringExtra("paymentUri");
        webView.loadUrl(paymentUrl);
    }

    /**
     * Each run sends one status request built from the ids stored by the confirm callback, and it
     * reschedules itself after a successful parse that finds no confirmed order.
     */
    Runnable appointmentStatusTask = new Runnable() {
        @Override
        public void run() {
            EuaSearchResultSecondRequest request = new EuaSearchResultSecondRequest();
            request.setUniqueId("0");
            request.setTransactionId(transactionId);
            request.setMessageId(messageId);
            AppUtils.logMessage("AppointmentDetailViewActivity", "ConfirmAppointmentStatusRequest: " + new Gson().toJson(request));
            RetrofitClient.getInstance("").getApiService("").appointmentStatus(DriefCaseApplication.getSessionId(), request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    // Hidden on every response, including ones that lead to another poll, so later
                    // polls run without the loader showing.
                    LoaderManager.getInstance(context).hideLoader();
                    AppUtils.logMessage("AppointmentDetailViewActivity", "ConfirmAppointmentStatusResponse: " + response.body());
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject((String) response.body());
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                    JSONObject dataObj = jsonArray.getJSONObject(i);
                                    // The null-message test is done on the entry's serialized
                                    // text; entries whose message is null are skipped rather than
                                    // treated as errors.
                                    if (!dataObj.toString().contains("\"message\":null") && !dataObj.toString().contains("\"message\": null")) {
                                        // Any missing key from here on throws JSONException, which
                                        // is caught per entry, so a malformed entry skips only
                                        // itself and the loop continues.
                                        JSONObject messageObj = dataObj.getJSONObject("message");
                                        JSONObject orderObj = messageObj.getJSONObject("order");
                                        String appointmentState = orderObj.getString("state");
                                        JSONObject tagObj = orderObj.getJSONObject("fulfillment").getJSONObject("tags");
                                        String video_conference_link = tagObj.getString("teleconsultation_uri");
                                        JSONObject contextObj = dataObj.getJSONObject("context");
                                        // These locals shadow the fields; the response's own
                                        // context ids are forwarded to the detail screen, while
                                        // the fields used for polling stay unchanged.
                                        String transactionId = contextObj.getString("transaction_id");
                                        String messageId = contextObj.getString("message_id");

                                        // The comparison ignores case, and only this state acts;
                                        // any other state is ignored and polling continues.
                                        if (appointmentState.equalsIgnoreCase("CONFIRMED")) {
                                            // Firebase Analytics Event (uhi_appt_booking_confirmed)
                                            firebaseAnalytics.logEvent("uhi_appt_booking_confirmed", new Bundle());
                                            // CleverTap Event (UHI Appointment Booking Confirmed)
                                            clevertapInstance.pushEvent("UHI Appointment Booking Confirmed");
                                            // CleverTap User Property (Has Booked UHI Appointment = Yes)
                                            HashMap<String, Object> userPropInfo = new HashMap<>();
                                            userPropInfo.put("Has Booked UHI Appointment", "Yes");
                                            clevertapInstance.pushProfile(userPropInfo);

                                            Intent appointmentDetailViewActivity = new Intent(context, AppointmentDetailViewActivity.class);
                                            // The appointment id comes from the order object in
                                            // the response, not from the intent.
                                            appointmentDetailViewActivity.putExtra("appointmentId", orderObj.getString("id"));
                                            appointmentDetailViewActivity.putExtra("patientName", patientName);
                                            appointmentDetailViewActivity.putExtra("patientAbha", patientAbha);
                                            appointmentDetailViewActivity.putExtra("selectedDoctorHospitalName", selectedDoctorHospitalName);
                                            appointmentDetailViewActivity.putExtra("hprId", hprId);
                                            appointmentDetailViewActivity.putExtra("education", education);
                                            appointmentDetailViewActivity.putExtra("experience", experience);
                                            appointmentDetailViewActivity.putExtra("appointmentDate", appointmentDate);
                                            appointmentDetailViewActivity.putExtra("appointmentTime", appointmentTime);
                                            appointmentDetailViewActivity.putExtra("languages", languages);
                                            appointmentDetailViewActivity.putExtra("doctorName", doctorName);
                                            appointmentDetailViewActivity.putExtra("selectedDoctorImage", selectedDoctorImage);
                                            appointmentDetailViewActivity.putExtra("selectedHspaLogo", selectedHspaLogo);
                                            appointmentDetailViewActivity.putExtra("selectedHspaName", selectedHspaName);
                                            appointmentDetailViewActivity.putExtra("appointmentState", appointmentState);
                                            appointmentDetailViewActivity.putExtra("videoCallLink", video_conference_link);
                                            appointmentDetailViewActivity.putExtra("transactionId", transactionId);
                                            appointmentDetailViewActivity.putExtra("messageId", messageId);
                                            startActivity(appointmentDetailViewActivity);
                                            // Finishing makes isFinishing() true, which stops the
                                            // reschedule below, and removes the payment page from
                                            // the back stack.
                                            finish();
                                        }
                                    }
                                    } catch (Exception ex) {
                                        AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                                    }
                                }
                                // Not confirmed yet (a CONFIRMED order finishes this screen): ask again in a
                                // second, until the order is confirmed or the screen closes.
                                if (!isFinishing()) {
                                    // The handler is never null here, because it was created
                                    // before the first post.
                                    handler.postDelayed(appointmentStatusTask, 1000);
                                }
                            } catch (Exception ex) {
                                // If the body is not JSON or has no "result" array, the exception
                                // is thrown before the reschedule, so polling stops for good.
                                AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    // A network failure during polling ends the polling; no further request is
                    // posted.
                    LoaderManager.getInstance(context).hideLoader();
                }
            });
        }
    };

    /**
     * Scheme and host are compared without regard to case, and the port must match exactly;
     * Uri.getPort returns -1 when no port is written, so a payment URI without a port does not
     * match an origin that spells out :443, even on the same host and scheme.
     */
    private boolean isPaymentOrigin(Uri origin) {
        if (origin == null || paymentUri == null) {
            // With no origin or no payment URI, every permission request is denied.
            return false;
        }
        Uri payment = Uri.parse(paymentUri);
        return origin.getScheme() != null && origin.getScheme().equalsIgnoreCase(payment.getScheme())
                && origin.getHost() != null && origin.getHost().equalsIgnoreCase(payment.getHost())
                && origin.getPort() == payment.getPort();
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops a poll that is still waiting on the handler; a request already in flight can
            // still call back after this point.
            handler.removeCallbacks(appointmentStatusTask);
        }
        super.onDestroy();
        if (webView != null) {
            // Clears the WebView's cache and history before destroying it, so a later instance
            // starts without them.
            webView.clearCache(true);
            webView.clearHistory();
            webView.destroy();
        }
        finish();
    }
}

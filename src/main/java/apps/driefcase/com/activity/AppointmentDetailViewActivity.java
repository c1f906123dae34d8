/*
 * Shows one booked consultation, filled from the launching intent's extras, and offers video call,
 * chat, cancellation and navigation back to the booking or appointments screens. onCreate binds
 * the views. onStart copies extras into fields and views and wires the click handlers. onResume
 * then uses the expiry flag set in onStart to either mark the call tile expired or ask the server
 * for the order state. messageId, transactionId and appointmentId are shared by the video-call
 * launch, the order-state check and the chat-history request. Cancellation takes two calls:
 * onCancelClicked sends the first, then CancelFirstResponseCallback waits and calls
 * sendCancelSecondRequest for the result.
 */
package apps.driefcase.com.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CancelAppointmentRequest;
import apps.driefcase.com.model.CancelAppointmentStatusResponse;
import apps.driefcase.com.model.ChatHistoryRequest;
import apps.driefcase.com.model.CheckVideoCallStatusRequest;
import apps.driefcase.com.model.DoctorSearchResultContextClass;
import apps.driefcase.com.model.EuaSearchResultSecondRequest;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ProgressLoader;
import unnamed.RetrofitClient;
import unnamed.AppUtils;
import unnamed.SvgLoader;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.DialogCallback;
import unnamed.ToastHelper;
import com.google.gson.Gson;
import unnamed.DateTimeUtils;
import androidx.core.content.ContextCompat;
import unnamed.AppConstants;
import unnamed.MessageDialog;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

public class AppointmentDetailViewActivity extends AppBaseAppCompatActivity {
    /**
     * Only the camera is checked on API 33 and above; older versions use
     * cameraAndStoragePermissions, which adds external storage read.
     */
    private static final String[] cameraPermissionsApi33 = {
            Manifest.permission.CAMERA
    };
    ImageView doctorImageView, hspaLogoView, backButton, doctorDefaultImageView;
    Button allAppointmentsButton, cancelButton;
    TextView doctorNameText, educationText, hprIdText, languagesText, experienceText, appointmentDateText, appointmentTimeText, patientNameText, hspaNameText,
            appointmentStatusText, appointmentStatusNoteText, hospitalNameText;
    /**
     * Always this activity, set in onCreate; it is cast to Activity for toasts and the SVG loader,
     * so it must not hold any other kind of Context.
     */
    Context context;
    FirebaseAnalytics firebaseAnalytics;
    LinearLayout videoCallLayout, hspaLogoNameLayout, chatLayout;
    CleverTapAPI cleverTapInstance;
    /**
     * Empty defaults stand when the matching extra is absent, since onStart reads these only
     * behind hasExtra checks. messageId, transactionId and appointmentId go into every server
     * request and into the video-call and chat intents.
     */
    private String hospitalName = "", appointmentState = "", transactionId = "", messageId = "";
    private String appointmentId, videoCallUrl;
    /**
     * isAppointmentExpired comes from the intent. expiredHandled is set once the call tile is
     * marked expired, either from that flag in onResume or from a CONSULT_COMPLETED order state,
     * and it makes the tile show an expired toast instead of starting a call.
     */
    private boolean isAppointmentExpired, expiredHandled;
    private String selectedDoctorImage, selectedHspaLogo, selectedHspaName;
    /**
     * Shared by requestPermissions in startVideoCall and the check in onRequestPermissionsResult;
     * the two must match for the call to launch after the permission prompt.
     */
    private final int permissionRequestCode = 1001;
    private final String[] cameraAndStoragePermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Set before any lifecycle callback, so an intent without videoCallLink leaves an empty URL,
     * which isValidUrl rejects.
     */
    public AppointmentDetailViewActivity() {
        videoCallUrl = "";
        isAppointmentExpired = false;
        expiredHandled = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.appointment_details);
        context = this;
        DriefCaseApplication.setHostContext(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        cleverTapInstance = CleverTapAPI.getDefaultInstance(context);
        videoCallLayout = findViewById(R.id.videoCallLayout);
        doctorNameText = findViewById(R.id.doctorName);
        educationText = findViewById(R.id.education);
        hprIdText = findViewById(R.id.hprId);
        languagesText = findViewById(R.id.languages);
        experienceText = findViewById(R.id.experienceYears);
        appointmentDateText = findViewById(R.id.appointmentDate);
        appointmentTimeText = findViewById(R.id.appointmentTime);
        patientNameText = findViewById(R.id.patientNameWithAbha);
        allAppointmentsButton = findViewById(R.id.btnAllAppointments);
        cancelButton = findViewById(R.id.cancelAppointment);
        backButton = findViewById(R.id.backAppointmentDetails);
        appointmentStatusText = findViewById(R.id.appointmentStatus);
        appointmentStatusNoteText = findViewById(R.id.appointmentStatusNote);
        doctorDefaultImageView = findViewById(R.id.doctorDefaultImage);
        doctorImageView = findViewById(R.id.doctorImage);
        hspaLogoView = findViewById(R.id.hspaLogo);
        hspaNameText = findViewById(R.id.hspaName);
        hspaLogoNameLayout = findViewById(R.id.hspaLogoName);
        hospitalNameText = findViewById(R.id.hospitalName);
        chatLayout = findViewById(R.id.chatLayout);
        // Read once here rather than in onStart with the other extras; if it is absent, the empty
        // value from the constructor remains.
        if (getIntent().hasExtra("videoCallLink")) {
            videoCallUrl = getIntent().getStringExtra("videoCallLink");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // The back key opens BookConsultationActivity and finishes this screen, and the event is
        // still passed on to the superclass afterwards.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(AppointmentDetailViewActivity.this, BookConsultationActivity.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Launches only when every requested permission was granted. An empty result array, as
        // from an interrupted request, does not launch.
        if (requestCode != permissionRequestCode || grantResults.length == 0) return;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != android.content.pm.PackageManager.PERMISSION_GRANTED) return;
        }
        // The extras match those built in startVideoCall, so the call screen gets the same data
        // whether the permissions were already held or have just been granted.
        Intent intent = new Intent(AppointmentDetailViewActivity.this, AppointmentVideoCallActivity.class);
        intent.putExtra("VideoCallUrl", videoCallUrl);
        intent.putExtra("messageId", messageId);
        intent.putExtra("transactionId", transactionId);
        intent.putExtra("orderId", appointmentId);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A locked application state with a stored error redirects to the navigation screen with
        // the feedback form. Both flags are cleared first so the redirect happens only once. Code
        // below still runs after finish(), since finish does not return early.
        if (DriefCaseApplication.isLocked() && !DriefCaseApplication.getLastError().isEmpty()) {
            firebaseAnalytics.logEvent("uhi_feedback_page_displayed", new Bundle());
            cleverTapInstance.pushEvent("UHI Feedback Page Displayed");
            DriefCaseApplication.setLocked(false);
            DriefCaseApplication.setLastError("");
            Intent intent = new Intent(AppointmentDetailViewActivity.this, AppNavigationActivity.class).putExtra("DontShowReview", true);
            intent.putExtra("showFeedbackForm", true);
            startActivity(intent);
            finish();
        }
        // onStart runs before onResume, so isAppointmentExpired already reflects the intent here.
        // An expired appointment is marked locally with no server call; otherwise the order state
        // is fetched again on every resume.
        if (!isAppointmentExpired) {
            checkVideoCallStatus();
        } else {
            videoCallLayout.setBackground(context.getDrawable(R.drawable.blue_borders_rounded_light_blue_bg));
            expiredHandled = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A missing extra gives null, which a TextView shows as empty text.
        doctorNameText.setText(getIntent().getStringExtra("doctorName"));
        educationText.setText(getIntent().getStringExtra("education"));
        hprIdText.setText(getIntent().getStringExtra("hprId"));
        experienceText.setText(getIntent().getStringExtra("experience"));
        appointmentDateText.setText(getIntent().getStringExtra("appointmentDate"));
        if (getIntent().hasExtra("isAppointmentExpired")) {
            isAppointmentExpired = getIntent().getBooleanExtra("isAppointmentExpired", false);
        }
        // Expects "start - end" with each part in "HH:mm:ss", reformatted to "hh:mm aa". A null
        // extra, a missing " - " or an unparseable part ends in the catch, which shows the raw
        // text.
        String appTime = getIntent().getStringExtra("appointmentTime");
        // Both halves are reformatted separately and joined again with the same separator.
        // Upper-casing with Locale.ROOT applies no locale-specific case rules to the AM/PM marker.
        try {
            String startTime = appTime.split(" - ")[0];
            String endTime = appTime.split(" - ")[1];
            startTime = DateTimeUtils.reformatDate(startTime, "HH:mm:ss", "hh:mm aa");
            endTime = DateTimeUtils.reformatDate(endTime, "HH:mm:ss", "hh:mm aa");
            appTime = startTime.trim() + " - " + endTime.trim();
            appTime = appTime.toUpperCase(Locale.ROOT);
            appointmentTimeText.setText(appTime);
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            appointmentTimeText.setText(appTime);
        }
        // A missing name or ABHA extra is joined in as the literal text null.
        String patientDetails = "Booked for " + getIntent().getStringExtra("patientName") +
                "\n(" + getIntent().getStringExtra("patientAbha") + ")";
        patientNameText.setText(patientDetails);
        languagesText.setText("Speaks " + getIntent().getStringExtra("languages"));
        selectedHspaName = getIntent().getStringExtra("selectedHspaName");
        hspaNameText.setText(selectedHspaName);
        selectedDoctorImage = getIntent().getStringExtra("selectedDoctorImage");
        selectedHspaLogo = getIntent().getStringExtra("selectedHspaLogo");
        if (getIntent().hasExtra("transactionId")) {
            transactionId = getIntent().getStringExtra("transactionId");
        }
        if (getIntent().hasExtra("messageId")) {
            messageId = getIntent().getStringExtra("messageId");
        }
        // Only the presence of this extra matters; its value is never read.
        if (getIntent().hasExtra("hideAllAppointments")) {
            allAppointmentsButton.setVisibility(View.GONE);
        }
        appointmentId = getIntent().getStringExtra("appointmentId");
        try {
            // The doctor photo is loaded only for URLs containing a raster extension; anything
            // else, SVG included, shows the default image. A null URL throws inside the try and
            // leaves both views as laid out.
            if (selectedDoctorImage.contains(".png") || selectedDoctorImage.contains(".jpg") || selectedDoctorImage.contains(".jpeg")) {
                Glide.with(context)
                        .load(selectedDoctorImage)
                        .circleCrop()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(doctorImageView);
                doctorDefaultImageView.setVisibility(View.GONE);
                doctorImageView.setVisibility(View.VISIBLE);
            } else {
                doctorImageView.setVisibility(View.GONE);
                doctorDefaultImageView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        try {
            // If the logo is neither raster nor SVG, the name is shown instead. A null logo with a
            // name leaves the row as laid out. If both are null the whole logo/name row is hidden.
            if (selectedHspaLogo != null) {
                if (selectedHspaLogo.contains(".png") || selectedHspaLogo.contains(".jpg") || selectedHspaLogo.contains(".jpeg")) {
                    Glide.with(context)
                            .load(selectedHspaLogo)
                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                            .into(hspaLogoView);
                    hspaNameText.setVisibility(View.GONE);
                } else if (selectedHspaLogo.contains(".svg")) {
                    Uri uri = Uri.parse(selectedHspaLogo);
                    SvgLoader.load((Activity) AppointmentDetailViewActivity.this.context, uri, hspaLogoView);
                    hspaNameText.setVisibility(View.GONE);
                } else {
                    hspaNameText.setVisibility(View.VISIBLE);
                }
            } else if (selectedHspaName == null) {
                hspaLogoNameLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        if (getIntent().hasExtra("selectedDoctorHospitalName")) {
            hospitalName = getIntent().getStringExtra("selectedDoctorHospitalName");
        }
        // An absent or empty hospital name hides the row.
        if (hospitalName.isEmpty()) {
            hospitalNameText.setVisibility(View.GONE);
        } else {
            hospitalNameText.setText(hospitalName);
        }
        if (getIntent().hasExtra("appointmentState")) {
            appointmentState = getIntent().getStringExtra("appointmentState");
        }
        if (appointmentState == null) {
            appointmentState = "";
        }
        // Only Confirmed or Upcoming, in any case, keep the status text. Every other state,
        // including the empty default, also hides the note and the cancel button, so cancellation
        // is offered only for these two states.
        if (appointmentState.equalsIgnoreCase("Confirmed") || appointmentState.equalsIgnoreCase("Upcoming")) {
            appointmentStatusText.setVisibility(View.VISIBLE);
        } else {
            appointmentStatusText.setVisibility(View.GONE);
            appointmentStatusNoteText.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
        // The listeners are set in onStart, so they are assigned again each time the activity
        // comes back to the foreground.
        backButton.setOnClickListener(this::onBackClicked);
        videoCallLayout.setOnClickListener(this::onVideoCallClicked);
        allAppointmentsButton.setOnClickListener(this::onAllAppointmentsClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
        chatLayout.setOnClickListener(this::onChatClicked);
    }

    /**
     * Second half of cancellation. It is package-private and is called from
     * CancelFirstResponseCallback with the message and transaction ids from the first reply. It
     * shows the loader and posts the status request. A cancelled result shows the server message
     * in a dialog whose positive button opens the appointments list; any other parsed result shows
     * a failure toast. An unsuccessful response, a null body or a network failure only dismisses
     * the loader.
     */
    void sendCancelSecondRequest(EuaSearchResultSecondRequest request) {
        ProgressLoader.getInstance().show();
        String requestJson = new Gson().toJson(request);
        AppUtils.logMessage("AppointmentDetailViewActivity", "Cancel appointment second request: " + requestJson);
        String sessionToken = DriefCaseApplication.getSessionId();
        Call<String> call = RetrofitClient.getInstance("").getApiService("").cancelAppointmentStatus(sessionToken, request);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                DateTimeUtils.formatNow("HH:mm:ss");
                ProgressLoader.getInstance().dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    AppUtils.logMessage("AppointmentDetailViewActivity", "Cancel appointment status response: " + response.body());
                    CancelAppointmentStatusResponse statusResponse = new Gson().fromJson(response.body(), CancelAppointmentStatusResponse.class);
                    if (statusResponse.isCancelled()) {
                        MessageDialog messageDialog = new MessageDialog(context, statusResponse.getMessage(), new DialogCallback() {
                            @Override
                            public void onNegativeClick() {
                            }

                            @Override
                            public void onPositiveClick() {
                                Intent intent = new Intent(AppointmentDetailViewActivity.this, AppointmentSlotsListActivity.class);
                                intent.putExtra("abhaNumber", getIntent().getStringExtra("patientAbha"));
                                startActivity(intent);
                            }
                        });
                        messageDialog.show();
                        // Returning here keeps the failure toast below from also showing.
                        return;
                    }
                    ToastHelper.getInstance().show((Activity) context, "Appointment cancellation failed");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ProgressLoader.getInstance().dismiss();
            }
        });
    }

    /**
     * Collects only the permissions not yet granted for this API level. If any are missing, the
     * launch waits for onRequestPermissionsResult; otherwise the call screen starts at once.
     */
    private void startVideoCall() {
        List<String> notGrantedPermissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            for (String perm : cameraPermissionsApi33) {
                if (ContextCompat.checkSelfPermission(this, perm) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    notGrantedPermissions.add(perm);
                }
            }
        } else {
            for (String perm : cameraAndStoragePermissions) {
                if (ContextCompat.checkSelfPermission(this, perm) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    notGrantedPermissions.add(perm);
                }
            }
        }
        if (notGrantedPermissions.size() > 0) {
            String[] permArray = new String[notGrantedPermissions.size()];
            notGrantedPermissions.toArray(permArray);
            ActivityCompat.requestPermissions(this, permArray, permissionRequestCode);
        } else {
            Intent intent = new Intent(AppointmentDetailViewActivity.this, AppointmentVideoCallActivity.class);
            intent.putExtra("VideoCallUrl", videoCallUrl);
            intent.putExtra("messageId", messageId);
            intent.putExtra("transactionId", transactionId);
            intent.putExtra("orderId", appointmentId);
            startActivity(intent);
        }
    }

    /**
     * Asks the server for the order state using the three shared ids. Only a successful, non-null
     * body whose order_state equals CONSULT_COMPLETED, in any case, marks the call tile expired.
     * Other states, parse errors and failures leave the tile usable.
     */
    private void checkVideoCallStatus() {
        CheckVideoCallStatusRequest checkVideoCallStatusRequest = new CheckVideoCallStatusRequest();
        checkVideoCallStatusRequest.setMessageId(messageId);
        checkVideoCallStatusRequest.setTransactionId(transactionId);
        checkVideoCallStatusRequest.setOrderId(appointmentId);
        String sessionToken = DriefCaseApplication.getSessionId();
        Call<String> call = RetrofitClient.getInstance("").getApiService("").orderState(sessionToken, checkVideoCallStatusRequest);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                DateTimeUtils.formatNow("HH:mm:ss");
                if (!response.isSuccessful()) return;
                if (response.body() == null) return;
                try {
                    JSONObject body = new JSONObject(response.body());
                    if (body.has("order_state")) {
                        String orderState = body.getString("order_state");
                        if (orderState.equalsIgnoreCase("CONSULT_COMPLETED")) {
                            videoCallLayout.setBackground(context.getDrawable(R.drawable.blue_borders_rounded_light_blue_bg));
                            expiredHandled = true;
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Builds the chat intent first, then fetches chat history with the same ids, using a paging
     * start of "0". Any chatList array in the reply is stored in the application before the chat
     * screen opens.
     */
    private void openChat() {
        Intent intent = new Intent(AppointmentDetailViewActivity.this, ChatViewActivity.class);
        intent.putExtra("doctorHprId", getIntent().getStringExtra("hprId"));
        intent.putExtra("doctorName", getIntent().getStringExtra("doctorName"));
        intent.putExtra("transactionId", transactionId);
        intent.putExtra("messageId", messageId);
        // This passes the intent's expiry flag, not expiredHandled, so a CONSULT_COMPLETED result
        // from the order-state check does not reach the chat screen.
        intent.putExtra("isAppointmentExpired", isAppointmentExpired);
        ChatHistoryRequest chatHistoryRequest = new ChatHistoryRequest();
        chatHistoryRequest.setTransactionId(transactionId);
        chatHistoryRequest.setMessageId(messageId);
        chatHistoryRequest.setRecord_from("0");
        ProgressLoader.getInstance().show();
        String requestJson = new Gson().toJson(chatHistoryRequest);
        AppUtils.logMessage("AppointmentDetailViewActivity", "Chat history request: " + requestJson);
        String sessionToken = DriefCaseApplication.getSessionId();
        Call<String> call = RetrofitClient.getInstance("").getApiService("").chatHistory(sessionToken, chatHistoryRequest);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                DateTimeUtils.formatNow("HH:mm:ss");
                ProgressLoader.getInstance().dismiss();
                AppUtils.logMessage("AppointmentDetailViewActivity", "Chat history response: " + response.body());
                if (!response.isSuccessful()) {
                } else if (response.body() == null) {
                } else {
                    try {
                        JSONObject body = new JSONObject(response.body());
                        if (body.has("chatList")) {
                            JSONArray chatList = body.getJSONArray("chatList");
                            DriefCaseApplication.setRecordsJson(chatList);
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    }
                }
                // Placed after all branches, so the chat screen opens after an unsuccessful
                // response, a null body or a parse error too; onFailure does the same.
                startActivity(intent);
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ProgressLoader.getInstance().dismiss();
                startActivity(intent);
            }
        });
    }

    private void onBackClicked(View v) {
        Intent intent = new Intent(AppointmentDetailViewActivity.this, BookConsultationActivity.class);
        startActivity(intent);
        finish();
    }

    private void onVideoCallClicked(View v) {
        // The checks run in order, so an expired tile wins over a valid URL. A URL that isValidUrl
        // rejects shows an error dialog whose buttons only close it.
        if (expiredHandled) {
            ToastHelper.getInstance().show((Activity) context, getString(R.string.appointment_is_expired));
        } else if (isValidUrl(videoCallUrl)) {
            firebaseAnalytics.logEvent("uhi_appt_video_call_btn_clicked", new Bundle());
            cleverTapInstance.pushEvent("UHI Appointment Video Call Button Clicked");
            startVideoCall();
        } else {
            MessageDialog messageDialog = new MessageDialog(context, getString(R.string.unable_to_start_video_call_error), new DialogNoOpListener(AppointmentDetailViewActivity.this));
            messageDialog.show();
        }
    }

    /**
     * Unlike the dialog path after a successful cancellation, this path also finishes the detail
     * screen.
     */
    private void onAllAppointmentsClicked(View v) {
        Intent intent = new Intent(AppointmentDetailViewActivity.this, AppointmentSlotsListActivity.class);
        intent.putExtra("abhaNumber", getIntent().getStringExtra("patientAbha"));
        startActivity(intent);
        finish();
    }

    /**
     * First half of cancellation. It sends the order id with the shared search context from the
     * application, state CONFIRMED and the patient-side flags. The loader stays shown until
     * CancelFirstResponseCallback or sendCancelSecondRequest dismisses it.
     */
    private void onCancelClicked(View v) {
        ProgressLoader.getInstance().show();
        // This local variable hides the activity's context field for the rest of the method.
        DoctorSearchResultContextClass context = DriefCaseApplication.getDoctorSearchContext();
        CancelAppointmentRequest cancelAppointmentRequest = new CancelAppointmentRequest();
        cancelAppointmentRequest.setContext(context);
        cancelAppointmentRequest.setOrderId(appointmentId);
        cancelAppointmentRequest.setState("CONFIRMED");
        cancelAppointmentRequest.setIscancelledByDoctor(false);
        cancelAppointmentRequest.setIscancelledByPatient(true);
        String requestJson = new Gson().toJson(cancelAppointmentRequest);
        AppUtils.logMessage("AppointmentDetailViewActivity", "Cancel appointment first request: " + requestJson);
        String sessionToken = DriefCaseApplication.getSessionId();
        Call<String> call = RetrofitClient.getInstance("").getApiService("").cancelAppointment(sessionToken, cancelAppointmentRequest);
        call.enqueue(new CancelFirstResponseCallback(AppointmentDetailViewActivity.this));
    }

    private void onChatClicked(View v) {
        firebaseAnalytics.logEvent("uhi_appt_chat_btn_clicked", new Bundle());
        cleverTapInstance.pushEvent("UHI Appointment Chat Button Clicked");
        openChat();
    }

    /**
     * True only when java.net.URL parses the string and toURI succeeds. Any exception, such as
     * from a null or empty string or a missing scheme, gives false.
     */
    private boolean isValidUrl(String url) {
        try {
            new URL(url).toURI();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

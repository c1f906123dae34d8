/*
 * Shows a chosen doctor's profile, the booked slot and the fee, all read from launch-intent
 * extras, and then completes the booking in one of two ways. When a paymentUri extra is present,
 * the button opens PaymentWebViewActivity with the booking details and closes this screen.
 * Otherwise it sends a confirm-appointment request, stores the messageId and transactionId from
 * the reply, and one second later runs statusPollTask. That task requests the appointment status
 * with those two ids and, for each result entry whose order state is CONFIRMED, opens
 * AppointmentDetailViewActivity and finishes. onDestroy removes any status request still waiting
 * on the handler.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.ConfirmAppointmentRequest;
import apps.driefcase.com.model.EuaSearchResponse;
import apps.driefcase.com.model.EuaSearchResultSecondRequest;

import com.bumptech.glide.Glide;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppUtils;
import com.bumptech.glide.request.RequestOptions;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.RetrofitClient;
import unnamed.SvgLoader;

public class DoctorDetailsPaymentDetailsActivity extends AppBaseAppCompatActivity {

    /**
     * messageId, transactionId, paymentUri and orderId start empty rather than null, so the
     * isEmpty checks and the confirm request work when their extras are absent. messageId and
     * transactionId are later overwritten by the confirm reply and then read by statusPollTask.
     */
    private String messageId = "", transactionId = "", appointmentDate, appointmentTime, paymentUri = "",
            doctorName, doctorHospitalName, hspaName, patientName, doctorImage, hspaLogo,
            doctorFees, orderId = "";
    /**
     * Created lazily on the first successful confirm reply. It carries the delayed statusPollTask,
     * and onDestroy cancels against it.
     */
    private Handler handler;
    private String patientAbha, experience, education, languages, hprId;
    /**
     * Refers to this activity, so the lambdas, callbacks and the Runnable can use it where this
     * would mean the anonymous class.
     */
    private Context activityContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_details_with_payment_details);

        activityContext = DoctorDetailsPaymentDetailsActivity.this;
        DriefCaseApplication.setHostContext(DoctorDetailsPaymentDetailsActivity.this);
        // Each extra is copied only when present, so a missing one leaves its field at the
        // declared default: empty for the four ids, null for the rest.
        if (getIntent().hasExtra("patientName")) {
            patientName = getIntent().getStringExtra("patientName");
        }
        if (getIntent().hasExtra("selectedDoctorHospitalName")) {
            doctorHospitalName = getIntent().getStringExtra("selectedDoctorHospitalName");
        }
        if (getIntent().hasExtra("selectedDoctorName")) {
            doctorName = getIntent().getStringExtra("selectedDoctorName");
        }
        if (getIntent().hasExtra("selectedDoctorEducation")) {
            education = getIntent().getStringExtra("selectedDoctorEducation");
        }
        if (getIntent().hasExtra("selectedDoctorExperience")) {
            experience = getIntent().getStringExtra("selectedDoctorExperience");
        }
        if (getIntent().hasExtra("selectedDoctorHprId")) {
            hprId = getIntent().getStringExtra("selectedDoctorHprId");
        }
        if (getIntent().hasExtra("selectedDoctorLanguages")) {
            languages = getIntent().getStringExtra("selectedDoctorLanguages");
        }
        if (getIntent().hasExtra("selectedDoctorFees")) {
            doctorFees = getIntent().getStringExtra("selectedDoctorFees");
        }
        if (getIntent().hasExtra("selectedDateOfBooking")) {
            appointmentDate = getIntent().getStringExtra("selectedDateOfBooking");
        }
        if (getIntent().hasExtra("selectedTimeSlot")) {
            appointmentTime = getIntent().getStringExtra("selectedTimeSlot");
        }
        if (getIntent().hasExtra("selectedHspaName")) {
            hspaName = getIntent().getStringExtra("selectedHspaName");
        }
        if (getIntent().hasExtra("selectedDoctorImage")) {
            doctorImage = getIntent().getStringExtra("selectedDoctorImage");
        }
        if (getIntent().hasExtra("selectedHspaLogo")) {
            hspaLogo = getIntent().getStringExtra("selectedHspaLogo");
        }
        if (getIntent().hasExtra("abhaAddress")) {
            patientAbha = getIntent().getStringExtra("abhaAddress");
        }
        if (getIntent().hasExtra("messageId")) {
            messageId = getIntent().getStringExtra("messageId");
        }
        if (getIntent().hasExtra("transactionId")) {
            transactionId = getIntent().getStringExtra("transactionId");
        }
        if (getIntent().hasExtra("paymentUri")) {
            paymentUri = getIntent().getStringExtra("paymentUri");
        }
        if (getIntent().hasExtra("orderId")) {
            orderId = getIntent().getStringExtra("orderId");
        }
        TextView hospitalName = findViewById(R.id.hospitalName);
        TextView doctorNameView = findViewById(R.id.doctorName);
        TextView educationView = findViewById(R.id.education);
        TextView hprIdView = findViewById(R.id.hprId);
        TextView languagesView = findViewById(R.id.languages);
        TextView experienceView = findViewById(R.id.experienceYears);
        TextView consultaionFees = findViewById(R.id.teleConsultationFees);
        TextView slotDate = findViewById(R.id.slotDate);
        TextView slotTime = findViewById(R.id.slotTime);
        TextView totalPayable = findViewById(R.id.totalPayable);
        ImageView doctorDefaultImage = findViewById(R.id.doctorDefaultImage);
        ImageView backBtn = findViewById(R.id.backDoctorDetailsWithPaymentDetails);
        backBtn.setOnClickListener(v -> {
            onBackPressed();
        });
        ImageView doctorImageView = findViewById(R.id.doctorImage);
        ImageView hspaLogoView = findViewById(R.id.hspaLogo);
        TextView hspaNameView = findViewById(R.id.hspaName);
        LinearLayout billingDetailsLayout = findViewById(R.id.billingDetailsLayout);

        hospitalName.setText(doctorHospitalName);
        doctorNameView.setText(doctorName);
        educationView.setText(education);
        languagesView.setText(getString(R.string.speaks) + " " + languages);
        // Appends a suffix when the text lacks "of", so "5" becomes "5 Years of Experience", while
        // "5 Years of Experience" is kept as is. The experience extra must be present, since it is
        // dereferenced here outside any try. The adjusted text is also what the next screens
        // receive.
        if (!experience.contains("of")) {
            experience = experience + " Years of Experience";
        }
        experienceView.setText(experience);
        hprIdView.setText(hprId);
        // Converts from yyyy-MM-dd to weekday, day, month name and year. On a parse failure the
        // exception is only logged, and the unchanged string is shown and passed on. Either way,
        // this field is the value both next screens get.
        try {
            appointmentDate = DateUtils.reformatDate(appointmentDate, "yyyy-MM-dd", "EEE, dd MMM yyyy");
        } catch (Exception e) {
            AppUtils.logMessage("Exception",
                    "Exception: " + e.getMessage());
        }
        slotDate.setText(appointmentDate);
        // Locale.ROOT makes the upper-casing independent of the device language, for example the
        // Turkish dotted i.
        slotTime.setText(appointmentTime.toUpperCase(Locale.ROOT));
        // The same rupee-prefixed fee fills both the consultation fee and the total payable, so no
        // other charge is added to the total.
        String amountRupee = "\u20B9 " + doctorFees;
        consultaionFees.setText(amountRupee);
        totalPayable.setText(amountRupee);

        Button btnPayNow = findViewById(R.id.btnPayNow);

        // An empty paymentUri means there is no online payment step. The button then reads Confirm
        // and the billing details are hidden.
        if (paymentUri.isEmpty()) {
            btnPayNow.setText(getString(R.string.confirm));
            billingDetailsLayout.setVisibility(View.GONE);
        } else {
            billingDetailsLayout.setVisibility(View.VISIBLE);
            btnPayNow.setText(getString(R.string.pay_now));
        }
        btnPayNow.setOnClickListener(v -> {
            // Shown before either branch. Only the network callbacks of the confirm branch and of
            // statusPollTask dismiss it.
            LoaderManager.getInstance(activityContext).show();
            if (!paymentUri.isEmpty()) {
                // Hands off to the payment page with the current booking details, sending
                // messageId as initRequestMessageId. Finishing here means going back from the
                // payment page does not return to this screen.
                Intent i = new Intent(activityContext, PaymentWebViewActivity.class);
                i.putExtra("paymentUri", paymentUri);
                i.putExtra("initRequestMessageId", messageId);
                i.putExtra("patientName", patientName);
                i.putExtra("patientAbha", patientAbha);
                i.putExtra("hprId", hprId);
                i.putExtra("education", education);
                i.putExtra("experience", experience);
                i.putExtra("appointmentDate", appointmentDate);
                i.putExtra("appointmentTime", appointmentTime);
                i.putExtra("patientName", patientName);
                i.putExtra("languages", languages);
                i.putExtra("doctorName", doctorName);
                i.putExtra("selectedDoctorImage", doctorImage);
                i.putExtra("selectedHspaLogo", hspaLogo);
                i.putExtra("selectedHspaName", hspaName);
                i.putExtra("selectedDoctorHospitalName", doctorHospitalName);
                startActivity(i);
                finish();
            } else {
                // Without online payment the booking is confirmed directly. The status comes from
                // the ok string, orderId serves as the payment transaction id, the order status is
                // PAID, and messageId and transactionId are still the values from the extras.
                ConfirmAppointmentRequest request = new ConfirmAppointmentRequest();
                request.setPaymentStatus(getString(R.string.ok));
                request.setPayment_TxnId(orderId);
                request.setTransactionId(transactionId);
                request.setInitRequestMessageId(messageId);
                request.setHspaRedirectUrl("");
                request.setOrderStatus("PAID");
                request.setUserId(DriefCaseApplication.getAppUserId());
                AppUtils.logMessage("PaymentWebViewActivity", "ConfirmAppointmentRequest: " + new Gson().toJson(request));
                // The call runs asynchronously, and Retrofit delivers the callbacks on Android's
                // main thread, so they may touch fields and views.
                RetrofitClient.getInstance("").getApiService("").confirmAppointment(DriefCaseApplication.getSessionId(), request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        LoaderManager.getInstance(activityContext).dismiss();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        String currentTime = DateUtils.formatNow("HH:mm:ss");
                        AppUtils.logMessage("AppointmentDetailViewActivity", "ConfirmAppointmentResponse: " + response.body());
                        // Only a successful reply with a body schedules the status request. The
                        // reply's ids replace the fields, so statusPollTask asks about this
                        // confirmation and not the original search.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // The body is expected to be the reply's JSON text, which Gson
                                // maps onto EuaSearchResponse.
                                EuaSearchResponse confirmResponse = new Gson().fromJson((String) response.body(), EuaSearchResponse.class);
                                messageId = confirmResponse.getMessageId();
                                transactionId = confirmResponse.getTransactionId();
                                if (handler == null) {
                                    handler = new Handler();

                                }
                                // The status request is scheduled once, one second later, and
                                // statusPollTask does not reschedule itself. A reply that is not
                                // yet CONFIRMED therefore leaves the user on this screen with the
                                // loader dismissed.
                                handler.postDelayed(statusPollTask, 1000);
                            } else {
                                LoaderManager.getInstance(activityContext).dismiss();
                            }
                        } else {
                            LoaderManager.getInstance(activityContext).dismiss();
                        }
                    }
                });
            }
        });
        try {
            // The photo is loaded only when the URL text contains a png, jpg or jpeg extension;
            // otherwise the default image is shown. A missing doctorImage extra throws here and is
            // caught, leaving both views as laid out.
            if (doctorImage.contains(".png") || doctorImage.contains(".jpg") || doctorImage.contains(".jpeg")) {
                Glide.with(activityContext).load(doctorImage).circleCrop().into(doctorImageView);
                doctorDefaultImage.setVisibility(View.GONE);
                doctorImageView.setVisibility(View.VISIBLE);
            } else {
                doctorDefaultImage.setVisibility(View.VISIBLE);
                doctorImageView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception",
                    "Exception: " + e.getMessage());
        }
        try {
            // Raster logos go through Glide with a circle crop, and .svg logos go through
            // SvgLoader. In both cases the text name is hidden. When there is no usable logo, the
            // HSPA name is shown instead.
            if (hspaLogo.contains(".png") || hspaLogo.contains(".jpg") || hspaLogo.contains(".jpeg")) {
                Glide.with(activityContext).load(hspaLogo).apply(new RequestOptions().circleCrop()).into(hspaLogoView);
                hspaNameView.setVisibility(View.GONE);
            } else {
                if (hspaLogo.contains(".svg")) {
                    Uri imgSrc = Uri.parse(hspaLogo);
                    SvgLoader.load(((Activity) activityContext), imgSrc, hspaLogoView);
                    hspaNameView.setVisibility(View.GONE);
                } else {
                    hspaNameView.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception",
                    "Exception: " + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops a status request still waiting on the handler so it does not run after the
            // activity is gone. A request already sent is not cancelled by this.
            handler.removeCallbacks(statusPollTask);
        }
        super.onDestroy();
    }

    // Asks once for the appointment status and opens the appointment details when it is confirmed.
    Runnable statusPollTask = new Runnable() {
        @Override
        public void run() {
            // The request carries the fields messageId and transactionId, which at this point hold
            // the ids from the confirm reply.
            EuaSearchResultSecondRequest request = new EuaSearchResultSecondRequest();
            request.setUniqueId("0");
            request.setTransactionId(DoctorDetailsPaymentDetailsActivity.this.transactionId);
            request.setMessageId(messageId);
            AppUtils.logMessage("AppointmentDetailViewActivity", "ConfirmAppointmentStatusRequest: " + new Gson().toJson(request));
            RetrofitClient.getInstance("").getApiService("").appointmentStatus(DriefCaseApplication.getSessionId(), request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    LoaderManager.getInstance(activityContext).dismiss();

                }

                @Override
                public void onResponse(Call call, Response response) {
                    String currentTime = DateUtils.formatNow("HH:mm:ss");
                    // Dismissed as soon as any reply arrives, before the body is inspected. A
                    // result that is not CONFIRMED therefore ends the wait without navigation.
                    LoaderManager.getInstance(activityContext).dismiss();
                    AppUtils.logMessage("AppointmentDetailViewActivity", "ConfirmAppointmentStatusResponse: " + response.body());
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                // Expects a JSON object with a result array. If parsing fails, the
                                // outer catch logs it and nothing navigates.
                                JSONObject statusJson = new JSONObject((String) response.body());
                                JSONArray results = statusJson.getJSONArray("result");
                                for (int counter = 0; counter < results.length(); counter++) {
                                    try {
                                    JSONObject resultObj = results.getJSONObject(counter);
                                    // Entries whose message is null are skipped. The check
                                    // searches the serialized text both with and without a space
                                    // after the colon.
                                    if (!resultObj.toString().contains("\"message\":null") && !resultObj.toString().contains("\"message\": null")) {
                                        // Every key read below must be present. A missing one
                                        // throws, and the catch below then skips only this
                                        // entry.
                                        JSONObject messageJson = resultObj.getJSONObject("message");
                                        JSONObject orderJson = messageJson.getJSONObject("order");
                                        String state = orderJson.getString("state");

                                        JSONObject fulfillmentJson = orderJson.getJSONObject("fulfillment");
                                        JSONObject tagsJson = fulfillmentJson.getJSONObject("tags");
                                        String videoCallLink = tagsJson.getString("teleconsultation_uri");
                                        // These locals shadow the activity fields of the same
                                        // names. They take the ids from this entry's context
                                        // object and go only to the next screen, leaving the
                                        // fields unchanged.
                                        String transactionId = "";
                                        String messageId = "";
                                        JSONObject contextObj = resultObj.getJSONObject("context");
                                        transactionId = contextObj.getString("transaction_id");
                                        messageId = contextObj.getString("message_id");
                                        // Only a CONFIRMED state navigates. The extras carry the
                                        // order id as appointmentId along with the booking and
                                        // provider details, and finish removes this screen from
                                        // the back stack.
                                        if (state.equalsIgnoreCase("CONFIRMED")) {
                                            Intent intent = new Intent(activityContext, AppointmentDetailViewActivity.class);
                                            intent.putExtra("appointmentId", orderJson.getString("id"));
                                            intent.putExtra("patientName", patientName);
                                            intent.putExtra("patientAbha", patientAbha);
                                            intent.putExtra("selectedDoctorHospitalName", doctorHospitalName);
                                            intent.putExtra("hprId", hprId);
                                            intent.putExtra("education", education);
                                            intent.putExtra("experience", experience);
                                            intent.putExtra("appointmentDate", appointmentDate);
                                            intent.putExtra("appointmentTime", appointmentTime);
                                            intent.putExtra("languages", languages);
                                            intent.putExtra("doctorName", doctorName);
                                            intent.putExtra("selectedDoctorImage", doctorImage);
                                            intent.putExtra("selectedHspaLogo", hspaLogo);
                                            intent.putExtra("selectedHspaName", hspaName);
                                            intent.putExtra("appointmentState", state);
                                            intent.putExtra("videoCallLink", videoCallLink);
                                            intent.putExtra("transactionId", transactionId);
                                            intent.putExtra("messageId", messageId);
                                            DoctorDetailsPaymentDetailsActivity.this.startActivity(intent);
                                            DoctorDetailsPaymentDetailsActivity.this.finish();
                                        }
                                    }
                                    } catch (Exception e) {
                                        AppUtils.logMessage("Exception",
                                                "Exception: " + e.getMessage());
                                    }
                                }
                            } catch (Exception e) {
                                // Reached when the body is not a JSON object or lacks a result
                                // array.
                                AppUtils.logMessage("Exception",
                                        "Exception: " + e.getMessage());
                            }
                        }
                    }
                }
            });
        }
    };
}

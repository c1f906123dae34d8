/*
 * Lists a patient's unpaid and paid service orders for a facility and lets the patient pick unpaid
 * services to pay for. onCreate picks the starting path from intent extras: paid history, unpaid
 * orders using the identifiers stored in application state, or identifiers parsed from scanned QR
 * text, which are stored before calling presenter.authenticate. The presenter answers through the
 * ScanAndPayView callbacks, which swap the adapter on the shared RecyclerView and toggle the
 * paired selected/unselected tab labels. Each selection change in the unpaid adapter reruns
 * updateSelectedTotal, which rebuilds selectedProcedures and the Pay button. onPayNowClicked sends
 * those procedures with the stored openOrderRequestId to the presenter.
 */
package apps.driefcase.com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.GetScanAndPayPaymentDetailsProcedures;
import apps.driefcase.com.model.GetScanAndPayPaymentDetailsRequest;
import apps.driefcase.com.model.ScanAndPayPaymentSubItems;
import apps.driefcase.com.model.ScanAndPayPaymentV3Details;
import apps.driefcase.com.model.ScanAndPaySelectedProceduresServicesModel;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.DialogCallback;
import com.google.gson.Gson;
import unnamed.MessageDialog;
import unnamed.PaidDetailsAdapter;
import unnamed.ScanAndPayController;
import unnamed.ScanAndPayFlow;
import unnamed.ScanAndPayView;
import unnamed.ToastHelper;

public class ScanAndPayV3Activity extends AppBaseAppCompatActivity implements ScanAndPayView {
    private Button paymentStatusButton;
    RecyclerView recyclerView;
    private TextView selectedPaidText;
    private TextView unselectedPaidText;
    private TextView selectedUnpaidText;
    private TextView unselectedUnpaidText;
    private TextView hospitalNameText;
    private TextView noOrdersText;
    private final int smsRequestCode = 1001;
    private FirebaseAnalytics analytics;
    private CleverTapAPI clevertapInstance;
    private ArrayList<ScanAndPayPaymentV3Details> serviceDetails;
    private PaymentDetailsAdapter unpaidAdapter;
    private PaidDetailsAdapter paidAdapter;
    /**
     * Starts from the stored referral code so the loadUnPaidSection path has an identifier without
     * a scan; a QR scan overwrites it and writes it back.
     */
    private String hipId = DriefCaseApplication.getReferralCode(); // Default value
    private String code = "";
    private String abhaAddress = "";
    private String displayName = "";
    private String facilityName = "";
    /**
     * Rebuilt on each selection change by updateSelectedTotal and read by onPayNowClicked; stays
     * null until the first selection change.
     */
    private ArrayList selectedProcedures;
    ScanAndPayFlow presenter;
    /**
     * Filled by the presenter through setOpenOrderRequestId and sent back with the pay request, so
     * the payment refers to the order the list came from.
     */
    private String openOrderRequestId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppConstants.applyAppLocale(this);
        abhaAddress = DriefCaseApplication.getHealthIdOnDashboard();
        setContentView(R.layout.activity_scan_and_pay_payment_v3);

        // Registered again in onActivityResult, so the application-wide context points at this
        // screen after it regains focus.
        DriefCaseApplication.setHostContext(this);

        ViewGroup customLayoutParent = findViewById(R.id.parent);
        AppConstants.applyFontRecursively(customLayoutParent);

        analytics = FirebaseAnalytics.getInstance(this);
        clevertapInstance = CleverTapAPI.getDefaultInstance(this);

        recyclerView = findViewById(R.id.rvPaymentDetails);
        selectedPaidText = findViewById(R.id.selectedPaid);
        unselectedPaidText = findViewById(R.id.unSelectedPaid);
        selectedUnpaidText = findViewById(R.id.selectedUnpaid);
        unselectedUnpaidText = findViewById(R.id.unSelectedUnpaid);
        TextView abhaAddressText = findViewById(R.id.abhaAddress);
        hospitalNameText = findViewById(R.id.tvHospitalName);
        noOrdersText = findViewById(R.id.noOrders);
        paymentStatusButton = findViewById(R.id.paymentStatus);
        ImageView backButton = findViewById(R.id.backBtn);

        // The back icon and the back key both open the navigation screen with DontShowReview set
        // and close this one, rather than returning to the scanner.
        backButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, AppNavigationActivity.class);
            intent.putExtra("DontShowReview", true);
            startActivity(intent);
            finish();
        });

        // Switching to the paid tab clears the hospital name, the message and the Pay button, and
        // shows an empty adapter until data arrives.
        unselectedPaidText.setOnClickListener(v -> {
            analytics.logEvent("scan_pay_paid_clicked", new Bundle());
            clevertapInstance.pushEvent("Scan Pay Paid Clicked");

            hospitalNameText.setText("");
            noOrdersText.setVisibility(View.GONE);
            unselectedPaidText.setVisibility(View.GONE);
            selectedUnpaidText.setVisibility(View.GONE);
            unselectedUnpaidText.setVisibility(View.VISIBLE);
            selectedPaidText.setVisibility(View.VISIBLE);
            paymentStatusButton.setVisibility(View.GONE);
            PaidDetailsAdapter adapter = new PaidDetailsAdapter(this, new ArrayList<>(), abhaAddress, displayName);
            recyclerView.setAdapter(adapter);

            // Paid records cached by showPaidDetails are reused, so only the first switch in this
            // screen's life fetches history; onDestroy clears the cache.
            if (DriefCaseApplication.getLinkedAccounts().isEmpty()) {
                presenter.fetchHistory();
            } else {
                showPaidDetails(DriefCaseApplication.getLinkedAccounts());
            }
        });

        unselectedUnpaidText.setOnClickListener(this::onUnpaidClicked);

        abhaAddressText.setText("ABHA Address: " + abhaAddress);

        presenter = new ScanAndPayController(this, this);

        Intent intent = getIntent();

        if (intent.hasExtra("loadPaidSection")) {
            AppUtils.logMessage("ScanAndPayV3Activity", "Load paid section");
            unselectedPaidText.setVisibility(View.GONE);
            selectedUnpaidText.setVisibility(View.GONE);
            unselectedUnpaidText.setVisibility(View.VISIBLE);
            selectedPaidText.setVisibility(View.VISIBLE);
            presenter.fetchHistory();
        } else if (getIntent().hasExtra("loadUnPaidSection")) {
            code = DriefCaseApplication.getAppStoreLink();
            presenter.authenticate(hipId, code, facilityName);
        } else {
            AppUtils.logMessage("ScanAndPayV3Activity", "Load unpaid section");
            String qrCodeResult = intent.getStringExtra("qrCodeResult");

            AppUtils.logMessage("ScanAndPayV3Activity", "QR scan result :" + qrCodeResult);

            // A URL QR keeps only its query string and needs both an '&' and the text "counter".
            // For example, the query "hip=H1&counter=C9" gives hipIdTemp "hip=H1" and hipId "H1",
            // and codeTemp "counter=C9" and code "C9".
            if (qrCodeResult.startsWith("https://phr.abdm.gov.in/")) {
                qrCodeResult = qrCodeResult.substring(qrCodeResult.indexOf('?') + 1);
                if (qrCodeResult.indexOf('&') < 0 || !qrCodeResult.contains("counter")) {
                    showInvalidQrDialog();
                    return;
                }
                String hipIdTemp = qrCodeResult.substring(0, qrCodeResult.indexOf('&'));
                String codeTemp = qrCodeResult.substring(qrCodeResult.indexOf("counter"));
                hipId = hipIdTemp.substring(hipIdTemp.indexOf('=') + 1);
                AppUtils.logMessage("ScanAndPayV3Activity", "HIP ID: " + hipId);
                code = codeTemp.substring(codeTemp.indexOf('=') + 1);
                AppUtils.logMessage("ScanAndPayV3Activity", "CODE: " + code);
            } else {
                // Any other QR text is read as JSON. Missing keys keep the current values, and a
                // parse failure shows the invalid-QR dialog.
                try {
                    JSONObject jsonObject = new JSONObject(qrCodeResult);
                    if (jsonObject.has("hipId")) {
                        hipId = jsonObject.getString("hipId");
                    }
                    if (jsonObject.has("code")) {
                        code = jsonObject.getString("code");
                    }
                    if (jsonObject.has("facilityName")) {
                        facilityName = jsonObject.getString("facilityName");
                    }

                    // getString does not return null for a present key, but a missing key keeps
                    // the field's previous value, so the fields are normalised before the
                    // emptiness check.
                    if (hipId == null) {
                        hipId = "";
                    }
                    if (code == null) {
                        code = "";
                    }

                    // An empty value or the literal text "null" in either field counts as an
                    // invalid QR.
                    if (hipId.isEmpty() || hipId.equalsIgnoreCase("null") || code.isEmpty() || code.equalsIgnoreCase("null")) {
                        showInvalidQrDialog();
                        return;
                    }
                } catch (Exception e) {
                    showInvalidQrDialog();
                    return;
                }
            }
            // Stored in application state so that onUnpaidClicked and the loadUnPaidSection path
            // can authenticate again later without a rescan.
            DriefCaseApplication.setReferralCode(hipId);
            DriefCaseApplication.setAppStoreLink(code);
            presenter.authenticate(hipId, code, facilityName);
        }

        // Registered on every path except the invalid-QR returns, which exit onCreate before
        // reaching this line.
        paymentStatusButton.setOnClickListener(this::onPayNowClicked);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the application-wide caches, so the next time this screen opens it fetches unpaid
        // and paid records again instead of showing stale ones.
        DriefCaseApplication.setLinkedRecords(new ArrayList<>());
        DriefCaseApplication.setLinkedAccounts(new ArrayList<>());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, AppNavigationActivity.class);
            intent.putExtra("DontShowReview", true);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows an empty unpaid list, then authenticates with the stored identifiers. If either is
     * empty, the user is told to scan, and the scanner opens in place of this screen.
     */
    private void onUnpaidClicked(View v) {
        analytics.logEvent("scan_pay_unpaid_clicked", new Bundle());
        clevertapInstance.pushEvent("Scan Pay Unpaid Clicked");

        hospitalNameText.setText("");
        noOrdersText.setVisibility(View.GONE);
        unselectedUnpaidText.setVisibility(View.GONE);
        selectedPaidText.setVisibility(View.GONE);
        unselectedPaidText.setVisibility(View.VISIBLE);
        selectedUnpaidText.setVisibility(View.VISIBLE);
        // The empty adapter's selection callback still points at updateSelectedTotal, which reads
        // serviceDetails; the real list arrives through showUnpaidDetails.
        PaymentDetailsAdapter adapter = new PaymentDetailsAdapter(this, new ArrayList<>(), abhaAddress, this, () -> updateSelectedTotal());
        recyclerView.setAdapter(adapter);

        hipId = DriefCaseApplication.getReferralCode();
        code = DriefCaseApplication.getAppStoreLink();

        if (hipId.isEmpty() || code.isEmpty()) {
            ToastHelper.getInstance().showToast(this, "Please scan QR code.");
            openQrScanner();
        } else {
            presenter.authenticate(hipId, code, facilityName);
        }
    }

    /**
     * selectedProcedures holds whatever the last updateSelectedTotal built; the button is visible
     * only when that total was above zero.
     */
    private void onPayNowClicked(View v) {
        analytics.logEvent("scan_pay_pay_now_btn_clicked", new Bundle());
        clevertapInstance.pushEvent("Scan Pay Pay Now Button Clicked");

        GetScanAndPayPaymentDetailsRequest getScanAndPayPaymentDetailsRequest = new GetScanAndPayPaymentDetailsRequest();
        getScanAndPayPaymentDetailsRequest.setAbhaAddress(abhaAddress);
        getScanAndPayPaymentDetailsRequest.setProcedures(selectedProcedures);
        getScanAndPayPaymentDetailsRequest.setOpenOrderRequestId(openOrderRequestId);

        AppUtils.logMessage("ScanAndPayV3Activity", "Selected order request: " + new Gson().toJson(getScanAndPayPaymentDetailsRequest));

        presenter.fetchSelectedOrder(getScanAndPayPaymentDetailsRequest);
    }

    /**
     * Finishes this screen so that a new scan opens a fresh instance with new intent extras.
     */
    private void openQrScanner() {
        Intent intent = new Intent(this, ScanAndPayQRCodeScannerMLActivity.class);
        startActivity(intent);
        finish();
    }

    private void showInvalidQrDialog() {
        // Confirming leaves for the navigation screen; cancelling only closes the dialog, leaving
        // this screen with no list loaded.
        new MessageDialog(this, getString(R.string.invalid_qr_code_scanned), new DialogCallback() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(ScanAndPayV3Activity.this, AppNavigationActivity.class);
                intent.putExtra("DontShowReview", true);
                startActivity(intent);
                finish();
            }

            @Override
            public void onCancel() {
                // nothing to do
            }
        }).show();
    }

    /**
     * Walks every category in serviceDetails and sums the selected services. A category goes into
     * selectedProcedures only when its last service is reached and at least one of its services
     * was selected, so a category with no services adds nothing. Example: category A with services
     * of 100 (selected) and 50 (unselected), and category B with none selected, gives total 100.0,
     * one procedure for A holding one service, and a button reading "Pay ₹ 100.0".
     */
    private void updateSelectedTotal() {
        if (selectedProcedures != null) {
            // The list is cleared and reused rather than replaced, so it never holds selections
            // from an earlier pass.
            selectedProcedures.clear();
        } else {
            selectedProcedures = new ArrayList<>();
        }
        double total = 0.0;
        for (ScanAndPayPaymentV3Details details : serviceDetails) {
            ArrayList<ScanAndPaySelectedProceduresServicesModel> selectedServices = new ArrayList<>();
            boolean hasSelectedServices = false;
            for (int i = 0; i < details.getServices().size(); i++) {
                ScanAndPayPaymentSubItems item = details.getServices().get(i);
                if (item.isSelected()) {
                    total += item.getAmount();
                    ScanAndPaySelectedProceduresServicesModel selectedProceduresServicesModel = new ScanAndPaySelectedProceduresServicesModel();
                    selectedProceduresServicesModel.setAmount(item.getAmount());
                    selectedProceduresServicesModel.setDate(item.getDate());
                    selectedProceduresServicesModel.setDescription(item.getDescription());
                    selectedProceduresServicesModel.setName(item.getName());
                    selectedProceduresServicesModel.setServiceId(item.getServiceId());
                    selectedServices.add(selectedProceduresServicesModel);
                    hasSelectedServices = true;
                }
                if (i == details.getServices().size() - 1 && hasSelectedServices) {
                    GetScanAndPayPaymentDetailsProcedures getScanAndPayPaymentDetailsProcedures = new GetScanAndPayPaymentDetailsProcedures();
                    getScanAndPayPaymentDetailsProcedures.setCategory(details.getCategory());
                    getScanAndPayPaymentDetailsProcedures.setServices(selectedServices);
                    selectedProcedures.add(getScanAndPayPaymentDetailsProcedures);
                }
            }
        }
        paymentStatusButton.setText("Pay ₹ " + total);

        // A total of 0, which includes having nothing selected, hides the button, so an empty
        // procedure list is never sent.
        if (total > 0) {
            paymentStatusButton.setVisibility(View.VISIBLE);
        } else {
            paymentStatusButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(boolean isError, String message) {
        // An empty message keeps whatever text noOrdersText already shows, but the view is made
        // visible either way.
        if (!message.isEmpty()) {
            noOrdersText.setText(message);
        }
        noOrdersText.setVisibility(View.VISIBLE);
    }

    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    public void showUnpaidDetails(ArrayList records) {
        // An empty result only shows the no-orders text; it leaves the current adapter and tab
        // labels in place and does not overwrite the cache.
        if (records.isEmpty()) {
            noOrdersText.setVisibility(View.VISIBLE);
            return;
        }

        DriefCaseApplication.setLinkedRecords(records);

        unselectedUnpaidText.setVisibility(View.GONE);
        selectedPaidText.setVisibility(View.GONE);
        unselectedPaidText.setVisibility(View.VISIBLE);
        selectedUnpaidText.setVisibility(View.VISIBLE);

        // Shared with updateSelectedTotal, which reads the selection state of these same objects.
        serviceDetails = records;
        unpaidAdapter = new PaymentDetailsAdapter(this, serviceDetails, abhaAddress, this, () -> updateSelectedTotal());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(unpaidAdapter);
    }

    @Override
    public void setOpenOrderRequestId(String openOrderRequestId) {
        this.openOrderRequestId = openOrderRequestId;
    }

    @Override
    public void showPaidDetails(ArrayList records) {
        if (records.isEmpty()) {
            noOrdersText.setVisibility(View.VISIBLE);
            return;
        }

        // Caches the paid records for the paid-tab click handler, which uses them instead of
        // calling fetchHistory again.
        DriefCaseApplication.setLinkedAccounts(records);

        unselectedPaidText.setVisibility(View.GONE);
        selectedUnpaidText.setVisibility(View.GONE);
        unselectedUnpaidText.setVisibility(View.VISIBLE);
        selectedPaidText.setVisibility(View.VISIBLE);
        paidAdapter = new PaidDetailsAdapter(this, records, abhaAddress, displayName);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(paidAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DriefCaseApplication.setHostContext(this);

        // Only results for request code 1002 that carry data are handled; the message text is
        // passed to the presenter unparsed.
        if (requestCode == 1002) {
            if (data != null) {
                // Get SMS message content
                String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                presenter.submitCode(message);
            }
        }
    }
}

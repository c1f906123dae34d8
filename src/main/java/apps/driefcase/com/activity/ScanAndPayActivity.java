/*
 * Lists scan-and-pay orders for the health address on the dashboard, with paid and unpaid tabs.
 * onCreate picks what to load from the intent: paid history, unpaid orders from the previously
 * saved hip id and code, or a fresh QR result. A QR result is parsed as either a URL with query
 * parameters or a JSON object, and its values are stored in the application so later unpaid
 * lookups reuse them. fetchPayments either authenticates first or fetches with a cached token. The
 * presenter answers through onPaymentsFetched and onFetchFailed, which toggle tab visibility and
 * replace the list adapter. A result with request code 1002 forwards a received SMS text to the
 * presenter.
 */
package apps.driefcase.com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.DateUtils;
import unnamed.DialogCallback;
import unnamed.MessageDialog;
import unnamed.ScanAndPayDetailsImpl;
import unnamed.ScanAndPayFlow;
import unnamed.ScanAndPayDetailsView;
import unnamed.ToastHelper;

public class ScanAndPayActivity extends AppBaseAppCompatActivity implements ScanAndPayDetailsView {

    RecyclerView paymentDetailsList;
    /**
     * Created in onCreate before any fetch path runs; the tab listeners call it only after that.
     */
    ScanAndPayFlow paymentPresenter;
    private String abhaAddress;
    private String code;
    private FirebaseAnalytics analytics;
    private CleverTapAPI clevertap;
    private String hipId;
    private TextView hospitalName;

    private TextView noOrdersText;

    private final int requestCode = 1001;
    private TextView selectedPaidTab;
    private TextView unselectedPaidTab;
    private TextView selectedUnpaidTab;
    private TextView unselectedUnpaidTab;
    private String accessToken;
    private String facilityName;

    public ScanAndPayActivity() {
        // Starts from the last saved hip id so the unpaid views can reuse it; the other values
        // stay empty until a QR code or stored value fills them.
        hipId = DriefCaseApplication.getReferralCode();
        code = "";
        abhaAddress = "";
        accessToken = "";
        facilityName = "";
    }

    // Uses the cached access token when it is still valid, otherwise fetches without one.
    private void fetchPayments() {
        boolean isSessionValid = false;
        // The cached login-status response is looked up by the health address; it holds the token
        // and the time it was issued.
        if (DriefCaseApplication.getPendingRequestMap() != null &&
                DriefCaseApplication.getPendingRequestMap().get(abhaAddress) != null) {
            try {
                String accessTokenDtm = ((CheckUserLoginStatusResponse)
                        DriefCaseApplication.getPendingRequestMap().get(abhaAddress)).getAccessTokenDtm();
                accessToken = ((CheckUserLoginStatusResponse)
                        DriefCaseApplication.getPendingRequestMap().get(abhaAddress)).getAccessToken();
                // The token time is parsed as "dd-MM-yyyy HH:mm". The session counts as valid only
                // if the token is non-empty and DateUtils.isWithinTwentyEightMinutes accepts that
                // time.
                Date accessTokenDate = DateUtils.parseDate(accessTokenDtm, "dd-MM-yyyy HH:mm");
                isSessionValid = accessToken != null &&
                        !accessToken.isEmpty() &&
                        DateUtils.isWithinTwentyEightMinutes(accessTokenDate);
            } catch (Exception e) {
            }
        }

        if (!isSessionValid) {
            // With no valid session the presenter authenticates first; otherwise the cached token
            // goes straight to the scan-and-pay request.
            paymentPresenter.authenticate(hipId, code, facilityName);
        } else {
            paymentPresenter.startScanAndPay(hipId, code, facilityName, accessToken);
        }
    }

    private void showInvalidQrDialog() {
        // Only the positive action does anything: it returns to the navigation screen with
        // DontShowReview set and closes this one.
        new MessageDialog(ScanAndPayActivity.this,
                getString(R.string.invalid_qr_code_scanned),
                new DialogCallback() {
                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onPositiveClick() {
                        Intent gotoAppList = new Intent(ScanAndPayActivity.this,
                                AppNavigationActivity.class).putExtra("DontShowReview", true);
                        startActivity(gotoAppList);
                        finish();
                    }
                }).show();
    }

    private void openQrScanner() {
        // This screen is finished so a new scan starts a fresh instance with the new result.
        Intent gotoAppList = new Intent(ScanAndPayActivity.this,
                ScanAndPayQRCodeScannerMLActivity.class);
        startActivity(gotoAppList);
        finish();
    }

    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-registers this activity as the host context after returning from another screen.
        DriefCaseApplication.setHostContext(this);
        // Request 1002 carries an SMS text under the Play services SMS extra, and that text is
        // submitted to the presenter. A null result intent is ignored.
        if (requestCode == 1002) {
            if (data != null) {
                String message = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                paymentPresenter.submitCode(message);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.applyAppLocale(this);
        abhaAddress = DriefCaseApplication.getHealthIdOnDashboard();
        setContentView(R.layout.activity_scan_and_pay_payment_history);
        DriefCaseApplication.setHostContext(this);
        AppConstants.applyFontRecursively((ViewGroup) findViewById(R.id.parent));
        analytics = FirebaseAnalytics.getInstance(this);
        clevertap = CleverTapAPI.getDefaultInstance(this);
        paymentDetailsList = findViewById(R.id.rvPaymentDetails);
        selectedPaidTab = findViewById(R.id.selectedPaid);
        unselectedPaidTab = findViewById(R.id.unSelectedPaid);
        selectedUnpaidTab = findViewById(R.id.selectedUnpaid);
        unselectedUnpaidTab = findViewById(R.id.unSelectedUnpaid);
        TextView tvAbhaAddress = findViewById(R.id.abhaAddress);
        hospitalName = findViewById(R.id.tvHospitalName);
        noOrdersText = findViewById(R.id.noOrders);
        ImageView back = findViewById(R.id.backBtn);
        back.setOnClickListener(view -> {
            startActivity(new Intent(ScanAndPayActivity.this, AppNavigationActivity.class)
                    .putExtra("DontShowReview", true));
            finish();
        });
        // Switching to Paid clears the hospital name and the empty-state text, and installs an
        // empty adapter so old rows vanish while history loads.
        unselectedPaidTab.setOnClickListener(view -> {
            analytics.logEvent("scan_pay_paid_clicked", new Bundle());
            clevertap.pushEvent("Scan Pay Paid Clicked");
            hospitalName.setText("");
            noOrdersText.setVisibility(View.GONE);
            unselectedPaidTab.setVisibility(View.GONE);
            selectedUnpaidTab.setVisibility(View.GONE);
            unselectedUnpaidTab.setVisibility(View.VISIBLE);
            selectedPaidTab.setVisibility(View.VISIBLE);
            PaymentDetailsAdapter emptyListAdapter = new PaymentDetailsAdapter(this, new ArrayList<>(), abhaAddress, this);
            paymentDetailsList.setAdapter(emptyListAdapter);
            paymentPresenter.fetchHistory();
        });

        unselectedUnpaidTab.setOnClickListener(view -> showUnpaidSection(view));
        tvAbhaAddress.setText("ABHA Address: " + abhaAddress);
        paymentPresenter = new ScanAndPayDetailsImpl(this, this);
        Intent intent = getIntent();
        // There are three entry modes: the loadPaidSection extra, the loadUnPaidSection extra that
        // reuses the stored code, or a QR scan result.
        if (intent.hasExtra("loadPaidSection")) {
            AppUtils.logMessage("ScanAndPayActivity", "Load paid section");
            unselectedPaidTab.setVisibility(View.GONE);
            selectedUnpaidTab.setVisibility(View.GONE);
            unselectedUnpaidTab.setVisibility(View.VISIBLE);
            selectedPaidTab.setVisibility(View.VISIBLE);
            paymentPresenter.fetchHistory();
        } else if (getIntent().hasExtra("loadUnPaidSection")) {
            // The code comes back from the slot written at the end of QR parsing; hipId already
            // came from the constructor.
            code = DriefCaseApplication.getAppStoreLink();
            fetchPayments();
        } else {
            AppUtils.logMessage("ScanAndPayV3Activity", "Load unpaid section");
            String qrCodeResult = intent.getStringExtra("qrCodeResult");
            AppUtils.logMessage("ScanAndPayV3Activity", "QR scan result :" + qrCodeResult);
            if (qrCodeResult.startsWith("https://phr.abdm.gov.in/")) {
                // The first query parameter holds the HIP id, the "counter" parameter holds the code.
                String url = qrCodeResult.substring(qrCodeResult.indexOf('?') + 1);
                // A query with no '&' or no "counter" would make the substrings below meaningless,
                // so it is rejected first.
                if (url.indexOf('&') < 0 || !url.contains("counter")) {
                    showInvalidQrDialog();
                    return;
                }
                String hipIdKey = url.substring(0, url.indexOf('&'));
                String codeKey = url.substring(url.indexOf("counter"));
                hipId = hipIdKey.substring(hipIdKey.indexOf('=') + 1);
                AppUtils.logMessage("ScanAndPayV3Activity", "HIP ID: " + hipId);
                code = codeKey.substring(codeKey.indexOf('=') + 1);
                AppUtils.logMessage("ScanAndPayV3Activity", "CODE: " + code);
            } else {
                try {
                    // Text that is not JSON throws and shows the invalid-QR dialog. Each key is
                    // optional, and a missing hipId keeps the stored value.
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
                    // hipId can still be null here from the constructor's stored value; these
                    // lines make the emptiness checks below safe. Empty strings and the literal
                    // text "null" both count as invalid.
                    if (hipId == null) hipId = "";
                    if (code == null) code = "";
                    if (hipId.isEmpty() || hipId.equalsIgnoreCase("null") ||
                            code.isEmpty() || code.equalsIgnoreCase("null")) {
                        showInvalidQrDialog();
                        return;
                    }
                } catch (Exception e) {
                    showInvalidQrDialog();
                    return;
                }
            }
            // Saved so that showUnpaidSection and the loadUnPaidSection entry can fetch again
            // without rescanning.
            DriefCaseApplication.setReferralCode(hipId);
            DriefCaseApplication.setAppStoreLink(code);
            fetchPayments();
        }
    }

    private void showUnpaidSection(View v) {
        analytics.logEvent("scan_pay_unpaid_clicked", new Bundle());
        clevertap.pushEvent("Scan Pay Unpaid Clicked");
        hospitalName.setText("");
        noOrdersText.setVisibility(View.GONE);
        unselectedUnpaidTab.setVisibility(View.GONE);
        selectedPaidTab.setVisibility(View.GONE);
        unselectedPaidTab.setVisibility(View.VISIBLE);
        selectedUnpaidTab.setVisibility(View.VISIBLE);
        PaymentDetailsAdapter emptyListAdapter = new PaymentDetailsAdapter(this, new ArrayList<>(), abhaAddress, this);
        paymentDetailsList.setAdapter(emptyListAdapter);
        // Reads the values saved after the last valid scan; if either is empty, the user is sent
        // back to the scanner instead of fetching.
        hipId = DriefCaseApplication.getReferralCode();
        code = DriefCaseApplication.getAppStoreLink();
        if (hipId.isEmpty() || code.isEmpty()) {
            ToastHelper.getInstance().show(this, "Please scan QR code.");
            openQrScanner();
        } else {
            fetchPayments();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key mirrors the back button: it opens the navigation screen with
            // DontShowReview set and finishes this one.
            startActivity(new Intent(ScanAndPayActivity.this,
                    AppNavigationActivity.class)
                    .putExtra("DontShowReview", true));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onFetchFailed(boolean sessionExpired) {
        // The sessionExpired flag is not consulted; any failure just shows the no-orders text.
        noOrdersText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPaymentsFetched(ArrayList fetchScanAndPayDetailsResponseDataArrayList, String type) {
        // An empty result still installs an adapter below, so the list is cleared while the
        // no-orders text shows.
        if (fetchScanAndPayDetailsResponseDataArrayList.isEmpty()) {
            noOrdersText.setVisibility(View.VISIBLE);
        }

        // "paid" in any letter case selects the Paid tab; any other type selects Unpaid.
        if (type.equalsIgnoreCase("paid")) {
            unselectedPaidTab.setVisibility(View.GONE);
            selectedUnpaidTab.setVisibility(View.GONE);
            unselectedUnpaidTab.setVisibility(View.VISIBLE);
            selectedPaidTab.setVisibility(View.VISIBLE);
        } else {
            unselectedUnpaidTab.setVisibility(View.GONE);
            selectedPaidTab.setVisibility(View.GONE);
            unselectedPaidTab.setVisibility(View.VISIBLE);
            selectedUnpaidTab.setVisibility(View.VISIBLE);
        }
        PaymentDetailsAdapter adapter = new PaymentDetailsAdapter(this, fetchScanAndPayDetailsResponseDataArrayList, abhaAddress, this);
        // A layout manager is set on each result, so the list lays out rows once data arrives.
        paymentDetailsList.setLayoutManager(new LinearLayoutManager(this));
        paymentDetailsList.setAdapter(adapter);
    }
}

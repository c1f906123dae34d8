package unnamed;

import static android.os.Build.VERSION.SDK_INT;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.HealthyBytesActivity;
import apps.driefcase.com.activity.KycAbhaNumberActivity;
import apps.driefcase.com.customview.RoundCornerImageView;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;
import apps.driefcase.com.model.ReturningUserDetails;
import apps.driefcase.com.requestmodels.CheckPinCodeValidation;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardFragment extends Fragment implements DashboardView, ClickListener, AbhaActionHandler, ActivityResultCallback, AppStateListener {

    /**
     * Static, so the value is shared by every instance of this fragment.
     */
    private static long pollIntervalSeconds = 30;

    private ArrayList bannerItems;
    private int autoScrollPosition;

    private DashboardPresenter presenter;

    private ImageView[] dotViews;

    private ImageView[] bannerIndicators;
    private String pendingAbhaToken;
    private String pendingAbhaAddress;

    /**
     * Used before Android 13; cameraPermissions is used on 13 and later.
     */
    public static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static final String[] cameraPermissions = {
            Manifest.permission.CAMERA,
    };

    private final int permissionRequestCode;

    private final Handler uiHandler;

    // --- Analytics / CleverTap ---
    private FirebaseAnalytics analytics;
    private com.clevertap.android.sdk.j clevertapClient;

    // --- ABHA address states ---
    private boolean isAbhaLinked;
    private boolean isLoggedIn;
    private boolean hasBanner;

    private String abhaAddress2 = "";
    private String currentAbhaAddress = "";
    private String[] cachedAbhaCard;

    private OtpDialog abhaVerifier;

    private Context context;

    // --- Views ---
    private LinearLayout llTop;
    private LinearLayout healthCardsRow1, healthCardsRow2, healthCardsRow3, healthCardsRow4, healthCardsRow5;
    private ShimmerFrameLayout shimmerLayout;
    private TextView abhaAddressText, abhaAddressText2, addAddressText;
    private TextView greetingText, dateText;
    private TextView detailLabel;
    private TextView titleText, subtitleText, statusText;
    private Button btnRetry;
    private Button actionButton;

    // --- Banner / Dots ---
    private LinearLayout bottomLayout;

    private RoundCornerImageView profileImage;
    private ImageView ivProfile;
    private ImageView headerImage;
    private ImageView bannerImage;

    // --- Appointments ---
    private FrameLayout appointmentContainer;

    private ProgressDialogHelper consentClient;
    private UpdateClient updateClient;

    ReviewHelper reviewManager;
    ReviewInfo reviewInfo;

    private String emptyString = "";
    private LinearLayout bannerLayout;
    private RelativeLayout bannerContainer2, fourthServiceCardLayout;

    private boolean hasAbhaAddresses = false;

    private ArrayList healthCards;

    /**
     * Its ordering defines the rotation sequence used by showReturningUserPopup.
     */
    private final Comparator returningUserComparator;

    /**
     * A size of zero or less leaves the row empty but keeps the previous dotViews array. Each dot
     * is 8dp with 3dp on each side, giving 6dp between neighbours.
     */
    private void createDotIndicators(int size) {
        bottomLayout.removeAllViews();
        if (size <= 0) return;

        dotViews = new ImageView[size];
        int dotSize = dpToPixels(8);
        int dotSpacing = dpToPixels(6);

        for (int i = 0; i < size; i++) {
            ImageView dot = new ImageView(context);
            dot.setImageDrawable(
                    CompatUtils.getDrawable(
                            context, R.drawable.default_dot
                    )
            );
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            params.setMargins(dotSpacing / 2, 0, dotSpacing / 2, 0);
            bottomLayout.addView(dot, params);
            dotViews[i] = dot;
        }

        // Starts the indicator at the first dot after rebuilding.
        updateSecondaryDots(0);
    }

    private void onMeasureHeartRateClicked(View view) {
        analytics.a(
                "dfc3_dsb_measure_heart_rate_clicked", new Bundle());

        clevertapClient.d0(
                "DFC3 Dashboard Measure Heart Rate Clicked");

        // The null check comes first so isEmpty is never called on null. Only a non-empty first
        // name with isWalletReady false reaches the heart rate monitor; every other case opens the
        // details sheet.
        if (DriefCaseApplication.getFirstName() == null || DriefCaseApplication.isWalletReady()) {
            openHeartRateScreen();
        } else {
            if (DriefCaseApplication.getFirstName().isEmpty() || DriefCaseApplication.isWalletReady()) {
                openHeartRateScreen();
            } else {
                openHeartRateMonitor();
            }
        }
    }

    private void openAbhaAddressSheet(String abhaAddress) {
        verifyAbhaAddressFlow(false, false, null, abhaAddress, "", false, true);
    }

    private void showOtpVerification(final boolean isKyc, final boolean abhaCardView, String[] cachedKeys, final String abhaAddress, final String abhaNumber, final boolean fromShortcut, final boolean bridgeFlag) {
        abhaVerifier = new OtpDialog(context, abhaAddress, new AbhaLoadListener() {

            @Override
            public void onSuccess(String xToken) {
                // bridgeFlag routes the token either to handleAbhaToken or straight into
                // launchAbhaCard with all the original arguments. Errors are ignored, so a failed
                // OTP leaves the dashboard unchanged.
                if (bridgeFlag) {
                    DashboardFragment.handleAbhaToken(DashboardFragment.this, xToken, abhaAddress);
                } else {
                    DashboardFragment.launchAbhaCard(DashboardFragment.this, isKyc, abhaCardView, cachedKeys, abhaAddress, abhaNumber, fromShortcut, xToken);
                }
            }

            @Override
            public void onError(String error) { }
        });
        abhaVerifier.show();
    }

    private void onViewAllHealthyBytesClicked(View view) {
        analytics.a(
                "dfc3_dsb_view_all_healthy_byte_btn_click", new Bundle());

        clevertapClient.d0(
                "DFC3 Dashboard Healthy Bytes View All Button Clicked");

        startActivity(new Intent(context, HealthyBytesActivity.class));
    }

    private void openAbhaCard(boolean isKyc, boolean isCardView, String[] cachedKeys, String abhaAddress, String abhaNumber, boolean fromShortcut, String xToken) {
        Exception exception;
        try {
            Intent intent;
            Bundle args;
            // The KYC branch reads the token from the pending map for currentAbhaAddress, not from
            // xToken. A missing entry throws and ends in the outer catch, so nothing opens.
            if (isKyc) {
                String xToken_kyc = (
                        (CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(
                                currentAbhaAddress
                        )
                ).getAccessToken();
                intent = new Intent(context, KycAbhaNumberActivity.class);
                intent.putExtra("abhaAddress", currentAbhaAddress);
                intent.putExtra("isKycVerification", true);
                intent.putExtra("userIdKyc", DriefCaseApplication.getTrackingId());
                intent.putExtra("x_token_kyc", xToken_kyc);
                context.startActivity(intent);
            } else if (isCardView) {
                try {
                    // The marker value keeps the previously cached card. Any other array replaces
                    // it. A null or empty cachedKeys throws here, and nothing is navigated to.
                    if (!Objects.equals(
                            cachedKeys[0],
                            "DRiefcaseDummyAbhaCard"
                    )) {
                        cachedAbhaCard = cachedKeys;
                    }
                    DriefCaseApplication.setCachedKeys(cachedAbhaCard);
                    Fragment fragment = new AbhaDetailsFragment();
                    args = new Bundle();
                    args.putBoolean("isViewAbhaCardFromAppShortcuts", fromShortcut);
                    args.putString("xToken", xToken);
                    args.putString("abhaAddress", abhaAddress);
                    args.putString("abhaNumber", abhaNumber);
                    fragment.setArguments(args);
                    AppNavigationActivity.getInstance().replaceFragment(
                            fragment
                    );
                } catch (Exception exception2) {
                    exception2.printStackTrace();
                }
            } else {
                try {
                    // This branch uses the field currentAbhaAddress, not the abhaAddress argument,
                    // together with the xToken from OTP.
                    intent = new Intent(context, KycAbhaNumberActivity.class);
                    intent.putExtra("abhaAddress", currentAbhaAddress);
                    intent.putExtra("isKycVerification", true);
                    intent.putExtra("userIdKyc", DriefCaseApplication.getTrackingId());
                    intent.putExtra("x_token_kyc", xToken);
                    startActivity(intent);
                } catch (Exception exception3) {
                    exception = exception3;
                    exception.printStackTrace();
                }
            }
        } catch (Exception exception4) {
            exception = exception4;
            exception.printStackTrace();
        }
    }

    /**
     * Does nothing until reviewInfo has been obtained. context must be an Activity for the cast to
     * succeed.
     */
    private void requestInAppReview() {
        if (reviewInfo != null) {
            Task<Void> flow = reviewManager.requestReview(
                    (Activity) context,
                    reviewInfo
            );
            flow.addOnFailureListener(e -> AppUtils.logMessage("In App Review", "Request Failed"));
            flow.addOnCompleteListener(task -> AppUtils.logMessage("In App Review", "Request Complete"));
        }
    }

    private void onCreateAbhaLabelClicked(View v) {
        clevertapClient.d0(
                "DFC3 Dashboard Create ABHA Label Clicked");
        analytics.a(
                "dfc3_dsb_create_abha_label_clicked", new Bundle());
        // The create flow is opened with abhaAddress2, as in showCreateAbhaDialog.
        presenter.openCreateAbhaAddress(this.abhaAddress2);
    }

    private void openHeartRateScreen() {
        com.google.android.material.bottomsheet.a dialog = new com.google.android.material.bottomsheet.a(context);
        dialog.setContentView(R.layout.get_user_details);
        EditText firstName = dialog.findViewById(R.id.etFirstName);
        EditText lastName = dialog.findViewById(R.id.etLastName);
        TextView birthDate = dialog.findViewById(R.id.tvDob);
        birthDate.setOnClickListener(v -> showBirthDatePicker(
                birthDate,
                v
        ));
        Spinner gender = dialog.findViewById(R.id.genderSpin);
        String[] genderOptions = context.getResources().getStringArray(R.array.gender_array);
        // Both the closed spinner and its drop-down rows get the app's regular typeface and dark
        // grey text; overriding only one would leave the other in the default style.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                context,
                android.R.layout.simple_spinner_item,
                genderOptions
        ) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getDropDownView(
                        position,
                        convertView,
                        parent
                );
                view.setTypeface(
                        DriefCaseApplication.getRegularTypeface()
                );
                view.setTextColor(Color.DKGRAY);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(
                        position,
                        convertView,
                        parent
                );
                view.setTypeface(
                        DriefCaseApplication.getRegularTypeface()
                );
                view.setTextColor(Color.DKGRAY);
                return view;
            }
        };
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item
        );
        gender.setAdapter(
                adapter
        );
        Button submit = dialog.findViewById(R.id.btnSubmitDetails);
        submit.setOnClickListener(v -> validateAndUpdateProfile(
                firstName,
                lastName,
                birthDate,
                gender,
                dialog,
                v
        ));
        dialog.show();
    }

    /**
     * A failure creating the client is only printed, and the update type check then never runs.
     */
    private void initConsentClient() {
        try {
            updateClient = UpdateClientFactory.create(context);
            updateClient.requestUpdateInfo()
                    .addOnSuccessListener(this::checkAppUpdateType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onKycIncompleteClicked(View v) {
        analytics.a(
                "dfc3_dsb_kyc_incomplete_label_clicked", new Bundle());

        clevertapClient.d0(
                "DFC3 Dashboard KYC Incomplete Label Clicked");

        // The stored access token is reused only when isWithinTwentyEightMinutes accepts its
        // "dd-MM-yyyy HH:mm" timestamp. A missing entry, an old token or any exception falls
        // through to OTP verification below.
        DriefCaseApplication.refreshUserData();
        boolean runVerification = false;
        try {
            if (DriefCaseApplication.getPendingRequestMap().get(
                    currentAbhaAddress
            ) != null) {
                runVerification = DateHelper.isWithinTwentyEightMinutes(
                        DateHelper.parseDate(
                                (
                                        (CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(
                                                currentAbhaAddress
                                        )
                                ).getAccessTokenDtm(),
                                "dd-MM-yyyy HH:mm"
                        )
                );
                // runVerification is set before the activity launch, so an exception thrown while
                // launching still skips the OTP fallback.
                if (runVerification) {
                    String xToken_kyc = (
                            (CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(
                                    currentAbhaAddress
                            )
                    ).getAccessToken();
                    Intent intent = new Intent(context, KycAbhaNumberActivity.class);
                    intent.putExtra("abhaAddress", currentAbhaAddress);
                    intent.putExtra("isKycVerification", true);
                    intent.putExtra("userIdKyc", DriefCaseApplication.getTrackingId());
                    intent.putExtra("x_token_kyc", xToken_kyc);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
        if (!runVerification) {
            verifyAbhaAddressFlow(true, false, new String[]{""}, currentAbhaAddress, "", false, false);
        }
    }

    private void showAbhaAddressState() {
        abhaAddressText.setVisibility(View.GONE);
        abhaAddressText2.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.GONE);
        addAddressText.setVisibility(View.VISIBLE);
        DriefCaseApplication.setWalletLoading(false);
        btnRetry.setOnClickListener(this::onScanQrClicked);
        appointmentContainer.setVisibility(View.GONE);
        // Either flag combined with more than one address shows the request state. Otherwise each
        // flag is cleared before its dialog so that dialog is shown once. isRegistered takes
        // precedence over hasUserFlag, and with neither set only the views change.
        if ((DriefCaseApplication.isRegistered()
                || DriefCaseApplication.hasUserFlag()) && DriefCaseApplication.getAbhaAddressCount() > 1) {
            presenter.showRequestState(true, false);
        } else if (DriefCaseApplication.isRegistered()) {
            DriefCaseApplication.setRegistered(false);
            showCreateAbhaDialog(
                    context.getString(R.string.ABHA_address_not_found_Please_create_scan_QR_code_again)
            );
        } else if (DriefCaseApplication.hasUserFlag()) {
            DriefCaseApplication.setUserFlag(false);
            showCreateAbhaDialog(
                    context.getString(R.string.ABHA_address_not_found_Please_create_your_ABHA_Address)
            );
        }
    }

    private void openAfterPermissions(Bundle extras, boolean isKyc) {
        List<String> permissionsToRequest = new ArrayList<>();
        // On Android 13 and later READ_EXTERNAL_STORAGE is superseded by granular media
        // permissions, so only the camera is checked there.
        if (SDK_INT >= 33) { // Android 13+
            for (String p : cameraPermissions) {
                if (CompatUtils.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(p);
                }
            }
        } else {
            for (String p : CAMERA_PERMISSIONS) {
                if (CompatUtils.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(p);
                }
            }
        }

        // Extras are stored before the request because this method returns without opening
        // anything until permissions are granted. Code 2006 marks the KYC flow and 2005 the other
        // one; 2005 is also used by checkPermissionsThenRun.
        if (!permissionsToRequest.isEmpty()) {
            // Request permissions first
            if (isKyc) {
                DriefCaseApplication.setSavedState(extras);
                ActivityCompat.requestPermissions((Activity) context,
                        permissionsToRequest.toArray(new String[0]),
                        2006);
            } else {
                DriefCaseApplication.setExtrasBundle(extras);
                ActivityCompat.requestPermissions((Activity) context,
                        permissionsToRequest.toArray(new String[0]),
                        2005);
            }
        } else {
            // Permissions granted, open WebView
            if (isKyc) {
                // Devices above Android 9 (API 29+) get the first fragment type, and API 28 and
                // below get the "2" variant.
                if (SDK_INT > Build.VERSION_CODES.P) {
                    Fragment fragment = new NoCacheWebViewFragment();
                    fragment.setArguments(extras);
                    AppNavigationActivity.getInstance().replaceFragment(fragment);
                } else {
                    NoCacheWebViewFragment2 fragment2 = new NoCacheWebViewFragment2();
                    fragment2.setArguments(extras);
                    AppNavigationActivity.getInstance().replaceFragment(fragment2);
                }
            } else {
                if (SDK_INT > Build.VERSION_CODES.P) {
                    Fragment fragment = new WebViewFragment();
                    fragment.setArguments(extras);
                    AppNavigationActivity.getInstance().replaceFragment(fragment);
                } else {
                    WebViewFragment2 fragment2 = new WebViewFragment2();
                    fragment2.setArguments(extras);
                    AppNavigationActivity.getInstance().replaceFragment(fragment2);
                }
            }
        }
    }

    private void onAbhaTokenRegenerated(
            String responseBody,
            RegenerateAbhaTokenRequest tokenRequest,
            String buildDate,
            String transactionId,
            String userId,
            boolean refreshFlag,
            boolean isKycFlag,
            boolean isCardFlag,
            String[] addressList,
            String abhaAddress,
            boolean pendingFlag,
            String lifeCycle,
            int expiry,
            String content
    ) {
        // The callback receives the request state so it can continue the flow once the regenerated
        // token arrives.
        CmApiFactory.withKey("")
                .session("")
                .regenerateAbhaToken(lifeCycle, responseBody, tokenRequest).enqueue(
                        new RegenerateTokenCallback(
                                this,
                                buildDate,
                                tokenRequest,
                                transactionId,
                                responseBody,
                                userId,
                                refreshFlag,
                                isKycFlag,
                                isCardFlag,
                                addressList,
                                abhaAddress,
                                pendingFlag
                        )
                );
    }

    private void showCreateAbhaDialog(String message) {
        MessageDialog dialog = new MessageDialog(context, message, new DialogCallback() {
            @Override
            public void onCancel() { }

            @Override
            public void onConfirm() {
                presenter.openCreateAbhaAddress(abhaAddress2);
            }
        });
        dialog.setPositiveLabel(getString(R.string.create_abha_address));
        dialog.show();
    }

    private void checkPermissionsThenRun(ArrayList extras, int position, ArrayList services) {
        // Check current permission state
        List<String> permissionsToRequest = new ArrayList<>();
        if (SDK_INT >= 33) { // Android 13+
            for (String p : cameraPermissions) {
                if (CompatUtils.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(p);
                }
            }
        } else {
            for (String p : CAMERA_PERMISSIONS) {
                if (CompatUtils.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(p);
                }
            }
        }

        // The service details are stored before requesting, since the click is not handled until
        // permissions are granted; the request code is the same 2005 as the non-KYC path in
        // openAfterPermissions.
        if (!permissionsToRequest.isEmpty()) {
            // Request permissions first
            storeServiceDetails(extras, position, services);
            ActivityCompat.requestPermissions((Activity) context,
                    permissionsToRequest.toArray(new String[0]),
                    2005);
        } else {
            // Permissions already granted
            onServiceItemClicked(extras, position, services);
        }
    }

    private void resetPinCodeManager() {
        consentClient.reset();
    }

    private void checkPinCode(String pinCode) {
        CheckPinCodeValidation request = new CheckPinCodeValidation();
        request.Pincode = pinCode;
        AppUtils.logMessage("PinCodeValid Request", ValueRegistry.getInstance().toJson(request));
        // The request id joins clientId and the day and month, e.g. clientId "_" "0503".
        // Validation runs only in the callback after the auth token refresh.
        String requestId = DriefCaseApplication.clientId + "_" + DateHelper.getCurrentDate("ddMM");
        DateHelper.getCurrentDate("HH:mm:ss");
        new AuthTokenManager(context, (result, code, message) -> validatePinCode(
                requestId,
                request,
                result,
                code,
                message
        )).refreshToken();
    }

    private void onFirstActionClicked(ArrayList healthCards, ArrayList services, View view) {
        onServiceClicked(0, healthCards, services);
    }

    private void onSecondActionClicked(ArrayList healthCards, ArrayList services, View view) {
        onServiceClicked(1, healthCards, services);
    }

    /**
     * Only entries with isEnabled true take part, in returningUserComparator order. The shortcut
     * after the saved one is opened, wrapping to the first. For example, with enabled A, B, C and
     * saved B, C opens; with saved C, A opens. If the saved shortcode matches no entry, nothing
     * opens. A missing key in any entry throws, and the catch below skips the popup entirely.
     */
    private void showReturningUserPopup(JSONObject configObj) {
        try {
            JSONArray settingsArray = configObj.getJSONArray("settings");
            String shortcode = DriefCaseApplication.readPrefValueOrEmpty("returningUserShortCode");
            ArrayList<ReturningUserDetails> enabledList = new ArrayList<>();

            for (int i = 0; i < settingsArray.length(); i++) {
                JSONObject obj = settingsArray.getJSONObject(i);
                if (obj.getBoolean("isEnabled")) {
                    ReturningUserDetails details = new ReturningUserDetails();
                    details.setEnabled(true);
                    details.setShortcode(obj.getString("shortcode"));
                    details.setDisplayRank(obj.getInt("displayRank"));
                    enabledList.add(details);
                }
            }

            if (!enabledList.isEmpty()) {
                Collections.sort(enabledList, returningUserComparator);
            }

            // With a saved shortcode and a single enabled entry, that entry opens even if it is
            // the saved one, since there is nothing to rotate to.
            if (!shortcode.isEmpty() && enabledList.size() == 1) {
                presenter.openShortcut(enabledList.get(0).getShortcode());
            } else {
                for (int i = 0; i < enabledList.size(); i++) {
                    // An empty saved shortcode opens the first entry on the first pass, so the
                    // loop body never compares names in that case.
                    if (shortcode.isEmpty()) {
                        presenter.openShortcut(enabledList.get(0).getShortcode());
                        return;
                    }
                    if (enabledList.get(i).getShortcode().equalsIgnoreCase(shortcode)) {
                        if (enabledList.size() == i + 1) {
                            presenter.openShortcut(enabledList.get(0).getShortcode());
                            return;
                        } else {
                            presenter.openShortcut(enabledList.get(i + 1).getShortcode());
                            return;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkReturningUserPopup() {
        try {
            JSONObject config = DriefCaseApplication.getConfigObject();
            if (config == null || !config.getBoolean("isReturningUserUiEnabled")) return;

            // In daily mode the popup needs a stored date that differs from today. The first run
            // ever only records today's date, and today's date is written on every call, so it
            // shows at most once per calendar day.
            if (config.getBoolean("isReturningUserDisplayDaily")) {
                try {
                    String key = "returningUserPopupDate";
                    String lastDate = DriefCaseApplication.getPrefString(key);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                    Date today = new Date();

                    if (!lastDate.equals(sdf.format(today))) {
                        if (!lastDate.isEmpty()) showReturningUserPopup(config);
                    }

                    DriefCaseApplication.commitPrefPair(key, sdf.format(today));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // In interval mode the first call only stores the current time. Later calls show
                // the popup once the hours since that stored time reach
                // differenceBetweenPopupDisplayTimeInHour. For example, with 6, a time stored at
                // 10:00 allows the popup from 16:00.
                String saved = DriefCaseApplication.readPrefValueSafe("returningUserPopupTime");
                if (!saved.isEmpty()) {
                    int diffHours = config.getInt("differenceBetweenPopupDisplayTimeInHour");
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
                    String now = sdf.format(new Date());
                    if (DateHelper.getHoursBetween(saved, now, "dd/MM/yyyy HH:mm") >= diffHours) {
                        showReturningUserPopup(config);
                    }
                } else {
                    DriefCaseApplication.setPrefString(
                            "returningUserPopupTime",
                            new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date())
                    );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showUserInfo() {
        dateText.setText(DriefCaseApplication.getHealthIdOnDashboard());
        greetingText.setText(DriefCaseApplication.getReferenceId());
        detailLabel.setText(DriefCaseApplication.getSelectedLocation());
        // Labels longer than 4 characters use 13sp, and up to 4 use 20sp. For example, 6
        // characters give 13sp and 4 give 20sp. A null location leaves the size as it was.
        if (DriefCaseApplication.getSelectedLocation() != null) {
            if (DriefCaseApplication.getSelectedLocation().length() > 4)
                detailLabel.setTextSize(13f);
            else detailLabel.setTextSize(20f);
        }
        appointmentContainer.setVisibility(View.VISIBLE);
        appointmentContainer.setOnClickListener(this::onHospitalTokenClicked);
    }

}

package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AddEditMember;
import apps.driefcase.com.activity.AddFamilyMember;
import apps.driefcase.com.activity.CreateAbhaNumberUsingAadhaar;
import apps.driefcase.com.activity.HealthyBytesActivity;
import apps.driefcase.com.activity.NonMonitoryReelsVideoPlayback;
import apps.driefcase.com.activity.StepRecordingActivity;
import apps.driefcase.com.customview.RoundCornerImageView;
import apps.driefcase.com.heartrate.HeartRateMonitor;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.GetPinCodeDetailsRequest;
import apps.driefcase.com.model.GetServiceUrlRequest;
import apps.driefcase.com.model.Model_MediaItem;
import apps.driefcase.com.model.UpdateProfileRequestModel;
import apps.driefcase.com.requestmodels.GetAppUpdateTypeRequestModel;
import apps.driefcase.com.responsemodels.GetMemberListResponseModel;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardFragment extends Fragment implements
        DashboardView, CarouselListener, AbhaActionHandler, ActivityResultCallback, AppStateListener {
    public static final String[] CAMERA_PERMISSIONS =
            new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
    ReviewManager reviewManager;
    private CardView bottomCard;
    private RecyclerView recyclerView;
    private LinearLayout actionsLayout;
    private TextView abhaAddressText2;
    private TextView firstServiceName;
    private TextView materialText;
    private ImageView eighthServiceCardImage;
    private ProgressDialogHelper abhaBottomSheetDialog;
    private LinearLayout bottomLayout;
    private FirebaseAnalytics mFirebaseAnalytics;
    private CleverTapAPI clevertapDefaultInstance;
    private ServiceListAdapter bannerAdapter;
    private String lastRequestTime;
    private RoundCornerImageView profileImage;
    private String abhaAddress2 = "";
    private Context context;
    private ArrayList bannerItems;
    private Handler handler;
    private String serviceShortcode;
    private BottomSheetDialog bottomSheetDialog2;
    private DashboardPresenter presenter;
    private String abhaNumber;
    private ServiceDetailsAdapter connectionManager;
    private int selectedTab = 0;
    private boolean hasAbhaAddresses = false;
    private LinearLayout birthdayContainer;
    private TextView memberNameText;
    private boolean isAbhaLinked;
    private ArrayList familyMembers;
    private LocalDocumentStore abhaDatabase;
    private String consentStatus;
    private boolean carePayRequested;
    private AdView adView;
    private LinearLayout llTop;
    private LinearLayout dotsContainer;
    private boolean hasSeenIntro;
    private String appModuleStatusResult;
    private ViewPager2 carouselPager;
    private ViewPager2 bannerPager;
    private ImageView[] dotViews;
    private ImageView[] bannerIndicators;
    private ArrayList healthCards;
    private com.google.firebase.remoteconfig.a remoteConfig;
    private boolean isPopupShown;
    private boolean isDataLoaded;
    final float[] cornerRadii;
    private final Handler uiHandler;

    private void trackUserProfile() {
        try {
            CleverTapAPI instance = CleverTapAPI.getDefaultInstance(context);

            Map<String, Object> props = new HashMap<>();
            props.put("Name", DriefCaseApplication.getFirstName() + " " + DriefCaseApplication.getLastName());
            props.put("Identity", DriefCaseApplication.getUserId());
            props.put("Phone", "+91" + DriefCaseApplication.getMobileNumber());
            props.put("App language", DriefCaseApplication.getLanguageCode("AppLanguage"));

            if (null == instance) {
                instance = CleverTapAPI.getDefaultInstance(context);
            }
            instance.h0(props);

            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
            analytics.setUserId(DriefCaseApplication.getUserId());

            boolean abhaExists;

            Map<String, Object> exists = new HashMap<>();
            // More than one entry in familyMembers is reported as family members existing.
            if (familyMembers.size() > 1) {
                exists.put("Family Members Exists", true);
                analytics.setUserProperty("family_members_exists", "Yes");
            } else {
                exists.put("Family Members Exists", false);
                analytics.setUserProperty("family_members_exists", "No");
            }
            // The ABHA properties are set only when abhaAddress2 equals the user id. In any other
            // case the ABHA keys are left out, while the family-member key is still sent.
            if (abhaAddressText2.getVisibility() == View.GONE && abhaAddress2.equals(DriefCaseApplication.getUserId())) {
                // A reference number counts as present only when it is non-null, not the text
                // "null" and not empty.
                abhaExists = DriefCaseApplication.getReferenceNumber() != null && !DriefCaseApplication.getReferenceNumber().equals("null") && !DriefCaseApplication.getReferenceNumber().isEmpty();
                exists.put("Abha Address Exists", true);
                exists.put("Abha Number Exists", abhaExists);
                analytics.setUserProperty("abha_number_exists", "Yes");
                analytics.setUserProperty("health_id_exists", "Yes");
            } else if (abhaAddressText2.getVisibility() == View.VISIBLE && abhaAddress2.equals(DriefCaseApplication.getUserId())) {
                exists.put("Abha Address Exists", false);
                exists.put("Abha Number Exists", false);
                analytics.setUserProperty("abha_number_exists", "No");
                analytics.setUserProperty("health_id_exists", "No");
            }
            instance.h0(exists);

        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    private void loadProfileFromCache(String pinCode) {
        try {
            String profilePath = AppConstants.userProfileFilePrefix + pinCode + ".txt";
            String cachedProfile = readCachedFile(profilePath);

            if (cachedProfile == null) cachedProfile = "";

            // A missing file, an empty file or the literal text "null" all count as no cache and
            // go straight to the network.
            if (cachedProfile.isEmpty() || cachedProfile.equalsIgnoreCase("null")) {
                refreshPinCodeDetails(pinCode);
                return;
            }

            // The first 19 characters hold the cache timestamp, the rest is the cached response
            String timestampStr = cachedProfile.substring(0, 19);

            AppUtils.logMessage("DashboardImpl", "Get user profile Old cache time: " + timestampStr);

            String currentTime = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
            int diffMinutes = DateUtils.getMinutesRemainder(currentTime, timestampStr, "yyyy-MM-dd HH:mm:ss");

            AppUtils.logMessage("DashboardImpl", "Get user profile Cache time difference: " + diffMinutes);

            String actualPreview = cachedProfile.substring(19);
            AppUtils.logMessage("DashboardImpl", "Get user profile Old cache Response: " + actualPreview);

            // Cached data is applied even when it is stale, so the state name is available at
            // once. The age check below only decides whether a background refresh follows.
            parseStateName(actualPreview, pinCode, true);

            // A refresh is triggered only when the age is strictly greater than the configured
            // duration, so an age exactly equal to it still counts as fresh.
            if (diffMinutes > DriefCaseApplication.getCacheDuration()) {
                refreshPinCodeDetails(pinCode);
            }

        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            refreshPinCodeDetails(pinCode);
        }
    }

    private void fetchServiceUrl(GetServiceUrlRequest request, String token, int expiry, String msg) {
        LoaderManager.getInstance().show();

        ApiClient
                .getClient("")
                .create("")
                .getServiceUrl(token, AppUtils.buildLogStreamName(), request)
                .enqueue(new ServiceLaunchCallback(this));
    }

    private void updatePrimaryDots(int activeIndex) {
        // This returns early while the indicators have not been built yet. An activeIndex outside
        // the range leaves every dot in the default state.
        if (bannerIndicators == null) return;

        for (int i = 0; i < bannerIndicators.length; i++) {
            int resId = (i == activeIndex) ? R.drawable.selected_dot : R.drawable.default_dot;
            bannerIndicators[i].setImageDrawable(
                    PermissionChecker.getDrawable(context, resId)
            );
        }
    }

    private void refreshPinCodeDetails(String pinCode) {
        checkPinCode(pinCode);

        GetPinCodeDetailsRequest request = new GetPinCodeDetailsRequest();
        request.setPinCode(pinCode);

        String dayMonth = DateUtils.formatNow("ddMM");
        // The key has the form <mobile>_<ddMM>, for example the mobile number followed by "_0503"
        // on 5 March.
        String userKey = DriefCaseApplication.mobileNumber + "_" + dayMonth;
        // The timestamp is captured before the token refresh, so it reflects when the request
        // started rather than when the token arrived.
        String timestamp = DateUtils.formatNow("HH:mm:ss");

        AuthTokenManager manager = new AuthTokenManager(
                context,
                (token, expiry, msg) ->
                        fetchPinCodeDetails(userKey, request, timestamp, pinCode, token, expiry, msg)
        );

        // The pin-code request is sent only from the token callback, after a token is available.
        manager.refreshToken();
    }

    private void syncMemberItem(GetMemberListResponseModel body, int index, Model_MediaItem item) {

        // index must point to the MemberList entry that item was built from.
        boolean deleted =
                body.Result.MemberList.get(index).IsDeleted;

        // A delete takes priority over an update. Items that are not deleted are updated if their
        // detail id is already stored and inserted otherwise.
        if (deleted) {

            abhaDatabase.deleteDocumentById(item.getDetailId());

        } else if (abhaDatabase.isMemberExists(item.getDetailId())) {

            abhaDatabase.updateMember(item, DriefCaseApplication.getUserId(), item.getDetailId());

        } else {

            abhaDatabase.insertMember(item, DriefCaseApplication.getUserId());
        }
    }

    private void updateSecondaryDots(int activeIndex) {
        // This returns early while the dots have not been built yet. An activeIndex outside the
        // range leaves every dot in the default state.
        if (dotViews == null) return;

        for (int i = 0; i < dotViews.length; i++) {
            int resId = (i == activeIndex) ? R.drawable.selected_dot : R.drawable.default_dot;
            dotViews[i].setImageDrawable(
                    PermissionChecker.getDrawable(context, resId)
            );
        }
    }

    private void checkAndNavigate(String shortcode) {
        // A null document list and an empty one are handled the same way: documents are loaded
        // first through the presenter instead of opening the service directly.
        if (DriefCaseApplication.getSelectedDocuments() == null) {

            presenter.loadDocuments(shortcode);

        } else if (DriefCaseApplication.getSelectedDocuments().isEmpty()) {

            presenter.loadDocuments(shortcode);

        } else {

            openServiceByShortcode(shortcode);
        }
    }

    private void onDismissClicked(View v) {
        bottomSheetDialog2.dismiss();
    }

    private void parseStateName(String result, String pinCode, boolean fromCache) {

        try {
            ErrorModel errorModel = new ErrorModel();
            errorModel = new JsonMapper().fromJson(
                    result,
                    ErrorModel.class);

            // Only an error code of 0 is read. If the code is anything else, the data array is
            // empty or "StateName" is missing, consentStatus keeps its previous value.
            if (errorModel.getErrorCode() == 0) {
                try {
                    if (errorModel.getResponseData() != null) {
                        JSONArray dataArray = new JSONArray(errorModel.getResponseData());
                        if (dataArray.length() > 0) {
                            // Only the first element of the response array is used.
                            JSONObject firstObject = dataArray.getJSONObject(0);
                            if (firstObject.has("StateName")) {
                                consentStatus = firstObject.getString("StateName");
                            }
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            // A response that cannot be parsed triggers a refresh only when it came from cache.
            // Refreshing on a bad network response as well would loop, because that refresh feeds
            // its result back into this method.
            if (fromCache) {
                refreshPinCodeDetails(pinCode);
            }
        }
    }

    private void onCloseClicked(View v) {
        bottomSheetDialog2.dismiss();
    }

    private void processJsonResponse(JSONObject response, int processCode) {
        AuthTokenManager manager = new AuthTokenManager(
                context,
                (token, expiry, msg) ->
                        fetchAppointmentToken(response, processCode, token, expiry, msg)
        );

        manager.refreshToken();
    }

    private void onCallSupportClicked(View v) {
        mFirebaseAnalytics.logEvent("dfc3_dashboard_call_support_clicked", new Bundle());
        clevertapDefaultInstance.d0("DFC3 Dashboard Call Support Clicked");

        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + "5550100200"));
        startActivity(callIntent);
    }

    private void requestAppReview() {
        reviewManager = ReviewManagerFactory.create(context);
        // Only the success path is handled, so a failed review-flow request is silently ignored.
        reviewManager.requestReviewFlow().addOnSuccessListener(reviewInfo -> handleReviewInfo(reviewInfo));
    }

    private void onAddNewMemberClicked(View v) {
        mFirebaseAnalytics.logEvent("fam_mem_popup_add_new_mem_link_clicked", new Bundle());
        clevertapDefaultInstance.d0("Family Member Popup Add New Member Link Clicked");
        bottomSheetDialog2.dismiss();
        showAddMemberOptions();
    }

    private boolean isAbhaAddressType(String type) {
        try {
            // The comparison ignores case. A null type throws inside the try, is caught and
            // returns false.
            if (type.equalsIgnoreCase("ABHA-A")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void onBirthDateSelected(Calendar calendar, TextView displayView, DatePicker picker) {
        // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH. DatePicker and Calendar
        // both use 0-based months, so the month is copied without adjustment.
        calendar.set(1, picker.getYear());
        calendar.set(2, picker.getMonth());
        calendar.set(5, picker.getDayOfMonth());

        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        displayView.setText(format.format(calendar.getTime()));

        try {
            // selectedTab holds the age in years computed from the chosen date.
            // validateAndUpdateProfile compares it against 18, so the date must be picked before
            // the profile is submitted.
            selectedTab = AppUtils.calculateAge(DateUtils.parseDate(displayView.getText().toString().trim(), "dd-MMM-yyyy"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isWhatsAppInstalled() {
        try {
            // The lookup throws when the package is not installed, and that exception is what
            // produces the false result.
            context.getPackageManager().getPackageInfo("com.whatsapp", 1);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void showBirthDatePicker(TextView displayView, View rootView) {
        // The picker opens on today's date minus 18 years, which is the youngest age the form
        // accepts.
        Calendar maxDateCal = Calendar.getInstance();
        maxDateCal.add(Calendar.YEAR, -18);

        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(maxDateCal.getTime());

        DatePickerDialogHelper helper = new DatePickerDialogHelper(
                context,
                (picker) -> onBirthDateSelected(calendar, displayView, picker),
                calendar.get(1),
                calendar.get(2),
                calendar.get(5),
                true
        );

        helper.show();
    }

    private boolean containsInvalidNameChars(String text) {
        // Letters and spaces are allowed in first names. An empty string matches, so it is not
        // reported as invalid here.
        return !text.matches("^[a-zA-Z ]*$");
    }

    private void submitProfileUpdate(String userKey, UpdateProfileRequestModel request, BottomSheetDialog dialog, String token, int expiry, String msg) {
        CmApiFactory.getClient("").create("")
                .updateProfile(token, userKey, request)
                .enqueue(new UpdateProfileCallback(this, request, dialog));
    }

    private boolean containsInvalidLetters(String text) {
        // Last names allow letters only, with no spaces. An empty last name is skipped by the
        // caller before this check runs.
        return !text.matches("^[a-zA-Z]*$");
    }

    /**
     * The checks run in order and only the first failure is shown. The age check depends on
     * selectedTab having been set by the date picker.
     */
    private void validateAndUpdateProfile(EditText firstNameField, EditText lastNameField, TextView dobField, Spinner genderSpinner, BottomSheetDialog dialog, View view) {
        if (firstNameField.getText().toString().trim().isEmpty()) {
            ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.Please_enter_First_Name));
        } else if (containsInvalidNameChars(firstNameField.getText().toString().trim())) {
            ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.Please_enter_valid_first_name));
        } else if (!lastNameField.getText().toString().trim().isEmpty() && containsInvalidLetters(lastNameField.getText().toString().trim())) {
            ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.Please_enter_valid_last_name));
        } else if (dobField.getText().toString().trim().isEmpty()) {
            ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.Please_enter_date_of_birth));
        } else if (selectedTab < 18) {
            ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.User_must_be_18_years_or_above));
        } else if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getStringArray(R.array.gender_array)[0])) {
            ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.Please_select_gender));
        } else {
            UpdateProfileRequestModel request = new UpdateProfileRequestModel();
            request.setUserId(DriefCaseApplication.getUserId());
            request.setFirstName(firstNameField.getText().toString().trim());
            request.setLastName(lastNameField.getText().toString().trim());
            // The display format is converted to the API format, for example "05-Mar-1990" becomes
            // "1990-03-05".
            request.setDob(AppConstants.reformatDate(dobField.getText().toString().trim(), "dd-MMM-yyyy", "yyyy-MM-dd"));

            // Index 1 maps to "M" and index 2 to "F". Any other entry is sent as "NA".
            if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getStringArray(R.array.gender_array)[1])) {
                request.setGender("M");
            } else if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getStringArray(R.array.gender_array)[2])) {
                request.setGender("F");
            } else {
                request.setGender("NA");
            }

            String dayMonth = DateUtils.formatNow("ddMM");
            String userKey = DriefCaseApplication.mobileNumber + "_" + dayMonth;
            DateUtils.formatNow("HH:mm:ss");

            // The loader is shown before the token refresh, so it covers both the token request
            // and the profile update.
            LoaderManager.getInstance().show();

            AuthTokenManager manager = new AuthTokenManager(
                    context,
                    (token, expiry, msg) ->
                            submitProfileUpdate(userKey, request, dialog, token, expiry, msg)
            );

            manager.refreshToken();
        }
    }

    private void onAddMemberAbhaClicked(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
        mFirebaseAnalytics.logEvent("dfc3_add_member_using_abha_clicked", new Bundle());
        clevertapDefaultInstance.d0("DFC3 Dashboard Add Member Using ABHA Clicked");

        Intent intent = new Intent(context, AddFamilyMember.class);
        context.startActivity(intent);
    }

    private void onScanQrClicked(View view) {
        mFirebaseAnalytics.logEvent("dfc3_dashboard_scan_qr_clicked", new Bundle());
        clevertapDefaultInstance.d0("DFC3 Dashboard Scan QR Clicked");

        // The create-ABHA dialog appears only while the wallet is not loading. Clicks made during
        // loading are only tracked.
        if (!DriefCaseApplication.isWalletLoading) {
            showCreateAbhaDialog(context.getString(R.string.ABHA_address_not_found_Please_create_scan_QR_code_again));
        }
    }

    private void onAddMemberBasicClicked(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
        mFirebaseAnalytics.logEvent("dfc3_add_member_using_basic_detail_click", new Bundle());
        clevertapDefaultInstance.d0("DFC3 Dashboard Add Member Using Basic Details Clicked");

        Intent intent = new Intent(context, AddEditMember.class);
        intent.putExtra("id", 2);
        context.startActivity(intent);
    }

    private void onReturningUserScanQrClicked(BottomSheetDialog dialog, View view) {
        mFirebaseAnalytics.logEvent("dfc3_return_user_popup_scan_qr_click", new Bundle());
        clevertapDefaultInstance.d0("DFC3 Dashboard Returning User Popup Scan QR Clicked");
        dialog.dismiss();
        checkCameraPermissionAndScan();
    }

    private void onAddMemberAadhaarClicked(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
        mFirebaseAnalytics.logEvent("dfc3_add_member_using_adhar_detail_click", new Bundle());
        clevertapDefaultInstance.d0("DFC3 Dashboard Add Member Using Aadhaar Details Clicked");
        DriefCaseApplication.setDemoMode(true);

        Intent intent = new Intent(context, CreateAbhaNumberUsingAadhaar.class);
        intent.putExtra("isAddFamilyMemberDashboard", true);
        context.startActivity(intent);
    }

    private final String[] activityPermissions;

    private void onReturningUserActionClicked(String shortCode, BottomSheetDialog dialog, View view) {
        try {
            Bundle analyticsBundle = new Bundle();
            analyticsBundle.putString("ShortCode", shortCode);

            HashMap<String, Object> clevertapProps = new HashMap<>();
            clevertapProps.put("ShortCode", shortCode);

            mFirebaseAnalytics.logEvent("dfc3_return_user_popup_action_btn_click", analyticsBundle);
            clevertapDefaultInstance.e0("DFC3 Dashboard Returning User Popup Action Button Clicked", clevertapProps);

            if (shortCode.equalsIgnoreCase("heartrate")) {
                startActivity(new Intent(context, HeartRateMonitor.class));
                dialog.dismiss();
            } else if (shortCode.equalsIgnoreCase("stepcounter")) {
                List permissionsToRequest = new ArrayList<>();

                // Only permissions that are not yet granted are requested (0 is
                // PERMISSION_GRANTED). Request code 203 identifies this request when the result
                // comes back.
                for (String permission : activityPermissions) {
                    if (PermissionChecker.checkSelfPermission(context, permission) != 0) {
                        permissionsToRequest.add(permission);
                    }
                }

                if (!permissionsToRequest.isEmpty()) {
                    ActivityCompat.requestPermissions(
                            (Activity) context,
                            (String[]) permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                            203
                    );
                } else {
                    context.startActivity(new Intent(context, StepRecordingActivity.class));
                }

                // The dialog closes whether the step screen opened or a permission prompt was
                // shown instead.
                dialog.dismiss();
            } else if (shortCode.equalsIgnoreCase("reelvideo")) {
                // The reel video opens only when step summaries exist. Otherwise the dialog stays
                // open, as it also does for any unrecognised short code.
                if (DriefCaseApplication.getStepSummaries() != null &&
                        !DriefCaseApplication.getStepSummaries().isEmpty()) {

                    startActivity(new Intent(context, NonMonitoryReelsVideoPlayback.class));
                    dialog.dismiss();
                }
            } else if (shortCode.equalsIgnoreCase("healthybytelisting")) {
                startActivity(new Intent(context, HealthyBytesActivity.class));
                dialog.dismiss();
            }
        } catch (Exception e) {
            // On any failure the dialog is closed only if it is still showing, because earlier
            // branches may already have dismissed it.
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private void fetchAppUpdateType(GetAppUpdateTypeRequestModel requestModel, String token, int expiry, String msg) {
        ApiClient.getClient("").create("")
                .getAppUpdateType(token, requestModel)
                .enqueue(new AppUpdateCallback(this));
    }

    private void onHospitalTokenClicked(View view) {

        try {
            InterstitialAdLoader.load(context, abhaNumber);
            TokenDetailsDialog dialog = new TokenDetailsDialog();
            dialog.show(getParentFragmentManager(), "CurrentRunningTokenDialog");

            Bundle bundle = new Bundle();
            bundle.putString("hospital", DriefCaseApplication.getReferenceId());

            Map<String, Object> params = new HashMap<>();
            params.put("hospital", DriefCaseApplication.getReferenceId());

            mFirebaseAnalytics.logEvent("hospital_token_detail_view_displayed", bundle);
            clevertapDefaultInstance.e0("Hospital Token Detail View Displayed", params);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

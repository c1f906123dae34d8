package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.CreateAbhaNumberUsingAadhaar;
import apps.driefcase.com.activity.QRScannerActivity;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.GetAbhaProfileRequest;
import apps.driefcase.com.model.GetAllServicesDetailsModel;
import apps.driefcase.com.model.GetPinCodeDetailsRequest;
import apps.driefcase.com.model.GetUserAppointmentTokenRequest;
import apps.driefcase.com.requestmodels.CheckPinCodeValidation;
import apps.driefcase.com.requestmodels.GetAppUpdateTypeRequestModel;
import apps.driefcase.com.requestmodels.GetUserProfileDetailsRequestModel;
import apps.driefcase.com.responsemodels.GetUserProfileDetailsResponseModel;
import apps.driefcase.com.worker.DayLocalStepsWorker;
import apps.driefcase.com.worker.StepAggregatorWorker;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.inmobi.sdk.InMobiSdk;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import org.json.JSONObject;

/**
 * Dashboard screen. Profile, ABHA and pin code requests are sent from token refresh callbacks, and
 * the static invoke methods let the callback classes reach private members.
 */
public class DashboardFragment extends Fragment implements DashboardView, CarouselListener, AbhaActionHandler, ResultCallbackListener, AppStateListener {

    public static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    public static final String[] cameraPermissions = {Manifest.permission.CAMERA};

    private ServiceListAdapter serviceListAdapter;
    private ShimmerFrameLayout carouselShimmer;
    private ImageView firstServiceImage;
    private CardView healthCardView;
    private LinearLayout carouselLayout;
    private DashboardPresenter presenter;
    private int userAge;
    private LinearLayout adContainer;
    ReviewInfo reviewInfo;
    private Context context;
    private TextView memberNameText;
    private LinearLayout bannerLayout;
    private AdView adView;
    private LinearLayout actionsLayout;
    private ViewPager2 carouselPager;
    private LinearLayout bloodContainer;
    private ViewPager2 bannerPager;
    private LinearLayout healthCardsContainer;
    private FirebaseAnalytics analytics;
    private com.clevertap.android.sdk.j clevertapClient;
    private LinearLayout fourthDiscountLayout;
    private ArrayList carouselItems;
    private ShimmerFrameLayout familyMemberLayoutShimmer;
    private ArrayList bannerItems;
    private TextView abhaAddressText;
    private LinearLayout birthdayContainer;
    private boolean isLoggedIn;
    private RelativeLayout fourthServiceCardLayout;
    private String[] cachedAbhaCard;
    private NestedScrollView scrollView;
    private RecyclerView recyclerView;
    private ImageView infoIcon;
    private Handler handler;
    private TextView firstServiceName;
    private String emptyString = "";
    private boolean adConfigRequested = false;
    private boolean isBooking;
    private boolean appUpdateRequested;
    private boolean hasAbhaAddresses;
    private boolean hasBanner;
    private final int stepCode;
    private final String[] activityPermissions;
    private int abhaRequestCode;
    private String adUnitId;
    private boolean adLoaded;
    private String userState;
    private String userCity;
    private String userPinCode;
    private long lastClickTime;
    private boolean autoScrollPaused;
    Runnable refreshRunnable;
    private final Handler uiHandler;
    private final int permissionRequestCode;
    private final Runnable serviceScrollRunnable;
    private final Runnable bannerScrollRunnable;
    BroadcastReceiver connectivityReceiver;

    /**
     * Only when c() returns 2. appUpdateRequested is set before the token refresh, and the request
     * is sent from its callback with the fixed AppVersion "5.77".
     */
    private void checkAppUpdateType(Yc info) {
        if (info.c() == 2) {
            GetAppUpdateTypeRequestModel request = new GetAppUpdateTypeRequestModel();
            request.UserId = DriefCaseApplication.getUserId();
            request.AppVersion = "5.77";

            appUpdateRequested = true;
            CommonUtils.logMessage("App update type Request", JsonProvider.getInstance().t(request));
            RequestTracker.getInstance().start();
            new TokenRefresher(context, (token, code, message) -> {
                fetchAppUpdateType(request, token, code, message);
            }).refreshToken();
        }
    }

    private void onRecentPartnerClick(ArrayList list, int position, View view) {
        String inappurl = ((GetAllServicesDetailsModel) list.get(position)).getInappurl();
        new Bundle().putString("url", inappurl);
        Bundle bundle = new Bundle();
        // When the URL contains "userid", the user id is appended at the very end. For example,
        // "...?userid=" with id 42 becomes "...?userid=42".
        if (inappurl.contains("userid")) {
            inappurl = inappurl + DriefCaseApplication.getUserId();
        }
        bundle.putBoolean("enableJavaScript", true);
        bundle.putString("webViewUrl", inappurl);
        bundle.putString("webPageTitle", ((GetAllServicesDetailsModel) list.get(position)).getServicedetailtitle());
        Bundle eventBundle = new Bundle();
        eventBundle.putString("PartnerURL", inappurl);
        HashMap map = new HashMap<>();
        map.put("PartnerURL", inappurl);
        analytics.logEvent("dfc3_dsb_recent_visit_partner_img_click", eventBundle);
        clevertapClient.e0("DFC3 Dashboard Recent Visited Partner Image Clicked", map);
        // The flag passed is whether the final URL contains the literal checked here; the match is
        // case-sensitive.
        openWebPage(bundle, inappurl.contains("Amazon"));
    }

    // Static accessors used by the callback classes
    static void invokeCheckAbhaLoginStatus(DashboardFragment fragment, boolean c, boolean d, String[] e, String b, String f, boolean g, boolean a) {
        fragment.checkAbhaLoginStatus(c, d, e, b, f, g, a);
    }

    private void validatePinCode(String requestKey, CheckPinCodeValidation validation, String token, int code, String message) {
        ApiClient.getClient("").createService("").checkPinCodeValidation(token, requestKey, validation).enqueue(new PinCodeValidationCallback(this));
    }

    /**
     * Safe to call repeatedly. The ad config is requested once per fragment instance, and once
     * adLoaded is set, later calls return without loading again.
     */
    private void loadAd(boolean skipTargeting) {
        try {
            if (!this.adConfigRequested) {
                this.adConfigRequested = true;
                presenter.loadAdConfig("");
            }
            if (!adLoaded) {
                adLoaded = true;
                if (adView == null) {
                    (adView = new AdView(context)).setAdSize(AdSize.MEDIUM_RECTANGLE);
                    adView.setAdUnitId(adUnitId);
                }
                // A View can have only one parent, so the reused AdView is detached first.
                // Otherwise addView would throw IllegalStateException.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adContainer.removeAllViews();
                adContainer.addView(adView);
                // Targeting errors are caught here so the ad request below still goes out.
                try {
                    if (!skipTargeting) {
                        int age = userAge;
                        // An age of 0 means no birth date was parsed, so it is not sent.
                        if (age != 0) {
                            InMobiSdk.setAge(age);
                        }
                        if (!userPinCode.isEmpty()) {
                            InMobiSdk.setPostalCode(userPinCode);
                        }
                        InMobiSdk.setLocationWithCityStateCountry(userCity, userState, "India");
                    }
                    InMobiSdk.setLanguage(DriefCaseApplication.getPreference("AppLanguage"));
                    InMobiSdk.setLogLevel(InMobiSdk.LogLevel.NONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AdRequest request = new AdRequest.Builder().build();
                adView.loadAd(request);
                // The container is made visible only in onAdLoaded. A failed load leaves it in its
                // current state.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        super.onAdFailedToLoad(error);
                        CommonUtils.logMessage("DashboardFragment", "onAdFailedToLoad: " + error.getMessage());
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        CommonUtils.logMessage("DashboardFragment", "onAdLoaded");
                        DashboardFragment.getAdContainer(DashboardFragment.this).setVisibility(View.VISIBLE);
                    }
                });
            }
        } catch (Exception e) {
            CommonUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    static void invokeOpenWebPage(DashboardFragment fragment, Bundle bundle, boolean value) {
        fragment.openWebPage(bundle, value);
    }

    /**
     * The dialog is dismissed before the KYC flow starts, so it is not left open behind it.
     */
    private void onVerifyKycClick(Dialog dialog, View view) {
        dialog.dismiss();
        Intent intent = new Intent(context, CreateAbhaNumberUsingAadhaar.class);
        intent.putExtra("hideProceedWithAbhaNumber", true);
        intent.putExtra("userIdKyc", DriefCaseApplication.getMemberId());
        intent.putExtra("isKycVerification", true);
        startActivity(intent);
    }

    /**
     * The shimmer is stopped and hidden before the real carousel is shown. Indicators are sized
     * from the new list.
     */
    private void showCarouselItems(ArrayList carouselItems) {
        this.carouselItems = carouselItems;
        carouselShimmer.d();
        carouselShimmer.setVisibility(View.GONE);
        carouselLayout.setVisibility(View.VISIBLE);
        CarouselAdapter adapter = new CarouselAdapter(context, carouselItems);
        carouselPager.setAdapter(adapter);
        setupCarouselIndicators(carouselItems.size());
        carouselPager.g(new ViewPager2.i() {
            @Override
            public void a(int state) {
                super.a(state);
                // State 1 pauses the auto scroll and state 0 resumes it; any other state leaves it
                // unchanged.
                if (state == 1) {
                    DashboardFragment.pauseCarouselScroll(DashboardFragment.this);
                    return;
                }
                if (state == 0) {
                    DashboardFragment.resumeCarouselScroll(DashboardFragment.this);
                }
            }

            @Override
            public void c(int position) {
                super.c(position);
                DashboardFragment.selectCarouselPage(DashboardFragment.this, position);
            }
        });
        // This needs the pager's first child, so it has to run after setAdapter. The listener
        // returns false, so touches still reach the pager for swiping.
        carouselPager.getChildAt(0).setOnTouchListener((view, event) -> onCarouselTouch(view, event));
        startCarouselAutoScroll();
    }

    static String invokeFormatValue(DashboardFragment fragment, String value) {
        return fragment.formatValue(value);
    }

    /**
     * Each worker class is enqueued as its own request. Failures here are only printed and do not
     * undo the subscription.
     */
    private void onStepSubscriptionSuccess(Void result) {
        CommonUtils.logMessage("DashBoardFragment", "Successfully subscribed to step count.");
        try {
            K81 aggregatorRequest = (K81) new K81.a(StepAggregatorWorker.class).b();
            vd2.k(context).f(aggregatorRequest);
            K81 dayStepsRequest = (K81) new K81.a(DayLocalStepsWorker.class).b();
            vd2.k(context).f(dayStepsRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors showCarouselItems for the banner pager, with its own pause, resume and page
     * selection.
     */
    private void showBannerItems(ArrayList bannerItems) {
        this.bannerItems = bannerItems;
        BannerAdapter adapter = new BannerAdapter(context, bannerItems);
        bannerPager.setAdapter(adapter);
        setupBannerIndicators(bannerItems.size());
        bannerPager.g(new ViewPager2.i() {
            @Override
            public void a(int state) {
                super.a(state);
                if (state == 1) {
                    DashboardFragment.pauseBannerScroll(DashboardFragment.this);
                    return;
                }
                if (state == 0) {
                    DashboardFragment.resumeBannerScroll(DashboardFragment.this);
                }
            }

            @Override
            public void c(int position) {
                super.c(position);
                DashboardFragment.selectBannerPage(DashboardFragment.this, position);
            }
        });
        bannerPager.getChildAt(0).setOnTouchListener((view, event) -> onBannerTouch(view, event));
        startBannerAutoScroll();
    }

    static void invokeOnReviewFlowFinished(DashboardFragment fragment) {
        fragment.onReviewFlowFinished();
    }

    /**
     * A null adapter means the list was never built, so it is built instead of refreshed.
     */
    private void refreshServiceList() {
        ServiceListAdapter adapter = serviceListAdapter;
        if (adapter == null) {
            setupServiceList();
            return;
        }
        adapter.updateItems();
        serviceListAdapter.notifyDataSetChanged();
    }

    /**
     * Every response that parses ends in exactly one loadAd call. On an error flag or a null
     * Result it is loadAd(true), with no targeting; otherwise it is loadAd(false). If parsing
     * throws, no ad is requested here.
     */
    private void handleProfileResponse(String response, boolean refetchOnError) {
        CommonUtils.logMessage("get profile details Res", "" + response);
        try {
            new GetUserProfileDetailsResponseModel();
            GetUserProfileDetailsResponseModel model = (GetUserProfileDetailsResponseModel) new ar0()
                    .l(response, GetUserProfileDetailsResponseModel.class);
            if (model.isError()) {
                loadAd(true);
                return;
            }
            GetUserProfileDetailsResponseModel.CheckAccessResponseModelWrapper wrapper = model.Result;
            if (wrapper != null) {
                DriefCaseApplication.setMobileNumber(wrapper.MobileNumber);
                String pinCode = model.Result.PinCode;
                // Only a pin code of exactly 6 characters is kept. It is stored both in
                // userPinCode, which the ad targeting reads, and in the application.
                if (pinCode != null && pinCode.length() == 6) {
                    DriefCaseApplication.setPinCode(userPinCode = model.Result.PinCode);
                    fetchPinCodeDetails(model.Result.PinCode);
                }
                String birthDate = model.Result.BirthDate;
                // The date is parsed as dd/MM/yyyy. It is skipped when it is the literal "null",
                // empty, or contains "1817". In that case userAge keeps its previous value, and 0
                // means the age is not sent.
                if (birthDate != null && !birthDate.equalsIgnoreCase("null") && !model.Result.BirthDate.isEmpty()
                        && !model.Result.BirthDate.contains("1817")) {
                    userAge = CommonUtils.calculateAge(DateTimeHelper.parseDate(model.Result.BirthDate, "dd/MM/yyyy"));
                }
                loadAd(false);
                return;
            }
            loadAd(true);
        } catch (Exception e) {
            CommonUtils.logMessage("Exception", "Error: " + e.getMessage());
            if (refetchOnError) {
                requestUserProfile();
            }
        }
    }

    static void invokeShowMessageDialog(DashboardFragment fragment, String first, String second) {
        fragment.showMessageDialog(first, second);
    }

    private void onReviewTaskComplete(Task task) {
        onReviewFlowFinished();
    }

    private void loadUserProfile() {
        String userId = DriefCaseApplication.getUserId();
        String profileId = DriefCaseApplication.isMemberSelected() ? DriefCaseApplication.getSelectedMemberId() : userId;
        try {
            String cached = readCacheFile(CachePaths.profileCacheDir + profileId + ".txt");
            if (cached == null) {
                cached = "";
            }
            if (!cached.isEmpty() && !cached.equalsIgnoreCase("null")) {
                // The cache starts with a 19-character timestamp followed by the response
                String cacheTime = cached.substring(0, 19);
                CommonUtils.logMessage("DashboardImpl", "Get user profile Old cache time: " + cacheTime);
                int difference = DateTimeHelper.getMinutesDifference(DateTimeHelper.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"), cacheTime, "yyyy-MM-dd HH:mm:ss");
                CommonUtils.logMessage("DashboardImpl", "Get user profile Cache time difference: " + difference);
                String cachedResponse = cached.substring(19);
                CommonUtils.logMessage("DashboardImpl", "Get user profile Old cache Response: " + cachedResponse);
                // The cached response is applied at once, even when it is stale. Passing true
                // means a cached body that fails to parse triggers a fresh request.
                handleProfileResponse(cachedResponse, true);
                // The network is hit only when the cache is older than getProfileCacheDuration
                // minutes. A fresher result then runs handleProfileResponse again, over the cached
                // one.
                if (difference > DriefCaseApplication.getProfileCacheDuration()) {
                    requestUserProfile();
                }
                return;
            }
            requestUserProfile();
        } catch (Exception e) {
            CommonUtils.logMessage("Exception", "Error: " + e.getMessage());
            requestUserProfile();
        }
    }

    static void invokeLoadDashboardData(DashboardFragment fragment) {
        fragment.loadDashboardData();
    }

    /**
     * The request key has the same appCode_ddMM form as the profile request. xToken and
     * abhaAddress are handed to the callback with the result.
     */
    private void fetchAbhaProfile(String xToken, String abhaAddress, String token, int code, String message) {
        GetAbhaProfileRequest request = new GetAbhaProfileRequest();
        request.setXToken(xToken);
        String requestKey = DriefCaseApplication.appCode + "_" + DateTimeHelper.getCurrentDateTime("ddMM");
        DateTimeHelper.getCurrentDateTime("HH:mm:ss");
        AbhaApiClient.getClient("https://cm.healthapp.example/").createService("").getAbhaProfile(token, requestKey, "", "", request).enqueue(new AbhaProfileCallback(this, abhaAddress, xToken));
    }

    /**
     * A null or empty id sends no request, and the ad is loaded without targeting. The request key
     * is appCode, "_" and four digits: day, then month.
     */
    private void requestUserProfile() {
        GetUserProfileDetailsRequestModel model = new GetUserProfileDetailsRequestModel();
        if (DriefCaseApplication.isMemberSelected()) {
            model.UserId = DriefCaseApplication.getSelectedMemberId();
        } else {
            model.UserId = DriefCaseApplication.getUserId();
        }
        String userId = model.UserId;
        if (userId != null) {
            if (!userId.isEmpty()) {
                CommonUtils.logMessage("Get profile details Req", JsonProvider.getInstance().t(model));
                String requestKey = DriefCaseApplication.appCode + "_" + DateTimeHelper.getCurrentDateTime("ddMM");
                RequestTracker.getInstance().start();
                // The request is sent only from the token refresh callback, after the tracker has
                // been started.
                new TokenRefresher(context, (token, code, message) -> fetchUserProfileDetails(requestKey, model, token, code, message)).refreshToken();
                return;
            }
            loadAd(true);
            return;
        }
        loadAd(true);
    }

    static void invokeSaveCachedResponse(DashboardFragment fragment, String first, String second, boolean flag) {
        fragment.saveCachedResponse(first, second, flag);
    }

    private void requestPinCodeDetails(String requestKey, GetPinCodeDetailsRequest request, String pinCode, String source, String token, int code, String message) {
        AbhaApiClient.getClient("").createService("").getPinCodeDetails(token, requestKey, request).enqueue(new PinCodeDetailsCallback(this, request, pinCode, requestKey, source));
    }

    static boolean invokeIsValidValue(DashboardFragment fragment, String value) {
        return fragment.isValidValue(value);
    }

    /**
     * The address sent comes from the receipt's "abhaAddress" key, not from the abhaAddress
     * parameter. A missing key throws JSONException, which is caught, and no request is made.
     */
    private void fetchAppointmentToken(JSONObject receipt, int count, String url, int state, String abhaAddress) {
        try {
            GetUserAppointmentTokenRequest request = new GetUserAppointmentTokenRequest();
            request.setAbhaAddress(receipt.getString("abhaAddress"));
            CommonUtils.logMessage("DashboardFragment", "Get Token number request: " + new ar0().t(request));

            String logStream = CommonUtils.buildLogStreamName();
            AppointmentApiClient.getClient("").createService("").getAppointmentToken(url, logStream, request).enqueue(new AbhaTokenCallback(this, request, receipt, count));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns with a toast only when the address is empty and no card details are stored. The
     * personal login map is checked first; the family map is consulted only when there is no
     * personal entry for the address.
     */
    private void viewAbhaCard(String[] abhaCard, String abhaAddress, String abhaNumber, String abhaName) {
        if (abhaAddress.isEmpty() && DriefCaseApplication.getAbhaCardDetails() == null) {
            ToastHelper.getInstance().show(getActivity(), getString(apps.driefcase.com.R.string.ABHA_address_not_available));
            return;
        }
        try {
            DriefCaseApplication.setSelectedAbhaAddress(abhaAddress);
            DriefCaseApplication.setSelectedAbhaName(abhaName);
            DriefCaseApplication.setSelectedAbhaToken("");
            Object loginStatus = DriefCaseApplication.getLoginStatusMap().get(abhaAddress);
            boolean isTokenValid = false;
            if (loginStatus != null) {
                // The token counts as valid only while its access expiry, parsed as dd-MM-yyyy
                // HH:mm, is still in the future.
                isTokenValid = DateTimeHelper.isFutureDate(DateTimeHelper.parseDate(((CheckUserLoginStatusResponse) DriefCaseApplication.getLoginStatusMap().get(abhaAddress)).getAccessTokenDtm(),
                        "dd-MM-yyyy HH:mm"));
                if (isTokenValid) {
                    String token = ((CheckUserLoginStatusResponse) DriefCaseApplication.getLoginStatusMap().get(abhaAddress)).getToken();
                    // The dummy marker card never replaces the cached card, so the last real card
                    // is passed on instead. abhaCard must be non-null and non-empty; otherwise the
                    // exception is caught and nothing opens.
                    if (!Objects.equals(abhaCard[0], "DRiefcaseDummyAbhaCard")) {
                        this.cachedAbhaCard = abhaCard;
                    }
                    DriefCaseApplication.setAbhaCardDetails(this.cachedAbhaCard);
                    Fragment fragment = new AbhaCardFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isViewAbhaCardFromAppShortcuts", true);
                    bundle.putString("xToken", token);
                    bundle.putString("abhaAddress", abhaAddress);
                    bundle.putString("abhaNumber", abhaNumber);
                    fragment.setArguments(bundle);
                    AppNavigationActivity.getInstance().replaceFragment(fragment);
                }
            } else if (DriefCaseApplication.getFamilyLoginStatusMap().get(abhaAddress) != null) {
                isTokenValid = DateTimeHelper.isFutureDate(DateTimeHelper.parseDate(((CheckUserLoginStatusResponse) DriefCaseApplication.getFamilyLoginStatusMap().get(abhaAddress)).getAccessTokenDtm(),
                        "dd-MM-yyyy HH:mm"));
                if (isTokenValid) {
                    String token = ((CheckUserLoginStatusResponse) DriefCaseApplication.getFamilyLoginStatusMap().get(abhaAddress)).getToken();
                    if (!Objects.equals(abhaCard[0], "DRiefcaseDummyAbhaCard")) {
                        this.cachedAbhaCard = abhaCard;
                    }
                    DriefCaseApplication.setAbhaCardDetails(this.cachedAbhaCard);
                    Fragment fragment = new AbhaCardFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isViewAbhaCardFromAppShortcuts", true);
                    bundle.putString("xToken", token);
                    bundle.putString("abhaAddress", abhaAddress);
                    bundle.putString("abhaNumber", abhaNumber);
                    fragment.setArguments(bundle);
                    AppNavigationActivity.getInstance().replaceFragment(fragment);
                }
            }
            // Without a valid token in either map, the flow goes to the login status check instead
            // of opening the card.
            if (!isTokenValid) {
                verifyAbhaLoginStatus(false, true, abhaCard, abhaAddress, abhaNumber, true, false);
            }
        } catch (Exception e) {
            CommonUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    static void invokeLoadAd(DashboardFragment fragment, boolean skipTargeting) {
        fragment.loadAd(skipTargeting);
    }

    private void handleReviewInfo(ReviewInfo info) {
        try {
            reviewInfo = info;
            long lastReviewTime = DriefCaseApplication.getPreferences().getLong("InAppReview", 0L);
            // After the first review prompt, wait longer before asking again
            int intervalDays = DriefCaseApplication.getPreferences().contains("FirstInAppReview")
                    && DriefCaseApplication.getPreferences().getBoolean("FirstInAppReview", false) ? 90 : 30;
            if (getDaysSince(lastReviewTime) > intervalDays) {
                launchInAppReview();
                // The flag is written once, after the first prompt, and the prompt time is saved
                // on every prompt. "Request Success" is logged whether or not a prompt was shown.
                if (!DriefCaseApplication.getPreferences().contains("FirstInAppReview")) {
                    try {
                        DriefCaseApplication.getPreferences().edit().putBoolean("FirstInAppReview", true).apply();
                    } catch (Exception e) {
                        CommonUtils.logMessage("Exception", "Error: " + e.getMessage());
                    }
                }
                DriefCaseApplication.saveInAppReviewTime();
            }
            CommonUtils.logMessage("In App Review", "Request Success");
        } catch (Exception e) {
            CommonUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * canScanQrCode is cleared before the permission check, so a second tap goes to the create
     * dialog until the flag is set again. Only the first permission in the list is checked.
     */
    private void checkCameraPermissionAndScan() {
        if (DriefCaseApplication.canScanQrCode()) {
            try {
                DriefCaseApplication.setCanScanQrCode(false);
                String[] permissions = AppNavigationActivity.scanPermissions;
                if (oK.checkSelfPermission(this.context, permissions[0]) != 0) {
                    // The current ABHA address is saved so it is still available when the result
                    // for request code 201 arrives. The context must be an Activity for the cast
                    // below.
                    DriefCaseApplication.setPendingHealthId(abhaAddressText.getText().toString().trim());
                    ActivityCompat.requestPermissions((Activity) this.context, permissions, 201);
                    return;
                }
                openQrScanner();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        showCreateAbhaDialog(this.context.getString(apps.driefcase.com.R.string.ABHA_address_not_found_Please_create_scan_QR_code_again));
    }

    static void invokeHandleProfileResponse(DashboardFragment fragment, String response, boolean refetchOnError) {
        fragment.handleProfileResponse(response, refetchOnError);
    }

    // Pauses the carousel auto scroll while touched and resumes it on release
    private boolean onCarouselTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startCarouselAutoScroll();
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            stopCarouselAutoScroll();
        }
        return false;
    }

    public void openQrScanner() {
        try {
            Intent intent = new Intent(context, QRScannerActivity.class);
            intent.putExtra("name", DriefCaseApplication.getAbhaName());
            // The health id is read from the on-screen text, trimmed. The address extra is always
            // empty.
            intent.putExtra("healthId", abhaAddressText.getText().toString().trim());
            intent.putExtra("healthIdNumber", DriefCaseApplication.getAbhaNumber());
            intent.putExtra("mobileNumber", DriefCaseApplication.getAbhaMobileNumber());
            intent.putExtra("address", "");
            intent.putExtra("memberId", DriefCaseApplication.getMemberId());
            intent.putExtra("ShareProfile", false);
            intent.putExtra("scanQRCodeRequestFromDashboard", true);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

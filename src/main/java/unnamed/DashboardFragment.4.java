package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.customview.RoundCornerImageView;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.GetAbhaTokenRequest;
import apps.driefcase.com.model.GetAllServicesModel;
import apps.driefcase.com.model.GetServiceUrlRequest;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.fitness.FitnessLocal;
import com.google.android.gms.fitness.data.LocalDataType;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardFragment extends Fragment implements DashboardView, CarouselListener, AbhaActionHandler, ActivityResultCallback, AppStateListener {
    private NestedScrollView scrollView;
    private TextView abhaAddressText;
    private TextView firstServiceName;
    private RelativeLayout firstServiceCardLayout;
    private LinearLayout bottomLinksContainer;
    private RelativeLayout promoContainer;
    private ViewPager2 bannerPager;
    private RelativeLayout bannerContainer2;
    private ShimmerFrameLayout bannerShimmerTwo;
    private LinearLayout bannerLayout;
    private LinearLayout actionsLayout;
    private final int permissionRequestCode;
    public static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private RoundCornerImageView profileImage;
    private TextView memberNameText;
    private LinearLayout badgeContainer;
    private LinearLayout fourthDiscountLayout;
    private LinearLayout birthdayContainer;
    private LinearLayout llTop;
    private ShimmerFrameLayout familyMemberLayoutShimmer;
    private RelativeLayout fourthServiceCardLayout;
    private RelativeLayout fifthServiceCardLayout;
    private LinearLayout adContainer;
    private LinearLayout shortcutsLayout;
    private LinearLayout servicesLayout;
    private boolean carePayRequested;
    private  com.google.firebase.remoteconfig.a remoteConfig;
    private String consentDate;
    private String consentStatus;
    private boolean isAbhaLinked2;
    private boolean hasSeenIntro;
    private String abhaAddress;
    private ArrayList abhaAddressDetails;
    private boolean hasBanner = false;
    private ArrayList bannerItems;
    private String abhaNumber;
    private String consentId;
    private boolean isAbhaLinked;
    ReviewHelper reviewManager;
    private Context context;
    private ImageRequestFactory imageRequestFactory;
    private FirebaseAnalytics analytics;
    private com.clevertap.android.sdk.j clevertapClient;
    private ArrayList abhaAddressTokens;
    private DashboardPresenter dashboardPresenter;
    private long lastClickTime;
    private boolean isBooking;
    private static long pollIntervalSeconds = 30L;
    private int currentPosition;
    private LinearLayoutManager layoutManager;
    private DashboardInteractor dashboardInteractor;
    private boolean isDataLoaded;
    private boolean isRefreshing;
    private String displayName;
    private final Handler uiHandler;
    private final int autoScrollDelay;
    private final Runnable bannerScrollRunnable;
    private final Runnable serviceScrollRunnable;

    ReviewInfo reviewInfo;
    Runnable refreshRunnable;

    /**
     * Asks the token endpoint for a cached ABHA token for this address. A network failure, a
     * non-2xx reply, an empty body, a parse error or a token from an untrusted system all lead to
     * relayVerifyAbhaAddress with the same arguments. An expired token, or one only holding a
     * refresh token, goes to refreshAbhaToken instead.
     */
    private void checkAbhaTokenOnLambda(boolean allowFallback, boolean showProgress, String[] options, String abhaAddress, String displayName, boolean forceRefresh, boolean storeToken) {
        GetAbhaTokenRequest req = new GetAbhaTokenRequest();
        req.setABHAAddress(abhaAddress);
        // Log key of mobile number and ABHA address joined by "_", so lines for one user and
        // address can be grouped.
        String str3 = DriefCaseApplication.mobileNumber + "_" + abhaAddress;
        AppUtils.logMessage("DashboardFragment", "check token on lambda request: " + new JsonMapper().toJson(req));
        // Log file key of mobile number plus day and month, e.g. "…_0503" on 5 March, so entries
        // are split into one file per day.
        String currentDateFormat = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        // Taken before the call is enqueued so each log line carries both the request time and the
        // response time.
        String currentTime = DateUtils.formatNow("HH:mm:ss");
        try {
            AbhaTokenApi.getClient("").getService("").getAbhaToken(req).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    // Only timeouts are written to the request log; every failure still falls back
                    // to verification below.
                    if (t instanceof SocketTimeoutException) {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", str3, "lambda/AbhaToken/Get", new JsonMapper().toJson(req), currentTime, "", "", ""), currentDateFormat);
                    }
                    DashboardFragment.relayVerifyAbhaAddress(DashboardFragment.this, allowFallback, showProgress, options, abhaAddress, displayName, forceRefresh, storeToken);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    String currentTime1 = DateUtils.formatNow("HH:mm:ss");
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", str3, "lambda/AbhaToken/Get", new JsonMapper().toJson(req), currentTime, String.valueOf(response.code()), (String) response.body(), currentTime1), currentDateFormat);
                    if (response.isSuccessful()) {
                        AppUtils.logMessage("DashboardFragment", "check token on lambda response: " + (String) response.body());
                        if (response.body() != null) {
                            try {
                                JSONObject jsonobject = new JSONObject((String) response.body());
                                // java.util.Base64, used to decode the token payload, exists only
                                // from API 26. Below that the payload cannot be read, so only the
                                // refresh-token path is tried.
                                if (Build.VERSION.SDK_INT >= 26) {
                                    if (jsonobject.has("ABHAToken")) {
                                        String abhaToken = jsonobject.getString("ABHAToken");
                                        // The token is split on dots and segment 1 is decoded as
                                        // base64url JSON. A token with no dot throws
                                        // ArrayIndexOutOfBoundsException, which the catch below
                                        // turns into a verification fallback.
                                        String[] split = abhaToken.split("\\.");
                                        JSONObject tokenData = new JSONObject(DashboardFragment.relayDecodeBase64Url(DashboardFragment.this, split[1]));
                                        String system = tokenData.getString("system");
                                        if (!DashboardFragment.relayIsTrustedSystem(DashboardFragment.this, system)) {
                                            DashboardFragment.relayVerifyAbhaAddress(DashboardFragment.this, allowFallback, showProgress, options, abhaAddress, displayName, forceRefresh, storeToken);
                                            return;
                                        }
                                        long expiry = tokenData.getLong("exp");
                                        // "exp" is in seconds since the epoch, hence the millis /
                                        // 1000. For example, exp 1700000000 against 1700000001000
                                        // ms gives 1700000001 > exp, so the token is refreshed.
                                        // The comparison is strict, so a token is still used
                                        // during its exp second.
                                        if (System.currentTimeMillis() / 1000 > expiry) {
                                            DashboardFragment.refreshAbhaToken(DashboardFragment.this, jsonobject, allowFallback, showProgress, options, abhaAddress, displayName, forceRefresh, storeToken);
                                            return;
                                        }
                                        String accessTokenDtm = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                                        Hashtable hashtable = DriefCaseApplication.getPendingRequestMap();
                                        CheckUserLoginStatusResponse statusResponse = new CheckUserLoginStatusResponse();
                                        statusResponse.setAccessTokenDtm(accessTokenDtm);
                                        statusResponse.setAccessToken(abhaToken);
                                        // Caches the token app-wide, keyed by ABHA address. A
                                        // later success for the same address replaces the entry.
                                        hashtable.put(abhaAddress, statusResponse);
                                        // storeToken only picks the follow-up: hand the token
                                        // over, or go on to the permission step with it.
                                        if (storeToken) {
                                            DashboardFragment.relayOnTokenReady(DashboardFragment.this, abhaToken, abhaAddress);
                                            return;
                                        } else {
                                            DashboardFragment.requestPermissions(DashboardFragment.this, allowFallback, showProgress, options, abhaAddress, displayName, forceRefresh, abhaToken);
                                            return;
                                        }
                                    }
                                    // On API 26+ a successful reply without "ABHAToken" ends here,
                                    // with neither refresh nor verification.
                                    return;
                                }
                                if (jsonobject.has("ABHARefreshToken")) {
                                    DashboardFragment.refreshAbhaToken(DashboardFragment.this, jsonobject, allowFallback, showProgress, options, abhaAddress, displayName, forceRefresh, storeToken);
                                    return;
                                } else {
                                    DashboardFragment.relayVerifyAbhaAddress(DashboardFragment.this, allowFallback, showProgress, options, abhaAddress, displayName, forceRefresh, storeToken);
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                DashboardFragment.relayVerifyAbhaAddress(DashboardFragment.this, allowFallback, showProgress, options, abhaAddress, displayName, forceRefresh, storeToken);
                                return;
                            }
                        } else {
                            DashboardFragment.relayVerifyAbhaAddress(DashboardFragment.this, allowFallback, showProgress, options, abhaAddress, displayName, forceRefresh, storeToken);
                            return;
                        }
                    }
                    // Reached for non-2xx responses.
                    DashboardFragment.relayVerifyAbhaAddress(DashboardFragment.this, allowFallback, showProgress, options, abhaAddress, displayName, forceRefresh, storeToken);
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while building or enqueuing the call. The fragment method
            // is called directly here, since this runs outside the callback.
            e.printStackTrace();
            verifyAbhaAddress(allowFallback, showProgress, options, abhaAddress, displayName, forceRefresh, storeToken);
        }
    }

    /**
     * The Nth action passes the zero-based index N-1, so the third action passes 2.
     */
    private void onThirdActionClicked(ArrayList abhaAddressDetails, ArrayList abhaAddressTokens, View view) {
        onServiceClicked(2, abhaAddressDetails, abhaAddressTokens);
    }

    // Builds the service carousel from all services except health records, ABHA card and those without an image.
    private void loadServiceShortcuts() {
        ArrayList items = new ArrayList<>();
        ArrayList services = DriefCaseApplication.getAllServices();
        int i = 0;
        try {
            for (; i < services.size(); i++) {
                GetAllServicesModel service = (GetAllServicesModel) services.get(i);
                // A null shortcode or image URL throws here. The catch then drops the whole list,
                // so no carousel is shown rather than a partial one.
                if (!service.getShortcode().equalsIgnoreCase("HealthRecord")
                        && !service.getShortcode().equalsIgnoreCase("ABHACard")
                        && !service.getMediumimageurl().isEmpty()) {
                    ServiceCarouselItem item = new ServiceCarouselItem();
                    item.setImageUrl(service.getMediumimageurl());
                    item.setServiceId(service.getServiceid());
                    item.setInAppUrl(service.getInAppURL());
                    item.setTitle(service.getServicetitle().replaceAll("\\n", "\n"));
                    items.add(item);
                }
            }
            showServiceCarousel(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static accessors like this let the anonymous callbacks and listeners reach private fields.
     */
    static ArrayList getBannerItems(DashboardFragment ar) {
        return ar.bannerItems;
    }

    /**
     * Uses the URL-safe alphabet ('-' and '_'). Padding is optional, so unpadded token segments
     * decode. Invalid input throws IllegalArgumentException, and bytes become a String in the
     * platform default charset.
     */
    private String decodeBase64Url(String encoded) {
        return new String(Base64.getUrlDecoder().decode(encoded));
    }

    private void onFourthActionClicked(ArrayList abhaAddressDetails, ArrayList abhaAddressTokens, View view) {
        onServiceClicked(3, abhaAddressDetails, abhaAddressTokens);
    }

    static Context getHostContext(DashboardFragment ar) {
        return ar.context;
    }

    /**
     * Rounds to the nearest pixel, e.g. 16 dp at density 2.75 gives 44 px.
     */
    private int convertDpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private void onFifthActionClicked(ArrayList abhaAddressDetails, ArrayList abhaAddressTokens, View view) {
        onServiceClicked(4, abhaAddressDetails, abhaAddressTokens);
    }

    private void startServiceCarousel() {
        // Removing first keeps at most one pending post. Repeated calls would otherwise stack
        // runnables and shorten the effective delay.
        uiHandler.removeCallbacks(bannerScrollRunnable);
        uiHandler.postDelayed(bannerScrollRunnable, autoScrollDelay);
    }

    static String getDisplayName(DashboardFragment ar) {
        return ar.displayName;
    }

    /**
     * Copies remote config values into app-wide state, then updates views and ads from them. Any
     * exception, e.g. malformed JSON in a ranking or URL list, skips every later step and falls
     * back to loadBannerAd(true).
     */
    private void applyRemoteConfig() {
        try {
            DriefCaseApplication.setCurrentUserId(remoteConfig.r("survey_form_android_v2_url"));
            DriefCaseApplication.setScreenName(remoteConfig.r("survey_form_submission_android_v2_url"));
            DriefCaseApplication.setFirstLaunch(remoteConfig.l("banner_carousel_android_auto_slide_enabled"));
            DriefCaseApplication.setSyncIntervalHours(remoteConfig.p("banner_carousel_android_auto_slide_interval"));
            String blogUrl = remoteConfig.r("blogs_detail_view_base_url_android");
            String apiUrl = remoteConfig.r("blogs_base_api_url_android");
            DriefCaseApplication.setBlogUrl(blogUrl);
            DriefCaseApplication.setApiBaseUrl(apiUrl);

            // The long value is narrowed by cast; values beyond int range wrap.
            int serviceCacheHours = (int) remoteConfig.p("get_services_cache_interval_android");
            DriefCaseApplication.setPageSize(serviceCacheHours);
            int videoCacheHours = (int) remoteConfig.p("get_non_monitory_video_cache_interval_android");
            DriefCaseApplication.setRequestTimeout(videoCacheHours);
            int memberCacheHours = (int) remoteConfig.p("get_member_list_cache_interval_android");
            DriefCaseApplication.setRetryLimit(memberCacheHours);
            int detailCacheHours = (int) remoteConfig.p("get_login_details_cache_interval_android");
            DriefCaseApplication.setMaxItemCount(detailCacheHours);

            DriefCaseApplication.setSubscriptionActive(remoteConfig.l("is_step_counter_enabled_v2"));
            DriefCaseApplication.setSyncRetryCount((int) remoteConfig.p("step_counter_upload_data_interval"));
            DriefCaseApplication.setSyncBatchSize((int) remoteConfig.p("step_counter_fetch_days"));

            DriefCaseApplication.setHealthRecords(new JSONArray(remoteConfig.r("non_monitory_services_ranking")));

            int adRefreshDuration = (int) remoteConfig.p("dashboard_non_mon_slide_duration");
            DriefCaseApplication.setGridColumns(adRefreshDuration);

            String blurredCardUrl = remoteConfig.r("blur_abha_card_image_url");
            DriefCaseApplication.setBlurredCardUrl(blurredCardUrl);

            int profileCacheInterval = (int) remoteConfig.p("get_user_profile_cache_interval_android");
            DriefCaseApplication.setCacheDuration(profileCacheInterval);

            int scanAndPayCacheHours = (int) remoteConfig.p("scan_and_pay_hip_api_cache_duration");
            DriefCaseApplication.setMaxFileSize(scanAndPayCacheHours);

            DriefCaseApplication.setMaxUploadMb(remoteConfig.r("token_history_limit"));
            DriefCaseApplication.setSelectedRecords(new JSONArray(remoteConfig.r("exceptional_history_url_list")));

            DriefCaseApplication.setAbhaLinked(remoteConfig.l("is_pm_jay_banner_enabled"));
            DriefCaseApplication.setShareText(remoteConfig.r("pm_jay_english_banner"));
            DriefCaseApplication.setDeepLink(remoteConfig.r("pm_jay_hindi_banner"));

            DriefCaseApplication.setPaymentPending(remoteConfig.l("is_current_running_token_enabled"));
            DriefCaseApplication.setTimeoutMillis(remoteConfig.p("running_token_async_api_wait_interval"));
            DriefCaseApplication.setLastSyncTime(remoteConfig.p("running_token_refresh_btn_disable_interval"));

            // Relies on the banner flag and both banner URLs set just above. Moving this block
            // earlier would read stale values.
            if (DriefCaseApplication.isAbhaLinked()) {
                profileImage.setVisibility(View.VISIBLE);
                String imageUrl = DriefCaseApplication.getShareText();
                String language = DriefCaseApplication.getLanguageCode("AppLanguage");

                // Any language other than "Hindi" gets the English banner.
                if (language.equalsIgnoreCase("Hindi")) {
                    imageUrl = DriefCaseApplication.getDeepLink();
                }

                ((com.bumptech.glide.g) com.bumptech.glide.b
                        .u(context)
                        .t(imageUrl)
                        .a(new ProfileImageOptions())
                        .f(ImageCachePolicy.DEFAULT))
                        .F0(profileImage);
            } else {
                profileImage.setVisibility(View.GONE);
            }

            // Subscribes to local step counting at most once per fragment instance. It needs API
            // 29+ for ACTIVITY_RECOGNITION and an already granted permission, which is not
            // requested here.
            if (DriefCaseApplication.isSubscriptionActive() && Build.VERSION.SDK_INT >= 29) {
                if (!hasSeenIntro) {
                    hasSeenIntro = true;
                    if (ContextPermissions.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {
                        FitnessLocal.getLocalRecordingClient(context).subscribe(LocalDataType.TYPE_STEP_COUNT_DELTA).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void result) {
                                scheduleStepWorkers(result);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception error) {
                                AppUtils.logError("DashBoardFragment", "Failed to subscribe to step count.", error);
                            }
                        });
                    }
                }
            }

            new Handler().postDelayed(this::refreshAdapter, 200);

            if (DriefCaseApplication.isSubscriptionActive() && Build.VERSION.SDK_INT >= 29) {
                DriefCaseApplication.setSetupComplete(remoteConfig.l("is_step_count_insights_beta_note_enabled"));
                DriefCaseApplication.setWalletRefreshSeconds(remoteConfig.p("step_count_update_interval_android"));

                if (AppConstants.getAppLanguage().equalsIgnoreCase("English")) {
                    DriefCaseApplication.setSearchQuery(remoteConfig.r("step_count_info_english_android"));
                    DriefCaseApplication.setTokenKey(remoteConfig.r("step_count_info_ok_btn_text_english_android"));
                    DriefCaseApplication.setPageTitle(remoteConfig.r("step_count_info_title_english_android"));
                    DriefCaseApplication.setOnboardingTitle(remoteConfig.r("step_count_insights_english_note_header_android"));
                    DriefCaseApplication.setStepCounterHint(remoteConfig.r("step_count_insights_english_note_body_android"));
                } else {
                    DriefCaseApplication.setSearchQuery(remoteConfig.r("step_count_info_hindi_android"));
                    DriefCaseApplication.setTokenKey(remoteConfig.r("step_count_info_ok_btn_text_hindi_android"));
                    DriefCaseApplication.setPageTitle(remoteConfig.r("step_count_info_title_hindi_android"));
                    DriefCaseApplication.setOnboardingTitle(remoteConfig.r("step_count_insights_hindi_note_header_android"));
                    DriefCaseApplication.setStepCounterHint(remoteConfig.r("step_count_insights_hindi_note_body_android"));
                }
            }

            // When the flag is off, the array is not cleared, so an earlier stored array is still
            // iterated below.
            if (remoteConfig.l("inapp_ad_android_is_admob_enabled")) {

                String adConfigJson = remoteConfig.r("inapp_ad_android_main_data");
                JSONArray adConfigArray = new JSONArray(adConfigJson);
                DriefCaseApplication.setPendingUploads(adConfigArray);
            }
            try {
                // No stored ad configuration means no ad units to load.
                if (DriefCaseApplication.getPendingUploads() == null) {
                    return;
                }

                JSONArray uploads = DriefCaseApplication.getPendingUploads();
                for (int i = 0; i < uploads.length(); i++) {
                    JSONObject obj = uploads.getJSONObject(i);
                    // getString/getBoolean throw on a missing key. One malformed entry stops the
                    // loop and triggers loadBannerAd(true).
                    if (obj.getString("ad_banner_unit_type").equalsIgnoreCase("adbanner.current.running.token.banner.size250") && obj.getBoolean("is_enabled")) {
                        abhaNumber = obj.getString("ad_unit_id");
                        InterstitialAdLoader.load(context, abhaNumber);
                    }
                    if (obj.getString("ad_banner_unit_type").equalsIgnoreCase("adbanner.dashboard.medium.rectangle") && obj.getBoolean("is_enabled")) {
                        abhaAddress = obj.getString("ad_unit_id");
                        // The cached profile is loaded only on the first matching entry, even when
                        // config is reapplied after a real-time update.
                        if (!isAbhaLinked2) {
                            isAbhaLinked2 = true;
                            loadCachedUserProfile();
                        }
                    }
                }
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                loadBannerAd(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadBannerAd(true);
        }
    }

    private void onSixthActionClicked(ArrayList abhaAddressDetails, ArrayList abhaAddressTokens, View view) {
        onServiceClicked(5, abhaAddressDetails, abhaAddressTokens);
    }

    /**
     * Same single-pending-post rule as startServiceCarousel, for the other runnable.
     */
    private void resumeAutoScroll() {
        uiHandler.removeCallbacks(serviceScrollRunnable);
        uiHandler.postDelayed(serviceScrollRunnable, autoScrollDelay);
    }

    static ArrayList getAbhaAddressTokens(DashboardFragment ar) {
        return ar.abhaAddressTokens;
    }

    /**
     * Sets up remote config: defaults, a fetch-and-activate round, and a real-time update
     * listener.
     */
    private void initRemoteConfig() {
        try {
            remoteConfig =  com.google.firebase.remoteconfig.a.n();
            // 43200 s is 12 hours between network fetches; cached values are served in between.
            RemoteConfigSettings build2 = new RemoteConfigSettings.RemoteConfigSettingsBuilder().setMinimumFetchIntervalInSeconds(43200L).build();
            remoteConfig.u(build2);
            // Defaults from XML apply until a fetch is activated, so every key read in
            // applyRemoteConfig has a value.
            remoteConfig.w(R.xml.remote_config_defaults);
            // The cast requires the stored context to be an Activity. Otherwise ClassCastException
            // ends setup in the catch below, before the update listener is registered.
            remoteConfig.j().addOnCompleteListener((Activity) context, task -> onReviewTaskComplete(task));
            remoteConfig.h(new RemoteConfigUpdateListener() {
                private void onActivated(Task task) {
                    DashboardFragment.relayApplyRemoteConfig(DashboardFragment.this);
                }

                @Override
                public void onError(RemoteConfigError error) {
                }

                @Override
                public void onUpdate(RemoteConfigUpdate update) {
                    // A real-time update is only delivered; it must be activated before the new
                    // values are read and applied.
                    DashboardFragment.getRemoteConfig(DashboardFragment.this).g().addOnCompleteListener(task -> onActivated(task));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSeventhActionClicked(ArrayList abhaAddressDetails, ArrayList abhaAddressTokens, View view) {
        onServiceClicked(6, abhaAddressDetails, abhaAddressTokens);
    }

    private void markUserInteraction() {
        lastClickTime = System.currentTimeMillis() + pollIntervalSeconds;
        isBooking = true;
    }

    static LinearLayoutManager getLayoutManager(DashboardFragment ar) {
        return ar.layoutManager;
    }

    private void requestAbhaToken(String mobile, String abhaNumber) {
        new AuthTokenManager(context, new AuthTokenCallback() {
            @Override
            public void onTokenRefreshed(String token, int requestCount, String priorityMode) {
                getAbhaDetails(mobile, abhaNumber, token, requestCount, priorityMode);
            }
        }).refreshToken();
    }

    private void onEighthActionClicked(ArrayList abhaAddressDetails, ArrayList abhaAddressTokens, View view) {
        onServiceClicked(7, abhaAddressDetails, abhaAddressTokens);
    }

    private void stopBannerScroll() {
        uiHandler.removeCallbacks(bannerScrollRunnable);
    }

    static ImageRequestFactory getImageRequestFactory(DashboardFragment ar) {
        return ar.imageRequestFactory;
    }

    /**
     * Returns "" when the file is absent or reading fails, so callers cannot tell an empty file
     * from a missing one. Files live in the app's private files directory.
     */
    private String readTextFile(String fileName) {
        String content = "";
        try {
            String directoryPath = context.getFilesDir().getAbsolutePath();
            File file = new File(directoryPath, fileName);
            if (file.exists()) {
                TextSource reader = FileUtils.bufferSource(FileUtils.openSource(file));
                content = reader.readText();
                reader.close();
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
        return content;
    }

    private void onNinthActionClicked(ArrayList abhaAddressDetails, ArrayList abhaAddressTokens, View view) {
        onServiceClicked(8, abhaAddressDetails, abhaAddressTokens);
    }

    private void stopServiceScroll() {
        uiHandler.removeCallbacks(serviceScrollRunnable);
    }

    static boolean isAbhaLinked(DashboardFragment ar) {
        return ar.isAbhaLinked;
    }

    /**
     * TimeUnit.convert truncates toward zero: 36 hours ago gives 1, and a start 12 hours in the
     * future gives 0.
     */
    public static long daysSinceMillis(long startMillis) {
        long activity_tracker_days = 0;
        try {
            long currentMillis = new Date().getTime();
            long diffMillis = currentMillis - startMillis;
            // Convert to days
            activity_tracker_days = TimeUnit.DAYS.convert(diffMillis, TimeUnit.MILLISECONDS);
            return activity_tracker_days;
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }

        return activity_tracker_days;

    }

    private void onScanQrClicked(View view) {
        analytics.logEvent("dfc3_dashboard_scan_qr_clicked", new Bundle());
        clevertapClient.d0("DFC3 Dashboard Scan QR Clicked");

        // An address that is empty or only whitespace means the ABHA list is not loaded yet, so a
        // wait message is shown instead of scanning.
        String sAddress = abhaAddressText.getText().toString().trim();
        if (sAddress.isEmpty()) {
            ToastHelper
                    .getInstance().show((Activity) context, context.getString(R.string.please_wait_for_getting_abha_address_list));
        } else {
            checkCameraPermissionAndScan();
        }
    }

    /**
     * Deletes and recreates the file so the old content is fully replaced. If createNewFile
     * returns false, nothing is written and no error is logged.
     */
    private void writeTextFile(String text, String fileName) {
        try {
            String directoryPath = context.getFilesDir().getAbsolutePath();
            File file = new File(directoryPath, fileName);
            if (file.exists()) {
                file.delete();
            }
            if (file.createNewFile()) {
                TextSink writer = FileUtils.bufferSink(FileUtils.openSink(file));
                writer.writeText(text);
                writer.close();
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    static boolean isRefreshing(DashboardFragment ar) {
        return ar.isRefreshing;
    }

    /**
     * Hides the links section and shows the shimmer placeholder while the presenter reloads
     * banners.
     */
    private void hideBannerSection() {
        try {
            bottomLinksContainer.setVisibility(View.GONE);
            bannerShimmerTwo.c();
            bannerShimmerTwo.setVisibility(View.VISIBLE);
            dashboardPresenter.loadBanners();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void fetchServiceUrl(GetServiceUrlRequest request, String productUrl, String referenceId, int timeout, String serviceId) {
        // The progress loader is shown before the call and is not dismissed in this method.
        ProgressLoader.getInstance().show();
        ApiClient
                .getClient("")
                .getService("")
                .getServiceUrl(referenceId, AppUtils.buildLogStreamName(), request)
                .enqueue(new ServiceWebViewCallback(this, productUrl));
    }
}

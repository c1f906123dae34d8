package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.BookConsultationActivity;
import apps.driefcase.com.activity.HealthyBytesActivity;
import apps.driefcase.com.activity.PMJAYSearchHospitalsActivity;
import apps.driefcase.com.customview.RoundCornerImageView;
import apps.driefcase.com.model.GetAllServicesDetailsModel;
import apps.driefcase.com.model.GetAllServicesModel;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;
import apps.driefcase.com.model.ReturningUserDetails;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.play.core.review.ReviewInfo;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import org.json.JSONObject;

public class DashboardFragment extends Fragment implements DashboardView, CarouselListener, AbhaActionHandler, DashboardResultCallback, AppStateListener {


    // region --- Fields ---
    public static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    public static final String[] cameraPermissions = {
            Manifest.permission.CAMERA,
    };
    /**
     * Static, so this interval is shared by every instance and persists while the process lives.
     */
    private static long pollIntervalSeconds = 30L;
    private TextView firstServiceName;
    private boolean adLoaded;
    private ServiceListAdapter bannerAdapter;
    private TextView secondServiceName;
    private BottomSheetDialog bottomSheetDialog;
    private TextView thirdServiceName;
    private LocalDocumentStore abhaDatabase;
    private ShimmerFrameLayout loadingShimmer;
    private TextView fourthServiceName;
    private ImageView bannerView;
    private BottomSheetDialog bottomSheetDialog2;
    private TextView fifthServiceName;
    private BottomSheetDialog bottomSheetDialog3;
    private TextView sixthServiceName;
    private ArrayList familyMembers;
    private ImageView calorieIcon;
    private TextView firstDiscountText;
    private LinearLayout postBookingLayout;
    private TextView secondDiscountText;
    private ShimmerFrameLayout familyMemberLayoutShimmer;
    private ImageView monitoringLogo;
    private LinearLayout bottomLinksContainer;
    private TextView thirdDiscountText;
    private CardView abhaCard;
    private TextView fourthDiscountText;
    private TextView fifthDiscountText;
    private TextView heartRateValueText;
    private FrameLayout appointmentContainer;
    private TextView sixthDiscountText;
    private TextView heartRateNoDataText;
    private TextView bannerTitle;
    private TextView bpText;
    private ImageView heartIcon;
    private TextView bannerDescription;
    private TextView bmiText;
    private ImageView infoIcon;
    private LinearLayout badgeContainer;
    private LinearLayout bannerTextLayout;
    private TextView readTime;
    private TextView sleepText;
    private ImageView hideIcon;
    private TextView bpmValue;
    private ImageView languageChangeButton;
    private TextView dateText;
    private ImageView bannerSpeakIcon;
    private DashboardPresenter dashboardPresenter;
    private ImageView hideSpeakIcon;
    private int selectedTab;
    private ImageView firstServiceCardImage;
    private ImageView healthTrackingIcon;
    private ImageView secondServiceCardImage;
    private RecyclerView reelsVideoSlider;
    private ImageView thirdServiceCardImage;
    private TextView abhaAddressText;
    private ImageView fourthServiceCardImage;
    private TextView addMemberText;
    private com.google.firebase.remoteconfig.a remoteConfig;
    private LinearLayout cardLedLayout;
    private LinearLayoutManager serviceLayoutManager;
    private ImageView fifthServiceCardImage;
    private TextView helpText;
    private LinearLayout orderMoreLayout;
    private ImageView sixthServiceCardImage;
    private TextView errorText;
    private ImageView cameraIcon;
    private TextView detailLabel;
    private HealthTrackingManager healthTrackingManager;
    private ImageView cameraIcon2;
    private TextView errorMessage;
    ReviewInfo reviewInfo;
    private Context context;
    private ImageView cameraIcon3;
    private TextView doctorReviewText;
    ReviewHelper reviewManager;
    private ArrayList abhaAddressTokens;
    private ImageView cameraIcon4;
    private TextView doctorReminderText;
    private TextView greetingText;
    private ProgressDialogHelper progressDialog;
    private TextView completeKycText;
    private LinearLayout moreRedirectionLayout;
    private Button btnRetry;
    private AdView adView;
    private LinearLayout dotsContainer;
    private ViewPager2 bannerPager;
    private LinearLayout abhaCardLayout;
    private APIServiceProvider apiService;
    private ViewPager2 featurePager;
    private LinearLayout familyMemberLayout;
    private FirebaseAnalytics analytics;
    private AbhaTokenManager abhaTokenManager;
    private LinearLayout bannerContainerLayout;
    private LinearLayout listContainer;
    private com.clevertap.android.sdk.j clevertapClient;
    private LinearLayout rootLayout;
    private LinearLayout footerView;
    private CardView cardOne;
    private ImageView[] bannerIndicators;
    private LinearLayout firstDotContainer;
    private CardView cardTwo;
    private ImageView[] featureIndicators;
    private LinearLayout secondDotContainer;
    private CardView cardThree;
    private ArrayList bannerItems;
    private LinearLayout bloodContainer;
    private CardView cardFour;
    private ShimmerFrameLayout actionsLayoutShimmer;
    private ArrayList bannerList;
    private LinearLayout hideAndSpeakLayout;
    private CardView cardFive;
    private ShimmerFrameLayout bottomLayoutShimmer;
    private LinearLayout transparentView;
    private Button actionButton;
    private CardView doctorBannerCard;
    private LinearLayout bpmDetailsLayout;
    private TextView monitoringTitle;
    private RoundCornerImageView profileImage;
    private LinearLayout preBookLayout;
    private TextView monitorMessage;
    private RelativeLayout firstServiceCardLayout;
    private TextView readArticleText;
    private RelativeLayout secondServiceCardLayout;
    private ArrayList healthCards;
    private RelativeLayout thirdServiceCardLayout;
    private boolean hasBanner;
    private RelativeLayout fourthServiceCardLayout;
    private RelativeLayout fifthServiceCardLayout;
    private String[] pendingPermissions;
    private NestedScrollView scrollView;
    private RelativeLayout searchLayout;
    private RelativeLayout topHeaderLayout;
    private RelativeLayout healthCardsContainer;
    private ShimmerFrameLayout bannerShimmer;
    private RecyclerView recyclerView;
    private RelativeLayout serviceListContainer;
    private ShimmerFrameLayout serviceShimmer;
    private ImageView fridayDataIcon;
    private Handler handler;
    private TextView memberNameText;
    private BottomSheetDialog aboutDriefcaseBottomSheet;
    private String abhaAddress2 = "";
    private String dateSelectionMode = "";
    private int selectedAccountIndex = 0;
    private boolean showDummy = false;
    private boolean isAbhaLinked2 = false;
    private String userGender = "";
    private String userMobile = "";
    private String vinculoDate = "";
    private String vinculoTime = "";
    private boolean isLoggedIn = false;
    private int abhaRequestCode = 0;
    private Bundle servicesBundle = new Bundle();
    private HashMap servicesMap = new HashMap<>();
    private boolean hasPermissions = false;
    private final int requestCode;
    private boolean checkPermissions;
    private boolean hasPendingReview;
    private boolean appUpdateHandled;
    private boolean appUpdateRequested;
    private final int activityRequestCode;
    private final String[] activityPermissions;
    private int autoScrollPosition;
    private String abhaAddress;
    private String abhaNumber;
    private int consentRequestCode;
    private boolean carePayRequested;
    private String currentAbhaAddress;
    private String pendingAbhaToken;
    private boolean hasSeenIntro;
    private String consentStatus;
    private String consentDate;
    private String consentId;
    private String deeplinkTitle;
    private boolean appInForeground;
    private boolean showLabAppointmentDialog;
    private String lastRequestTime;
    final float[] touchCoordinates;
    private long lastClickTime;
    private boolean touchStarted;
    Runnable serviceScrollRunnable;
    private final Handler bannerHandler;
    private final int autoScrollDelay;
    private final Runnable bannerScrollRunnable;
    private final Runnable featureScrollRunnable;
    private final Comparator rankComparator;
    BroadcastReceiver rxReceiver;
    // endregion

    public DashboardFragment() {
        requestCode = 11;
        checkPermissions = false;
        hasPendingReview = false;
        // Starts as true, so an update is treated as already handled until something resets it.
        appUpdateHandled = true;
        appUpdateRequested = false;
        activityRequestCode = 203;
        activityPermissions = new String[]{Manifest.permission.ACTIVITY_RECOGNITION};
        autoScrollPosition = 0;
        abhaAddress = "";
        abhaNumber = "";
        consentRequestCode = 1002;
        carePayRequested = false;
        currentAbhaAddress = "";
        pendingAbhaToken = "";
        hasSeenIntro = false;
        consentStatus = "";
        consentDate = "";
        consentId = "";
        deeplinkTitle = "";
        appInForeground = false;
        showLabAppointmentDialog = false;
        lastRequestTime = "";
        // Holds a single coordinate value, starting at 0.
        touchCoordinates = new float[]{0.0F};
        lastClickTime = 0L;
        touchStarted = false;
        // Scrolls the services list one item ahead and schedules itself again
        serviceScrollRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Cancels any pending copy first so this runnable is never queued twice when
                    // it is also started from elsewhere.
                    getHandler(DashboardFragment.this).removeCallbacks(DashboardFragment.this.serviceScrollRunnable);
                    int position = getServiceLayoutManager(DashboardFragment.this).b2();
                    // A result of -1 is treated as position 0, so the scroll then goes to item 1.
                    if (position == -1) {
                        position = 0;
                    }
                    position++;
                    // Wraps back to the start: at position 4 with 5 items, 4 + 1 = 5 and 5 % 5 =
                    // 0. With an empty adapter this divides by zero; the catch below swallows it
                    // and the runnable is not posted again, so auto-scroll stops until restarted.
                    int targetPosition = position % getBannerAdapter(DashboardFragment.this).getItemCount();
                    RecyclerView.SmoothScroller smoothScroller = new CarouselSmoothScroller(getRecyclerView(DashboardFragment.this).getContext());
                    smoothScroller.setTargetPosition(targetPosition);
                    getServiceLayoutManager(DashboardFragment.this).startSmoothScroll(smoothScroller);
                    // The interval is read on every tick, so a changed setting takes effect from
                    // the next scroll.
                    getHandler(DashboardFragment.this).postDelayed(this, DriefCaseApplication.getServiceScrollSeconds() * 1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        bannerHandler = new Handler(Looper.getMainLooper());
        // The banner interval is read once, when the fragment is constructed; later changes to the
        // setting do not affect this instance. For example, 5 seconds gives 5000 ms.
        autoScrollDelay = (int) (DriefCaseApplication.getBannerScrollSeconds() * 1000L);
        bannerScrollRunnable = new Runnable() {
            @Override
            public void run() {
                // When the list is still null the pager is left alone but the runnable keeps
                // re-posting, so scrolling starts by itself once items arrive.
                if (getBannerItems(DashboardFragment.this) != null) {
                    // A missing adapter or an empty list returns without re-posting, which ends
                    // the loop; it has to be posted again to resume.
                    if (getBannerPager(DashboardFragment.this).getAdapter() == null || getBannerItems(DashboardFragment.this).isEmpty()) {
                        return;
                    }
                    int nextItem = getBannerPager(DashboardFragment.this).getCurrentItem() + 1;
                    // Wraps to the first page: with 3 items and the pager on page 2, next is 3,
                    // which is not below 3, so it goes to page 0.
                    int targetItem = nextItem >= getBannerItems(DashboardFragment.this).size() ? 0 : nextItem;
                    getBannerPager(DashboardFragment.this).setCurrentItem(targetItem, true);
                }
                getBannerHandler(DashboardFragment.this).postDelayed(this, getAutoScrollDelay(DashboardFragment.this));
            }
        };
        // Same loop as the banner runnable, but it drives the feature pager from the banner list.
        // Both share one handler and one delay, so removing callbacks for one does not stop the
        // other.
        featureScrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (getBannerList(DashboardFragment.this) != null) {
                    if (getFeaturePager(DashboardFragment.this).getAdapter() == null || getBannerList(DashboardFragment.this).isEmpty()) {
                        return;
                    }
                    int nextItem = getFeaturePager(DashboardFragment.this).getCurrentItem() + 1;
                    int targetItem = nextItem >= getBannerList(DashboardFragment.this).size() ? 0 : nextItem;
                    getFeaturePager(DashboardFragment.this).setCurrentItem(targetItem, true);
                }
                getBannerHandler(DashboardFragment.this).postDelayed(this, getAutoScrollDelay(DashboardFragment.this));
            }
        };
        // Sorts returning-user entries in ascending display rank, compared as float values, so a
        // rank of 2 comes before 10.
        rankComparator = (Comparator<ReturningUserDetails>) (first, second) -> Float.valueOf(first.getDisplayRank())
                .compareTo(Float.valueOf(second.getDisplayRank()));
        rxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Uses the current ABHA address field, which stays empty until it is set
                // elsewhere, for example by the health-record tap below.
                getBroadcastHelper(DashboardFragment.this).refreshData(getAbhaAddress2(DashboardFragment.this));
            }
        };
    }

    // region --- Override / Helper ---
    static void invokeRefreshAbhaToken(DashboardFragment dashboard, JSONObject abha, boolean showDialog, boolean showProgress,
            String[] localDocumentName, String healthId, String date, boolean markShown, boolean isSuccess) {
        dashboard.refreshAbhaToken(abha, showDialog, showProgress, localDocumentName, healthId, date, markShown, isSuccess);
    }

    /**
     * DOWN and MOVE pause auto-scroll while the user is touching; UP and CANCEL resume it.
     * Returning false leaves the event unconsumed, so the carousel still scrolls by hand.
     */
    private boolean onCarouselTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                pauseAutoScroll();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resumeAutoScroll();
                break;
        }
        return false;
    }


    /**
     * Routes a service-carousel tap by shortcode, compared without regard to case. Analytics are
     * sent only when online. Health records and Reels open even without a network, and the ABHA
     * card opens offline only when a stored card exists. Every other shortcode needs a network.
     */
    private void onServiceClicked(int position, ArrayList getAllServicesModelArray, ArrayList getAllServicesModels) {
        if (NetworkUtils.isNetworkAvailable()) {
            Bundle bundle = new Bundle();
            bundle.putString("ShortCode", (((GetAllServicesModel) getAllServicesModelArray.get(position)).getShortcode()));
            HashMap<String, Object> eventProperties = new HashMap<String, Object>();

            eventProperties.put("ShortCode", (((GetAllServicesModel) getAllServicesModelArray.get(position)).getShortcode()));
            analytics.logEvent("dfc3_dashboard_service_carousel_clicked", bundle);
            clevertapClient.e0("DFC3 Dashboard Service Carousel Clicked", eventProperties);
        }
        if (((GetAllServicesModel) getAllServicesModelArray.get(position)).getShortcode().equalsIgnoreCase("HealthRecord")) {
            final Bundle bundle = new Bundle();
            // Falls back to the user id; the value stays in the field, so later taps and the
            // broadcast refresh reuse it.
            if (abhaAddress2.isEmpty()) {
                abhaAddress2 = DriefCaseApplication.getUserId();
            }
            bundle.putString("UserId", abhaAddress2);
            bundle.putString("UserName", DriefCaseApplication.getUserName());
            bundle.putBoolean("isEasyAccess", false);
            Fragment fragment = new DocumentListFragment();
            fragment.setArguments(bundle);
            AppNavigationActivity.getInstance().replaceFragment(fragment);
        } else if (((GetAllServicesModel) getAllServicesModelArray.get(position)).getShortcode().equalsIgnoreCase("ABHACard")) {
            if (DriefCaseApplication.getAbhaAddress().isEmpty()) {
                showCreateAbhaDialog(context.getString(apps.driefcase.com.R.string.ABHA_address_not_found_Please_create_your_ABHA_Address));
            } else {
                if (NetworkUtils.isNetworkAvailable()) {
                    AppNavigationActivity.getInstance().replaceFragment(new AbhaDetailsFragment());
                } else {
                    if (AppNavigationActivity.getInstance().hasStoredAbhaCard(DriefCaseApplication.getAbhaAddress())) {
                        AppNavigationActivity.getInstance().replaceFragment(new AbhaDetailsFragment());
                    } else
                        ToastHelper.getInstance().show((Activity) context, context.getString(apps.driefcase.com.R.string.alert_network_error));
                }
            }
        } else if (((GetAllServicesModel) getAllServicesModelArray.get(position)).getShortcode().equalsIgnoreCase("Reels")) {
            startActivity(new Intent(context, HealthyBytesActivity.class));
        } else {
            if (NetworkUtils.isNetworkAvailable()) {
                if (((GetAllServicesModel) getAllServicesModelArray.get(position)).getShortcode().equalsIgnoreCase("DoctorConsult")) { // book appoinment
                    startActivity(new Intent(context, BookConsultationActivity.class));
                } else if (((GetAllServicesModel) getAllServicesModelArray.get(position)).getShortcode().equalsIgnoreCase("Heartrate")) {
                    // A null key or the disabled flag opens the plain screen. The monitor opens
                    // only when the key is non-empty and the feature is enabled; an empty key also
                    // falls back to the screen.
                    if (DriefCaseApplication.getHeartRateKey() == null || DriefCaseApplication.isHeartRateDisabled()) {
                        openHeartRateScreen();
                    } else {
                        if (!DriefCaseApplication.getHeartRateKey().isEmpty() && !DriefCaseApplication.isHeartRateDisabled()) {
                            openHeartRateMonitor();
                        } else {
                            openHeartRateScreen();
                        }
                    }

                } else {
                    String url = ((GetAllServicesModel) getAllServicesModelArray.get(position)).getInAppURL();

                    // A service with more than one detail shows a bottom sheet listing every
                    // detail whose service id matches, ignoring case, instead of opening a URL.
                    if (((GetAllServicesModel) getAllServicesModelArray.get(position)).getTotalServiceDetails() > 1) {
                        ArrayList<String> serviceTitles = new ArrayList<>();
                        ArrayList<String> serviceUrls = new ArrayList<>();
                        for (int j = 0; j < getAllServicesModels.size(); j++) {
                            if (((GetAllServicesModel) getAllServicesModelArray.get(position)).getServiceid().equalsIgnoreCase(((GetAllServicesDetailsModel) getAllServicesModels.get(j)).getServiceid())) {
                                String serviceUrl = ((GetAllServicesDetailsModel) getAllServicesModels.get(j)).getInappurl();
                                serviceTitles.add(((GetAllServicesDetailsModel) getAllServicesModels.get(j)).getServicedetailtitle());
                                serviceUrls.add(serviceUrl);
                            }
                        }

                        bottomSheetDialog = new BottomSheetDialog(context);
                        bottomSheetDialog.setContentView(apps.driefcase.com.R.layout.show_partners_list);
                        RecyclerView rvPartners = bottomSheetDialog.findViewById(apps.driefcase.com.R.id.rv_partners_list);

                        PartnersListAdapter adapter = new PartnersListAdapter(context, serviceTitles, serviceUrls, this);
                        rvPartners.setLayoutManager(new LinearLayoutManager(context));
                        rvPartners.setAdapter(adapter);
                        bottomSheetDialog.show();

                    } else {
                        // An empty URL is ignored here with no message, unlike
                        // onServiceItemClicked, which shows a toast.
                        if (!url.isEmpty()) {
                            final Bundle bundle = new Bundle();
                            // The user id is appended to the end of the URL, so this works only
                            // when the userid parameter is the last part of the URL.
                            if (url.contains("userid")) {
                                url = url + DriefCaseApplication.getUserId();
                            }
                            bundle.putBoolean("enableJavaScript", true);
                            bundle.putString("webViewUrl", url);
                            bundle.putBoolean("isServices", true);
                            bundle.putString("webPageTitle", (((GetAllServicesModel) getAllServicesModelArray.get(position)).getServicetitle().replaceAll("\\n", "\n")));
                            // The bundle is stored application-wide before the permission check,
                            // so whatever runs after permissions are granted reads it from there
                            // rather than receiving it as an argument.
                            DriefCaseApplication.setServiceBundle(bundle);
                            checkPermissionsThenRun(getAllServicesModelArray, position, getAllServicesModels);
                        }
                    }
                }
            } else
                ToastHelper.getInstance().show((Activity) context, context.getResources().getString(apps.driefcase.com.R.string.alert_network_error));
        }
    }

    static void invokeUpdateList(DashboardFragment dashboard, ArrayList list) {
        dashboard.updateList(list);
    }

    private void openPmjayHospitalSearch(View view) {
        startActivity(new Intent(context, PMJAYSearchHospitalsActivity.class));
    }

    /**
     * Same routing as the default branch of onServiceClicked, but it also passes detail ids and
     * shortcodes to the partner sheet and records the chosen detail application-wide.
     */
    private void onServiceItemClicked(ArrayList getAllServicesModelArray, int position, ArrayList getAllServicesModels) {
        String url = ((GetAllServicesModel) getAllServicesModelArray.get(position)).getInAppURL();

        if (((GetAllServicesModel) getAllServicesModelArray.get(position)).getTotalServiceDetails() > 1) {
            ArrayList<String> serviceTitles = new ArrayList<>();
            ArrayList<String> serviceUrls = new ArrayList<>();
            ArrayList<String> serviceDetailsIds = new ArrayList<>();
            ArrayList<String> serviceDetailShortcodes = new ArrayList<>();

            for (int j = 0; j < getAllServicesModels.size(); j++) {
                if (((GetAllServicesModel) getAllServicesModelArray.get(position)).getServiceid().equalsIgnoreCase(((GetAllServicesDetailsModel) getAllServicesModels.get(j)).getServiceid())) {
                    String serviceUrl = ((GetAllServicesDetailsModel) getAllServicesModels.get(j)).getInappurl();
                    String title = ((GetAllServicesDetailsModel) getAllServicesModels.get(j)).getServicedetailtitle();
                    String serviceDetailShortcode = ((GetAllServicesDetailsModel) getAllServicesModels.get(j)).getShortcode();
                    String servicedetailId = ((GetAllServicesDetailsModel) getAllServicesModels.get(j)).getServicedetailsid();
                    serviceTitles.add(title);
                    serviceUrls.add(serviceUrl);
                    serviceDetailShortcodes.add(serviceDetailShortcode);
                    serviceDetailsIds.add(servicedetailId);
                }
            }

            bottomSheetDialog = new BottomSheetDialog(context);
            bottomSheetDialog.setContentView(apps.driefcase.com.R.layout.show_partners_list);
            RecyclerView rvPartners = bottomSheetDialog.findViewById(apps.driefcase.com.R.id.rv_partners_list);

            PartnersListAdapter adapter = new PartnersListAdapter(context, serviceTitles, serviceUrls, serviceDetailsIds, serviceDetailShortcodes, this);
            rvPartners.setLayoutManager(new LinearLayoutManager(context));
            rvPartners.setAdapter(adapter);
            bottomSheetDialog.show();

        } else {
            if (!url.isEmpty()) {
                String title = ((GetAllServicesModel) getAllServicesModelArray.get(position)).getServicetitle().replaceAll("\\n", "\n");
                String servicedetailsId = "";
                String serviceDetailShortcode = "";

                // Only the first matching detail is used. If none match, the title stays the
                // service title and both ids stay empty strings, and those empty values are still
                // stored below.
                for (int j = 0; j < getAllServicesModels.size(); j++) {
                    if (((GetAllServicesModel) getAllServicesModelArray.get(position)).getServiceid().equalsIgnoreCase(((GetAllServicesDetailsModel) getAllServicesModels.get(j)).getServiceid())) {
                        title = ((GetAllServicesDetailsModel) getAllServicesModels.get(j)).getServicedetailtitle();
                        servicedetailsId = ((GetAllServicesDetailsModel) getAllServicesModels.get(j)).getServicedetailsid();
                        serviceDetailShortcode = ((GetAllServicesDetailsModel) getAllServicesModels.get(j)).getShortcode();
                        break;
                    }
                }

                DriefCaseApplication.setServiceDetailsId(servicedetailsId);
                DriefCaseApplication.setServiceDetailShortcode(serviceDetailShortcode);

                final Bundle bundle = new Bundle();
                if (url.contains("userid")) {
                    url = url + DriefCaseApplication.getUserId();
                }
                bundle.putBoolean("enableJavaScript", true);
                bundle.putString("webViewUrl", url);
                bundle.putBoolean("isServices", true);
                bundle.putBundle("servicesBundle", servicesBundle);
                bundle.putSerializable("servicesMap", servicesMap);
                bundle.putString("webPageTitle", title);
                // The second argument is true only when the URL contains that exact case-sensitive
                // text.
                openAfterPermissions(bundle,url.contains("Amazon"));
            } else {
                ToastHelper.getInstance().show((Activity) context, "Unable to access the service");
            }
        }
    }

    static void invokeContinueAbhaFlow(DashboardFragment dashboard, boolean showDialog, boolean showProgress, String[] permissions,
            String healthId, String date, boolean markShown, String action) {
        dashboard.continueAbhaFlow(showDialog, showProgress, permissions, healthId, date, markShown, action);
    }

    private void onHeartRateClicked(View view) {
        clevertapClient.d0("DFC3 Dashboard Weekly Graph Measure Heart Rate Clicked");
        analytics.logEvent("dfc3_week_graph_measure_hr_clicked", new Bundle());
        // A null token triggers a fetch. An empty token triggers a fetch only when a non-empty
        // client id exists, and otherwise shows only a retry message. A non-empty token opens the
        // monitor directly.
        if (DriefCaseApplication.getHeartRateToken() != null) {
            if (!DriefCaseApplication.getHeartRateToken().isEmpty()) {
                openHeartRateMonitor();
            } else {
                if (DriefCaseApplication.getHeartRateClientId() != null) {
                    if (!DriefCaseApplication.getHeartRateClientId().isEmpty()) {
                        ToastHelper.getInstance().show((Activity) context, "Please wait for a moment to measure your heart rate.");
                        dashboardPresenter.requestHealthData("HeartRate", "");
                    } else {
                        ToastHelper.getInstance().show((Activity) context, "Please try after some time to measure your heart rate.");
                    }
                } else {
                    ToastHelper.getInstance().show((Activity) context, "Please try after some time to measure your heart rate.");
                }
            }
        } else {
            ToastHelper.getInstance().show((Activity) context, "Please wait for a moment to measure your heart rate.");
            dashboardPresenter.requestHealthData("HeartRate", "");
        }
    }

    /**
     * Reads the refresh token and starts an asynchronous token regeneration. All the flow flags
     * are passed through unchanged to onAbhaTokenRegenerated. If the JSON has no ABHARefreshToken,
     * getString throws before the loader is shown, and the exception is only logged.
     */
    private void refreshAbhaToken(JSONObject abha, boolean showDialog, boolean showProgress, String[] localDocumentName, String healthId, String date, boolean markShown, boolean isSuccess) {
        try {
            String refreshToken = abha.getString("ABHARefreshToken");
            RegenerateAbhaTokenRequest requestBody = new RegenerateAbhaTokenRequest();
            requestBody.setRefreshToken(refreshToken);

            // The loader is shown before the request starts; it is left to the callback path to
            // hide it.
            ProgressLoader.getInstance().show();// show loader

            // Key per account and ABHA id, for example mobile "_" healthId.
            String map_Key = DriefCaseApplication.mobileNumber + "_" + healthId;

            String dateDDMMFormat = DateHelper.formatNow("ddMM");
            // Key per account and calendar day: on 5 March the suffix is "_0503". It ignores the
            // year, so the same day in another year produces the same key.
            String key = DriefCaseApplication.mobileNumber + "_" + dateDDMMFormat;
            // This is the time the request was sent, not the time the response arrived.
            String timestamp = DateHelper.formatNow("HH:mm:ss");

            AuthTokenManager authTokenManager = new AuthTokenManager(
                    context, (token, statusCode, message) -> {
                // The request body built above is not given to AuthTokenManager; it only reaches
                // the callback.
                onAbhaTokenRegenerated(key, requestBody, map_Key, timestamp, healthId, isSuccess, showDialog, showProgress, localDocumentName, date, markShown, token, statusCode, message);

            });
            authTokenManager.refreshToken();
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    static void invokeRefreshDashboard(DashboardFragment dashboard) {
        dashboard.refreshDashboard();
    }

    private void onAboutClicked(View view) {
        clevertapClient.d0("DFC3 Dashboard About DRiefcase Clicked");
        analytics.logEvent("dfc3_dashboard_about_driefcase_clicked", new Bundle());
        AppNavigationActivity.getInstance().replaceFragment(new AboutUsFragment());
    }

}

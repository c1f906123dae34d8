package unnamed;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.core.content.ContextCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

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
import apps.driefcase.com.activity.Login;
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
import com.google.android.play.core.review.ReviewManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import org.json.JSONObject;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.app.ActivityCompat;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AddEditMember;
import apps.driefcase.com.activity.AddFamilyMember;
import apps.driefcase.com.activity.CallForBlood;
import apps.driefcase.com.activity.CreateAbhaNumberUsingAadhaar;
import apps.driefcase.com.activity.Create_Edit_Profile_Wizard_One;
import apps.driefcase.com.activity.HeartRateInsights;
import apps.driefcase.com.activity.KycAbhaNumberActivity;
import apps.driefcase.com.activity.NonMonitoryReelsVideoPlayback;
import apps.driefcase.com.activity.QRScannerActivity;
import apps.driefcase.com.activity.ReelsVideoPlayback;
import apps.driefcase.com.activity.StepRecordingActivity;
import apps.driefcase.com.bloodbank.BloodStockAvailabilityActivity;
import apps.driefcase.com.heartrate.HeartRateMonitor;
import apps.driefcase.com.model.AbhaAddressDetails;
import apps.driefcase.com.model.AbhaAddressQueueToken;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.DayHeartBeatData;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.GetAbhaProfileRequest;
import apps.driefcase.com.model.GetAbhaTokenRequest;
import apps.driefcase.com.model.GetAllNonMonetoryServicesModel;
import apps.driefcase.com.model.GetPinCodeDetailsRequest;
import apps.driefcase.com.model.GetServiceUrlRequest;
import apps.driefcase.com.model.GetUserAppointmentTokenRequest;
import apps.driefcase.com.model.Model_MediaItem;
import apps.driefcase.com.model.UpdateProfileRequestModel;
import apps.driefcase.com.requestmodels.CheckPinCodeValidation;
import apps.driefcase.com.requestmodels.GetAppUpdateTypeRequestModel;
import apps.driefcase.com.requestmodels.GetUserProfileDetailsRequestModel;
import apps.driefcase.com.responsemodels.GetMemberListResponseModel;
import apps.driefcase.com.responsemodels.GetUserProfileDetailsResponseModel;
import apps.driefcase.com.worker.DayLocalStepsWorker;
import apps.driefcase.com.worker.StepAggregatorWorker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.fitness.FitnessLocal;
import com.google.android.gms.fitness.data.LocalDataType;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.inmobi.sdk.InMobiSdk;
import java.io.File;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import org.json.JSONArray;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import static android.os.Build.VERSION.SDK_INT;

/**
 * Dashboard screen. It shows the selected ABHA address, the appointment token, the service list
 * and the banner dots, and it mirrors the chosen address and token into DriefCaseApplication so
 * other screens can read them.
 *
 * Dashboard screen. Profile, ABHA and pin code requests are sent from token refresh callbacks, and
 * the static invoke methods let the callback classes reach private members.
 *
 * Dashboard screen. It shows a weekly heart-rate strip with a latest-reading card and a
 * health-records carousel, and opens partner pages. It also implements the listed view and
 * callback interfaces.
 *
 * Dashboard screen that lays services out in fixed slots by list index (indices 0 to 8), pages any
 * services from index 8 on, and opens a chosen service. The context field is cast to Activity for
 * permission requests and toasts, so it must hold the hosting Activity.
 *
 * Dashboard screen: binds every view in onCreateView, forwards data loading to the presenter, and
 * reacts to navigation, carousel and app-state callbacks through the interfaces it implements.
 *
 * Dashboard screen. Shows the selected family member's ABHA details, banners and service cards,
 * and routes ABHA, KYC, family-member and login actions through dialogs and bottom sheets.
 */
public class DashboardFragment extends Fragment implements DashboardView, CarouselListener, AbhaActionHandler, MemberSelectionListener, AppStateListener {


    // region --- Fields ---
    public static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * CAMERA_PERMISSIONS (camera plus READ_EXTERNAL_STORAGE) is checked below API 33 (TIRAMISU)
     * and this camera-only array from API 33 on, in both openAfterPermissions and
     * checkPermissionsThenRun; in each case only the entries that are not yet granted go into the
     * permission request.
     */
    public static final String[] cameraPermissions = {
            Manifest.permission.CAMERA,
    };
    /**
     * Added unchanged to System.currentTimeMillis() in markUserInteraction, so a call made when
     * the clock reads 1,000,000 stores 1,000,030 in lastClickTime.
     */
    private static long pollIntervalSeconds = 30L;
    private TextView firstServiceName;
    /**
     * Set on the first loadAd call, so the banner is attached and loaded at most once per fragment
     * instance, even though applyRemoteConfig, handleProfileResponse, requestUserProfile and
     * handleProfileDetailsFailure can all reach loadAd.
     */
    private boolean adLoaded;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Local ABHA address and member store, taken from DriefCaseApplication.getAppStorage() in
     * onStart. loadHealthIdList, loadAbhaAddresses, syncMemberItem and the offline branch of
     * refreshDashboard all read it, so none of them may run before onStart has assigned it.
     */
    private LocalDocumentStore abhaDatabase;
    /**
     * Same view object as topSixServicesShimmer (aliased in onCreateView); showServices and
     * showContent stop it once the service grid or content is ready.
     */
    private ShimmerFrameLayout loadingShimmer;
    private TextView fourthServiceName;
    private ImageView ninthServiceCardImage;
    /**
     * Built by showFamilyMemberPicker. A previous sheet is dismissed before a new one replaces it,
     * and onUserSelected, onDismissClicked, onCloseClicked and onAddNewMemberClicked close the
     * current one.
     */
    private BottomSheetDialog familyMemberSheet;
    private TextView fifthServiceName;
    /**
     * Chooser built by onAbhaAddressesLoaded when more than one address is returned;
     * onAddressSelected and onAddressListSelected dismiss it when a choice comes back.
     */
    private BottomSheetDialog abhaAddressPickerSheet;
    /**
     * Model_MediaItem entries for the account's members. onCreateView starts it empty,
     * onMemberListLoaded refills it from the server answer, and refreshDashboard swaps in the
     * local store's copy when offline; onUserSelected indexes it by the adapter position it
     * receives.
     */
    private ArrayList familyMembers;
    private ImageView thursdayData;
    private TextView firstDiscountText;
    private LinearLayout postBookingLayout;
    private TextView secondDiscountText;
    private ShimmerFrameLayout familyMemberLayoutShimmer;
    private ImageView monitoringLogo;
    private LinearLayout bottomLinksContainer;
    private CardView abhaCard;
    private TextView fourthDiscountText;
    /**
     * Card showing the queue token. showUserInfo makes it visible and binds its tap, and every
     * path that finds no token hides it; onUserSelected also uses its visibility to decide whether
     * to reload the weekly heart-rate strip.
     */
    private FrameLayout tokenNumberDetails;
    private TextView heartRateNoDataText;
    private TextView bannerTitle;
    private TextView heartRateStatusText;
    private ImageView tuesdayData;
    private TextView bannerDescription;
    private TextView bmiText;
    private ImageView infoIcon;
    private LinearLayout thirdRowServices;
    private LinearLayout bannerTextLayout;
    private TextView readTime;
    private TextView sleepText;
    private ImageView hideIcon;
    private TextView heartRateValueText;
    private ImageView languageChangeButton;
    private TextView scanTokenAbhaAddress;
    private ImageView bannerSpeakIcon;
    private ImageView hideSpeakIcon;
    /**
     * Holds the age in years that onBirthDateSelected computes from the picked birth date.
     * validateAndUpdateProfile rejects the form while it is below 18, so it stays 0, and the form
     * stays blocked, until a date has been picked.
     */
    private int selectedTab;
    private ImageView firstServiceCardImage;
    private ImageView healthTrackingIcon;
    private ImageView secondServiceCardImage;
    private RecyclerView reelsVideoSlider;
    private TextView abhaAddressText;
    private ImageView fourthServiceCardImage;
    private TextView addMemberText;
    private com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;
    private LinearLayout cardLedLayout;
    private ImageView fifthServiceCardImage;
    private TextView measureHeartRateText;
    private LinearLayout orderMoreLayout;
    private TextView errorText;
    private ImageView cameraIcon;
    private TextView kycIncompleteText;
    private ImageView cameraIcon2;
    private TextView fifthDiscountText;
    ReviewInfo reviewInfo;
    /**
     * Set from getContext() at the start of onCreateView and used by almost every method after
     * that. Many calls cast it to Activity for permission requests and toasts, so the fragment
     * must be hosted by an Activity.
     */
    private Context context;
    private ImageView cameraIcon3;
    private TextView doctorReviewText;
    ReviewManager reviewManager;
    /**
     * Rows read back from abhaDatabase for selectedMemberId by loadAbhaAddresses;
     * getAbhaAddressTokens hands this same list to callers outside the instance.
     */
    private ArrayList<AbhaAddressQueueToken> abhaAddressTokens;
    private ImageView cameraIcon4;
    private TextView doctorReminderText;
    private TextView scanTokenHipName;
    private ProgressDialogHelper progressDialog;
    private TextView completeKycText;
    private LinearLayout moreRedirectionLayout;
    /**
     * Its click target changes with state: onAbhaAddressListLoaded binds onScanQrClicked when
     * addresses exist, and showAbhaAddressState binds onScanQrClickedWithoutAbha, which only
     * offers to create an address.
     */
    private Button scanQrButton;
    private AdView adView;
    private LinearLayout dotsContainer;
    private ViewPager2 bannerPager;
    private LinearLayout abhaCardLayout;
    private ViewPager2 featurePager;
    private LinearLayout familyMemberLayout;
    private FirebaseAnalytics analytics;
    private LinearLayout bannerContainerLayout;
    private LinearLayout ninthDiscountLayout;
    private CleverTapAPI clevertapClient;
    private LinearLayout rootLayout;
    private LinearLayout stepCounterLayout;
    private CardView fifthServiceCard;
    /**
     * One indicator per banner page, built by setupPageIndicator and recoloured by
     * updatePrimaryDots whenever the banner page changes.
     */
    private ImageView[] bannerIndicators;
    private LinearLayout firstDotContainer;
    private CardView sixthServiceCard;
    private ImageView[] featureIndicators;
    private LinearLayout secondDotContainer;
    private CardView cardThree;
    /**
     * Items currently shown in bannerPager, stored by showBannerItems; bannerScrollRunnable reads
     * their count through getBannerItems to wrap back to the first page.
     */
    private ArrayList bannerItems;
    private LinearLayout sixthDiscountLayout;
    private CardView eighthServiceCard;
    private ShimmerFrameLayout actionsLayoutShimmer;
    /**
     * List whose size featureScrollRunnable uses to wrap featurePager back to its first page; a
     * null list makes that runnable skip the page change.
     */
    private ArrayList bannerList;
    private LinearLayout hideAndSpeakLayout;
    private CardView ninthServiceCard;
    private ShimmerFrameLayout bottomLayoutShimmer;
    private LinearLayout transparentView;
    private Button actionButton;
    private CardView doctorBannerCard;
    private LinearLayout heartRateWeekGraph;
    private TextView monitoringTitle;
    private RoundCornerImageView profileImage;
    private LinearLayout preBookLayout;
    private TextView monitorMessage;
    private RelativeLayout firstServiceCardLayout;
    private TextView readArticleText;
    private ArrayList healthCards;
    private boolean hasBanner;
    private RelativeLayout fourthServiceCardLayout;
    private RelativeLayout fifthServiceCardLayout;
    private String[] pendingPermissions;
    private NestedScrollView scrollView;
    private RelativeLayout thirdServiceCardLayout;
    private RelativeLayout topHeaderLayout;
    private RelativeLayout healthCardsContainer;
    private ShimmerFrameLayout bannerShimmer;
    private RelativeLayout serviceListContainer;
    private ShimmerFrameLayout serviceShimmer;
    private ImageView fridayData;
    private Handler handler;
    private TextView memberNameText;
    private BottomSheetDialog aboutDriefcaseBottomSheet;
    /**
     * Detail id of the member whose data is shown. Empty until refreshDashboard or onUserSelected
     * sets it; onServiceClicked and loadHealthIdList fall back to app-wide ids while it is blank,
     * and rxReceiver reloads details for it.
     */
    private String selectedMemberId = "";
    private String dateSelectionMode = "";
    private int selectedAccountIndex = 0;
    private boolean showDummy = false;
    private boolean profileLoadStarted = false;
    /**
     * Holds the value onUserSelected receives as gender. loadHealthIdList uses it as the address
     * to select when no address is stored app-wide, so it only matters for that fallback.
     */
    private String userGender = "";
    /**
     * Queue token number of the current address, copied from getTokenNumber in loadHealthIdList or
     * getQueueToken in loadAbhaAddresses. A non-empty value is published app-wide and shows the
     * token card; an empty one clears the published token.
     */
    private String userMobile = "";
    private String vinculoDate = "";
    private String vinculoTime = "";
    private boolean isLoggedIn = false;
    private int abhaRequestCode = 0;
    /**
     * Both are attached to the web view bundle in onServiceItemClicked, under the keys
     * servicesBundle and servicesMap.
     */
    private Bundle servicesBundle = new Bundle();
    private HashMap servicesMap = new HashMap<>();
    private boolean hasPermissions = false;
    private final int requestCode;
    private boolean checkPermissions;
    /**
     * Assigned false in the constructor and set to true in loadHealthIdList once any address of
     * the member carries a token number. While it is true, loadHealthIdList orders token-bearing
     * addresses first.
     */
    private boolean hasPendingReview;
    /**
     * True until refreshDashboard first sees an appUpdateRequest argument; that check runs
     * initConsentClient and clears the flag, so the argument-driven update check runs once per
     * fragment instance.
     */
    private boolean appUpdateHandled;
    /**
     * Set by checkAppUpdateType just before the update-type request goes out.
     */
    private boolean appUpdateRequested;
    private final int activityRequestCode;
    /**
     * ACTIVITY_RECOGNITION, requested with code 203 by the step-count deeplink and by the
     * returning-user step counter action before StepRecordingActivity can open.
     */
    private final String[] activityPermissions;
    private int autoScrollPosition;
    private String abhaAddress;
    /**
     * Besides its initial empty value, applyRemoteConfig stores the ad unit id of the
     * running-token banner entry here, and onHospitalTokenClicked passes that id to
     * InterstitialAdLoader.load.
     */
    private String abhaNumber;
    private int consentRequestCode;
    private boolean carePayRequested;
    /**
     * Address shown on the dashboard. It is the key used with
     * DriefCaseApplication.getPendingRequestMap() by openAbhaCard and onKycIncompleteClicked, and
     * it is trimmed and lower-cased when taken from the ordered address list.
     */
    private String currentAbhaAddress;
    private String pendingAbhaToken;
    /**
     * Guards the step-count subscription in applyRemoteConfig so it is attempted once per fragment
     * instance, even when remote config is applied several times (fetch completion plus real-time
     * updates).
     */
    private boolean hasSeenIntro;
    private String consentStatus;
    private String consentDate;
    private String consentId;
    /**
     * Title read from a launch-service deeplink that carries a title parameter; the static
     * remoteConfig and setPendingRequestId methods read and write it.
     */
    private String deeplinkTitle;
    private boolean appInForeground;
    private boolean showLabAppointmentDialog;
    private String lastRequestTime;
    final float[] touchCoordinates;
    private long lastClickTime;
    private boolean touchStarted;
    Runnable serviceScrollRunnable;
    /**
     * Main-looper handler shared by serviceScrollRunnable, bannerScrollRunnable and
     * featureScrollRunnable. The starters remove pending posts of the same runnable before
     * posting, so at most one chain per runnable is queued.
     */
    private final Handler bannerHandler;
    /**
     * Milliseconds, fixed at construction from getBannerAutoSlideInterval() seconds: 5 becomes
     * 5000. A later applyRemoteConfig call that changes the interval does not change this
     * instance's value.
     */
    private final int autoScrollDelay;
    private final Runnable bannerScrollRunnable;
    private final Runnable featureScrollRunnable;
    /**
     * Registered for the createAbha action in onResume and removed in onPause; each broadcast
     * reloads the selected member's details through the presenter.
     */
    BroadcastReceiver rxReceiver;


    private static final String TAG = "DashboardFragment";

    /**
     * CleverTap event names; the Firebase events logged next to them use their own snake_case
     * names.
     */
    private static final String EVENT_CHANGE_LANGUAGE_ICON_CLICKED = "DFC3 Dashboard Change Language Icon Clicked";
    private static final String EVENT_WHATSAPP_CLICKED = "DFC3 Dashboard WhatsApp Clicked";
    private static final String EVENT_USER_PROFILE_ICON_CLICKED = "DFC3 Dashboard User Profile Icon Clicked";
    private static final String EVENT_VIEW_ABHA_DETAILS_CLICKED = "DFC3 Dashboard Family Member Name Clicked";
    private TextView abhaNumberText;
    private ImageView profileIcon, userIcon;
    private LinearLayout firstDiscountLayout, fifthDiscountLayout;
    private RelativeLayout seventhServiceCardLayout;
    private Button viewAllHealthyBytesButton;
    private TextView createAbhaAddressText;
    private CardView heartRateStatusCard;
    private ShimmerFrameLayout shimmerLayout;
    private ImageView seventhServiceCardImage;
    private LinearLayout heartRateLayout;
    private String loadingMessage;
    private boolean completeKycPending;
    private boolean hasHealthIdNumber = false;
    private boolean hasPendingTokens = false;
    private boolean hasAbhaAddresses = false;
    private ArrayList<AbhaAddressDetails> abhaAddressDetails;
    private String providerName = "";
    private DashboardPresenter presenter;
    private LinearLayoutManager layoutManager;
    /**
     * Posted on handler by setupRecyclerView after the refresh interval and removed in
     * onDestroyView, so no refresh runs after the view is gone.
     */
    Runnable refreshRunnable;

    /**
     * Addresses of the selected member in display order, built by loadHealthIdList or
     * loadAbhaAddresses and published through DriefCaseApplication.setAbhaAddresses, setCachedKeys
     * or setAbhaCardDetails before the card screen opens.
     */
    private String[] cachedAbhaCard;

    /**
     * handleActivityResult treats a request code equal to this value as the SMS retriever result
     * that carries the OTP message.
     */
    private int pageCount;

    private ImageView[] dotViews;
    private String pendingAbhaAddress;

    private int permissionRequestCode;


    // --- Analytics / CleverTap ---

    // --- ABHA address states ---
    private boolean isAbhaLinked;

    /**
     * Current OTP dialog created by showOtpVerification; handleActivityResult forwards an
     * auto-read SMS message to it.
     */
    private OtpDialog abhaVerifier;

    // --- Views ---
    private LinearLayout secondDiscountLayout;
    private LinearLayout healthCardsRow1, healthCardsRow2, healthCardsRow3, healthCardsRow4, healthCardsRow5;
    private TextView titleText, subtitleText, statusText;

    // --- Banner / Dots ---
    private LinearLayout bottomLayout;
    private ImageView saturdayData;
    private ImageView headerImage;
    private ImageView bannerImage;

    // --- Appointments ---

    private ProgressDialogHelper pinCodeManager = new ProgressDialogHelper();
    /**
     * App-update manager created by initConsentClient. Together with installListener and
     * forcedUpdate it is exposed through static getters and setters to code outside the instance.
     */
    private AppUpdateManager updateClient;
    private InstallStateUpdatedListener installListener;
    private boolean forcedUpdate;

    private String previousMemberId = "";

    /**
     * Orders ReturningUserDetails by displayRank ascending: ranks 3, 1, 2 sort to 1, 2, 3, so
     * showReturningUserPopup rotates from the lowest rank upward.
     */
    private final Comparator returningUserComparator;
    private RelativeLayout secondServiceCardLayout;
    private ShimmerFrameLayout heartRateWeekShimmer;
    private LinearLayout thirdDiscountLayout;
    private LinearLayout fourthDiscountLayout;
    private LinearLayout adContainer;
    private LinearLayout shortcutsLayout;
    private LinearLayout servicesLayout;
    /**
     * Created in onStart; getImageRequestFactory hands it out to code outside the instance.
     */
    private ImageRequestFactory imageRequestFactory;
    private boolean isBooking;
    private int currentPosition;
    private boolean isDataLoaded;
    private boolean isRefreshing;
    private String displayName;
    private CardView bottomCard;
    private TextView materialText;
    private ImageView eighthServiceCardImage;
    private ProgressDialogHelper abhaBottomSheetDialog;
    private String serviceShortcode;
    private String appModuleStatusResult;
    private ViewPager2 carouselPager;
    private boolean isPopupShown;
    float[] cornerRadii;

    /**
     * Null until setupRecyclerView builds it. onDestroyView resets it so a new view gets a fresh
     * adapter, and serviceScrollRunnable uses its item count for the wrap-around.
     */
    private ServiceListAdapter serviceListAdapter;
    private ShimmerFrameLayout carouselShimmer;
    private ImageView firstServiceImage;
    private LinearLayout carouselLayout;
    /**
     * Age from the profile birth date, set in handleProfileResponse; loadAd skips InMobi age
     * targeting while it is 0.
     */
    private int userAge;
    private ArrayList carouselItems;
    /**
     * Ensures loadAd asks the presenter for the non-monetary services only on its first call,
     * whatever its later calls do.
     */
    private boolean adConfigRequested = false;
    private int stepCode;
    /**
     * Banner unit id from the dashboard medium-rectangle entry of the in-app ad config; loadAd
     * reads it only when it first creates adView.
     */
    private String adUnitId;
    /**
     * userState comes from parseStateName, userCity arrives through setUserCity and userPinCode is
     * set in handleProfileResponse; loadAd passes all three to InMobi when targeting is allowed.
     */
    private String userState;
    private String userCity;
    private String userPinCode;
    private boolean autoScrollPaused;
    BroadcastReceiver connectivityReceiver;

    // Views

    // UI Components
    private TextView abhaCardTv;
    private LinearLayout addMemberLayout;
    private ImageView mondayData, wednesdayData, sundayData;
    private TextView lastReadingDate;
	private ShimmerFrameLayout healthCardsShimmer, abhaAddressShimmer;
	private RelativeLayout ninthServiceCardLayout;
	private ImageView changeLanguageIcon;
	private TextView eighthServiceName;
	private BottomSheetDialog aboutSheet;
    private TextView accountHintText;
    private TextView consentText;
    private ImageView thirdServiceCardImage;
    private ImageView sixthServiceCardImage;
    private ImageView recentVisitedServiceImage;

    private TextView secondServiceName;
    private TextView thirdServiceName;
    private TextView thirdDiscountText;
    private TextView sixthServiceName;
    private TextView sixthDiscountText;
    private TextView seventhServiceName;
    private TextView seventhDiscountText;
    private TextView ninthServiceName;
    private TextView eighthDiscountText;
    private TextView ninthDiscountText;

    private LinearLayout secondRowServices;
    private LinearLayout seventhDiscountLayout;
    private LinearLayout eighthDiscountLayout;
    private LinearLayout partnerPlaceholderLayout;
    private LinearLayout recentVisitedServiceLayout;
    private RelativeLayout eighthServiceCardLayout;
    private LinearLayout quickLinksLayout;
    private LinearLayout vitalsLayout;
    private LinearLayout recordsLayout;
    private LinearLayout remindersLayout;
    private LinearLayout offersLayout;
    private Button btnSecondary;
    private CardView profileCardView;

    /**
     * Placeholder over the reels strip; onItemsLoaded swaps it for reelsVideoSlider, and
     * hideLoading stops it together with the error text.
     */
    @NonNull
    private ShimmerFrameLayout nonMonReelShimmer;
    private int bannerScrollDelay;
    BroadcastReceiver broadcastReceiver;
    private ViewPager2 thirdRowSlider;
    private TextView stepCountText, getAppointmentTokenText, healthyBytesTitle;
    private TextView tokenNumberValue;
    private TextView memberName, heartRateAverageText;
    private TextView heartRateReadingDate, servicesWeOfferTitle;
    private ImageView reloadStepsIcon;
    private LinearLayout topSixServices;
    private RelativeLayout sixthServiceCardLayout;
    private LinearLayout bannerDots, thirdRowDots;
    private CardView thirdRowSliderCard;
    private CardView vaccinationCard;
    private RecyclerView nonMonitoryServiceList;
    private LinearLayout adViewParent;
    private LinearLayout servicesWeOfferSlider;
    private ShimmerFrameLayout familyMemberShimmer;
    private ShimmerFrameLayout servicesWeOfferShimmer;
    private ShimmerFrameLayout topSixServicesShimmer;
    private LinearLayout heartRateWithData;
    private ImageView whatsAppIcon;
    private boolean isAuthenticated;
    // endregion

    public DashboardFragment() {
        // Final fields and the scroll runnables are set up here. serviceScrollRunnable is created
        // before bannerHandler is assigned, which works because the runnable reads bannerHandler
        // only when it runs, long after construction.
        requestCode = 11;
        checkPermissions = false;
        hasPendingReview = false;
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
        touchCoordinates = new float[]{0.0F};
        lastClickTime = 0L;
        touchStarted = false;
        // Scrolls the services list one item ahead and schedules itself again
        serviceScrollRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Dropping any queued copy of this runnable first keeps a single scroll chain
                    // alive, even when resumeAutoScroll has also posted one.
                    bannerHandler.removeCallbacks(DashboardFragment.this.serviceScrollRunnable);
                    // findFirstVisibleItemPosition returns -1 when nothing is laid out; that case
                    // is treated as position 0, so the next target becomes item 1.
                    int position = layoutManager.findFirstVisibleItemPosition();
                    if (position == -1) {
                        position = 0;
                    }
                    position++;
                    // The next item wraps around: with 5 items and item 4 first visible, (4 + 1) %
                    // 5 scrolls back to 0. An adapter with no items makes the modulo throw; the
                    // catch below logs it and no further post is made.
                    int targetPosition = position % serviceListAdapter.getItemCount();
                    // A LinearSmoothScroller animates the move to the target item instead of
                    // jumping there.
                    RecyclerView.SmoothScroller smoothScroller = new androidx.recyclerview.widget.LinearSmoothScroller(nonMonitoryServiceList.getContext());
                    smoothScroller.setTargetPosition(targetPosition);
                    layoutManager.startSmoothScroll(smoothScroller);
                    // Reposted after getNonMonetorySlideDuration() seconds, e.g. 4 becomes 4000
                    // ms. Because this sits inside the try, any earlier exception ends the chain
                    // until resumeAutoScroll posts it again.
                    bannerHandler.postDelayed(this, DriefCaseApplication.getNonMonetorySlideDuration() * 1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Bound to the main looper so all three runnables run on the UI thread and may change the
        // pagers and the list directly.
        bannerHandler = new Handler(Looper.getMainLooper());
        autoScrollDelay = (int) (DriefCaseApplication.getBannerAutoSlideInterval() * 1000L);
        bannerScrollRunnable = new Runnable() {
            @Override
            public void run() {
                // A null item list skips the page change but still reposts below; an unset adapter
                // or an empty list returns early and ends the chain until startServiceCarousel
                // posts it again.
                if (getBannerItems(DashboardFragment.this) != null) {
                    if (bannerPager.getAdapter() == null || getBannerItems(DashboardFragment.this).isEmpty()) {
                        return;
                    }
                    int nextItem = bannerPager.getCurrentItem() + 1;
                    // Wraps after the last page: with 3 items and page 2 current, the next index
                    // is 3, which is >= 3, so page 0 is shown.
                    int targetItem = nextItem >= getBannerItems(DashboardFragment.this).size() ? 0 : nextItem;
                    bannerPager.setCurrentItem(targetItem, true);
                }
                bannerHandler.postDelayed(this, autoScrollDelay);
            }
        };
        featureScrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Same logic as bannerScrollRunnable, for featurePager over bannerList: a null
                // list reposts without moving, and a missing adapter or empty list stops the
                // chain.
                if (bannerList != null) {
                    if (featurePager.getAdapter() == null || bannerList.isEmpty()) {
                        return;
                    }
                    int nextItem = featurePager.getCurrentItem() + 1;
                    int targetItem = nextItem >= bannerList.size() ? 0 : nextItem;
                    featurePager.setCurrentItem(targetItem, true);
                }
                bannerHandler.postDelayed(this, autoScrollDelay);
            }
        };
        // Float.valueOf boxes each rank so compareTo gives ascending order; equal ranks compare as
        // 0 and keep their relative order, since Collections.sort is stable.
        returningUserComparator = (Comparator<ReturningUserDetails>) (first, second) -> Float.valueOf(first.getDisplayRank())
                .compareTo(Float.valueOf(second.getDisplayRank()));
        rxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reloads details for the member in selectedMemberId whenever a createAbha
                // broadcast arrives while the fragment is resumed.
                presenter.loadMemberDetails(selectedMemberId);
            }
        };
    }

    // region --- Override / Helper ---
    static void refreshAbhaToken(DashboardFragment dashboard, JSONObject abha, boolean isKyc, boolean abhaCardView,
            String[] cachedKeys, String abhaAddress, String abhaNumber, boolean fromShortcut, boolean bridgeFlag) {
        // Static bridge so callback classes can restart the refresh flow on this fragment; every
        // argument passes through to the private method in the same order.
        dashboard.refreshAbhaToken(abha, isKyc, abhaCardView, cachedKeys, abhaAddress, abhaNumber, fromShortcut, bridgeFlag);
    }

    /**
     * The service list's auto-scroll pauses while a finger is down or moving on the carousel and
     * restarts on release or cancel. Returning false leaves the event to the pager, so swiping
     * still works.
     */
    private boolean onCarouselTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                stopServiceScroll();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resumeAutoScroll();
                break;
        }
        return false;
    }


    private void onServiceClicked(int position, ArrayList getAllServicesModelArray, ArrayList getAllServicesModels) {
        // Analytics are sent only when the network is available; the dispatch below runs either
        // way, and some of its branches then check the network themselves.
        if (NetworkUtils.isNetworkAvailable()) {
            Bundle bundle = new Bundle();
            bundle.putString("ShortCode", (((GetAllServicesModel) getAllServicesModelArray.get(position)).getShortcode()));
            HashMap<String, Object> eventProperties = new HashMap<String, Object>();

            eventProperties.put("ShortCode", (((GetAllServicesModel) getAllServicesModelArray.get(position)).getShortcode()));
            analytics.logEvent("dfc3_dashboard_service_carousel_clicked", bundle);
            clevertapClient.pushEvent("DFC3 Dashboard Service Carousel Clicked", eventProperties);
        }
        // Dispatch is by the tapped service's shortcode, compared ignoring case. HealthRecord,
        // ABHACard and Reels are handled without requiring a connection; every other shortcode
        // needs one.
        if (((GetAllServicesModel) getAllServicesModelArray.get(position)).getShortcode().equalsIgnoreCase("HealthRecord")) {
            final Bundle bundle = new Bundle();
            // With no member selected yet, the account holder's own id is used and also kept in
            // selectedMemberId for later taps.
            if (selectedMemberId.isEmpty()) {
                selectedMemberId = DriefCaseApplication.getAppUserId();
            }
            bundle.putString("UserId", selectedMemberId);
            bundle.putString("UserName", DriefCaseApplication.getUserDisplayName());
            bundle.putBoolean("isEasyAccess", false);
            Fragment fragment = new DocumentListFragment();
            fragment.setArguments(bundle);
            AppNavigationActivity.getInstance().replaceFragment(fragment);
        } else if (((GetAllServicesModel) getAllServicesModelArray.get(position)).getShortcode().equalsIgnoreCase("ABHACard")) {
            // An empty selected address means there is no card to show, so the create-address
            // dialog is offered instead.
            if (DriefCaseApplication.getSelectedAbhaAddress().isEmpty()) {
                showCreateAbhaDialog(context.getString(apps.driefcase.com.R.string.ABHA_address_not_found_Please_create_your_ABHA_Address));
            } else {
                if (NetworkUtils.isNetworkAvailable()) {
                    AppNavigationActivity.getInstance().replaceFragment(new AbhaDetailsFragment());
                } else {
                    // Offline, the card screen opens only when hasStoredAbhaCard finds a saved
                    // card for the selected address; otherwise a network error toast is shown.
                    if (AppNavigationActivity.getInstance().hasStoredAbhaCard(DriefCaseApplication.getSelectedAbhaAddress())) {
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
                    // The heart-rate key decides the path: a null key or a disabled feature opens
                    // the profile details form (openHeartRateScreen); a non-empty key with the
                    // feature enabled opens the monitor; an empty key falls back to the form.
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
                    // Generic services: more than one detail row means several partners, listed in
                    // a bottom sheet; a single-detail service goes straight to its in-app URL.
                    String url = ((GetAllServicesModel) getAllServicesModelArray.get(position)).getInAppURL();

                    if (((GetAllServicesModel) getAllServicesModelArray.get(position)).getTotalServiceDetails() > 1) {
                        ArrayList<String> serviceTitles = new ArrayList<>();
                        ArrayList<String> serviceUrls = new ArrayList<>();
                        // Partner titles and URLs are collected, in list order, from every detail
                        // row whose service id matches the tapped service, compared ignoring case.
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

                        // This adapter overload receives titles and URLs only, without the detail
                        // ids and shortcodes that onServiceItemClicked passes.
                        PartnersListAdapter adapter = new PartnersListAdapter(context, serviceTitles, serviceUrls, this);
                        rvPartners.setLayoutManager(new LinearLayoutManager(context));
                        rvPartners.setAdapter(adapter);
                        bottomSheetDialog.show();

                    } else {
                        // An empty in-app URL ends the tap here without any message.
                        if (!url.isEmpty()) {
                            final Bundle bundle = new Bundle();
                            // URLs containing userid get the account holder's id appended at the
                            // end, so a URL ending in userid= and user id 42 becomes userid=42.
                            if (url.contains("userid")) {
                                url = url + DriefCaseApplication.getAppUserId();
                            }
                            bundle.putBoolean("enableJavaScript", true);
                            bundle.putString("webViewUrl", url);
                            bundle.putBoolean("isServices", true);
                            bundle.putString("webPageTitle", (((GetAllServicesModel) getAllServicesModelArray.get(position)).getServicetitle().replaceAll("\\n", "\n")));
                            // The bundle is stored in DriefCaseApplication before any permission
                            // prompt. When permissions are already granted, onServiceItemClicked
                            // builds and opens a separate bundle instead of this one.
                            DriefCaseApplication.setServiceBundle(bundle);
                            checkPermissionsThenRun(getAllServicesModelArray, position, getAllServicesModels);
                        }
                    }
                }
            } else
                ToastHelper.getInstance().show((Activity) context, context.getResources().getString(apps.driefcase.com.R.string.alert_network_error));
        }
    }

    /**
     * Static bridge to loadHealthIdList for code outside the instance.
     */
    static void refreshServiceList(DashboardFragment dashboard, ArrayList list) {
        dashboard.loadHealthIdList(list);
    }

    /**
     * An ABHA token is at hand: the ABHA profile is fetched with it once an API token is.
     */
    static void openProfileWithToken(DashboardFragment dashboard, String xToken, String abhaAddress) {
        new AuthTokenManager(dashboard.context, (token, code, message) ->
                dashboard.fetchAbhaProfile(xToken, abhaAddress, token, code, message)).refreshToken();
    }

    /**
     * Tap handler for bannerImage, bound in onCreateView; it opens the PM-JAY hospital search
     * screen.
     */
    private void openPmjayHospitalSearch(View view) {
        startActivity(new Intent(context, PMJAYSearchHospitalsActivity.class));
    }

    /**
     * Reached from checkPermissionsThenRun once the camera permissions are granted. Unlike
     * onServiceClicked, it also records the chosen detail's id and shortcode app-wide and passes
     * ids and shortcodes to the partner sheet.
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

            // This adapter overload also receives detail ids and shortcodes, index-aligned with
            // the titles and URLs collected above.
            PartnersListAdapter adapter = new PartnersListAdapter(context, serviceTitles, serviceUrls, serviceDetailsIds, serviceDetailShortcodes, this);
            rvPartners.setLayoutManager(new LinearLayoutManager(context));
            rvPartners.setAdapter(adapter);
            bottomSheetDialog.show();

        } else {
            if (!url.isEmpty()) {
                // The service title is only a default: the first detail row with the same service
                // id replaces it with its own detail title and supplies the detail id and
                // shortcode.
                String title = ((GetAllServicesModel) getAllServicesModelArray.get(position)).getServicetitle().replaceAll("\\n", "\n");
                String servicedetailsId = "";
                String serviceDetailShortcode = "";

                for (int j = 0; j < getAllServicesModels.size(); j++) {
                    if (((GetAllServicesModel) getAllServicesModelArray.get(position)).getServiceid().equalsIgnoreCase(((GetAllServicesDetailsModel) getAllServicesModels.get(j)).getServiceid())) {
                        title = ((GetAllServicesDetailsModel) getAllServicesModels.get(j)).getServicedetailtitle();
                        servicedetailsId = ((GetAllServicesDetailsModel) getAllServicesModels.get(j)).getServicedetailsid();
                        serviceDetailShortcode = ((GetAllServicesDetailsModel) getAllServicesModels.get(j)).getShortcode();
                        break;
                    }
                }

                // Stored app-wide for the web view that opens next; when no detail row matched,
                // both are stored as empty strings.
                DriefCaseApplication.setServiceDetailsId(servicedetailsId);
                DriefCaseApplication.setServiceDetailShortcode(serviceDetailShortcode);

                final Bundle bundle = new Bundle();
                if (url.contains("userid")) {
                    url = url + DriefCaseApplication.getAppUserId();
                }
                bundle.putBoolean("enableJavaScript", true);
                bundle.putString("webViewUrl", url);
                bundle.putBoolean("isServices", true);
                bundle.putBundle("servicesBundle", servicesBundle);
                bundle.putSerializable("servicesMap", servicesMap);
                bundle.putString("webPageTitle", title);
                // A URL containing the marker string checked here is opened with isKyc true, which
                // picks the no-cache web view and request code 2006 in openAfterPermissions; any
                // other URL uses the regular web view and code 2005.
                openAfterPermissions(bundle,url.contains("Amazon"));
            } else {
                ToastHelper.getInstance().show((Activity) context, "Unable to access the service");
            }
        }
    }

    static void requestPermissions(DashboardFragment dashboard, boolean showDialog, boolean showProgress, String[] permissions,
            String healthId, String date, boolean markShown, String action) {
        // Static bridge to openAbhaCard. Arguments map by position: showDialog is isKyc,
        // showProgress is isCardView, permissions is cachedKeys, healthId is abhaAddress, date is
        // abhaNumber, markShown is fromShortcut and action is xToken.
        dashboard.openAbhaCard(showDialog, showProgress, permissions, healthId, date, markShown, action);
    }

    private void onHeartRateClicked(View view) {
        // A non-empty heart-rate token opens the monitor at once. A null token, or an empty token
        // with a non-empty client id, shows a wait toast and asks the presenter for a HeartRate
        // login OTP; an empty token without a client id only shows a try-later toast.
        clevertapClient.pushEvent("DFC3 Dashboard Weekly Graph Measure Heart Rate Clicked");
        analytics.logEvent("dfc3_week_graph_measure_hr_clicked", new Bundle());
        if (DriefCaseApplication.getHeartRateToken() != null) {
            if (!DriefCaseApplication.getHeartRateToken().isEmpty()) {
                openHeartRateMonitor();
            } else {
                if (DriefCaseApplication.getHeartRateClientId() != null) {
                    if (!DriefCaseApplication.getHeartRateClientId().isEmpty()) {
                        ToastHelper.getInstance().show((Activity) context, "Please wait for a moment to measure your heart rate.");
                        presenter.sendLoginOtp("HeartRate", "");
                    } else {
                        ToastHelper.getInstance().show((Activity) context, "Please try after some time to measure your heart rate.");
                    }
                } else {
                    ToastHelper.getInstance().show((Activity) context, "Please try after some time to measure your heart rate.");
                }
            }
        } else {
            ToastHelper.getInstance().show((Activity) context, "Please wait for a moment to measure your heart rate.");
            presenter.sendLoginOtp("HeartRate", "");
        }
    }

    /**
     * Reads the refresh token and starts an asynchronous token regeneration. All the flow flags
     * are passed through unchanged to onAbhaTokenRegenerated. If the JSON has no ABHARefreshToken,
     * getString throws before the loader is shown, and verification follows.
     */
    private void refreshAbhaToken(JSONObject abha, boolean isKyc, boolean abhaCardView, String[] cachedKeys, String abhaAddress, String abhaNumber, boolean fromShortcut, boolean bridgeFlag) {
        try {
            String refreshToken = abha.getString("ABHARefreshToken");
            RegenerateAbhaTokenRequest requestBody = new RegenerateAbhaTokenRequest();
            requestBody.setRefreshToken(refreshToken);

            ProgressLoader.getInstance().show();// show loader

            // Key per account and ABHA id, for example mobile "_" abhaAddress.
            String map_Key = DriefCaseApplication.mobileNumber + "_" + abhaAddress;

            // Log keys: key is mobileNumber plus the day and month as ddMM, and timestamp is the
            // request time as HH:mm:ss; both travel with the regenerate request.
            String dateDDMMFormat = DateUtils.formatNow("ddMM");
            String key = DriefCaseApplication.mobileNumber + "_" + dateDDMMFormat;
            String timestamp = DateUtils.formatNow("HH:mm:ss");

            AuthTokenManager authTokenManager = new AuthTokenManager(
                    context, (token, statusCode, message) -> {
                // The lambda passes every flow flag through unchanged, putting key in the
                // logFileName slot, map_Key in logUserKey and timestamp in requestTime of
                // onAbhaTokenRegenerated.
                onAbhaTokenRegenerated(key, requestBody, map_Key, timestamp, abhaAddress, bridgeFlag, isKyc, abhaCardView, cachedKeys, abhaNumber, fromShortcut, token, statusCode, message);

            });
            authTokenManager.refreshToken();
        } catch (Exception e) {
            e.printStackTrace();
            showOtpVerification(isKyc, abhaCardView, cachedKeys, abhaAddress, abhaNumber, fromShortcut, bridgeFlag);
        }

    }

    static void invokeRefreshDashboard(DashboardFragment dashboard) {
        // Static bridge to refreshDashboard for code outside the instance.
        dashboard.refreshDashboard();
    }

    private void onAboutClicked(View view) {
        clevertapClient.pushEvent("DFC3 Dashboard About DRiefcase Clicked");
        analytics.logEvent("dfc3_dashboard_about_driefcase_clicked", new Bundle());
        AppNavigationActivity.getInstance().replaceFragment(new AboutUsFragment());
    }



    /**
     * Records the first matching detail's id and shortcode app-wide without opening anything;
     * checkPermissionsThenRun calls it in place of onServiceItemClicked when permissions still
     * have to be requested. A service with an empty in-app URL leaves the stored values untouched,
     * and no matching row stores empty strings.
     */
    private void storeServiceDetails(ArrayList<GetAllServicesModel> allServicesModel, int position, ArrayList<GetAllServicesDetailsModel> servicesDetailsList) {
        String reportId = "";
        String location = "";
        if(!allServicesModel.get(position).getInAppURL().isEmpty()){
            for (int detailsID = 0; detailsID < servicesDetailsList.size(); detailsID++) {
                if (allServicesModel.get(position).getServiceid().equalsIgnoreCase(servicesDetailsList.get(detailsID).getServiceid())) {
                    reportId = servicesDetailsList.get(detailsID).getServicedetailsid();
                    location = servicesDetailsList.get(detailsID).getShortcode();
                    break;
                }
            }
            DriefCaseApplication.setServiceDetailsId(reportId);
            DriefCaseApplication.setServiceDetailShortcode(location);
        }
    }

    /**
     * Fragment result listener for current_running_token_timer_action, registered in onCreateView.
     * Only an action value of start has an effect; a bundle without an action is ignored.
     */
    private void onActionReceived(String actionName, Bundle bundle) {
        String action = bundle.getString("action");
        if (action == null) return;

        if (action.equals("start")) {
            markUserInteraction();
        }
    }

    /**
     * Main consumer of the server's address list. It mirrors every row into abhaDatabase, orders
     * the selected member's addresses into cachedAbhaCard, picks the current address and publishes
     * it with its token, hip, counter and number through DriefCaseApplication. Everything after
     * the loader is hidden sits in one try, so an exception skips the rest of the list handling
     * but not the profile and argument checks at the end.
     */
    private void loadHealthIdList(ArrayList<AbhaAddressDetails> abhaAddressDetails) {
        LoaderManager.getInstance().hideLoader();
        this.abhaAddressDetails = abhaAddressDetails;
        // Counts rows belonging to memberId (trimmed, ignoring case). The count sizes
        // cachedAbhaCard, so the fill loops below must select exactly the same rows.
        int counter = 0;
        try {
            if (!abhaAddressDetails.isEmpty()) {
                AppUtils.logMessage(TAG, "getHealthIdList: MemberID: " + selectedMemberId);
                String memberId = selectedMemberId;
                if (memberId == null) {
                    selectedMemberId = "";
                }
                // A blank selectedMemberId means the member id comes from DriefCaseApplication
                // instead. This also covers a null selectedMemberId, which was just reset to "".
                if (selectedMemberId.trim().isEmpty()) {
                    memberId = DriefCaseApplication.getAbhaMemberId();
                }
                // Every row, whichever member it belongs to, is written to the local store:
                // inserted when its address is new, updated by address otherwise. A failure on one
                // row is logged and the loop goes on.
                for (int i = 0; i < abhaAddressDetails.size(); i++) {
                    if (abhaAddressDetails.get(i).getUserId().trim().equalsIgnoreCase(memberId)) {
                        counter++;
                    }

                    try {
                        if (!abhaDatabase.isAbhaAddressExists(abhaAddressDetails.get(i).getAbhaAddress())) {
                            AbhaAddressQueueToken queueToken = new AbhaAddressQueueToken();
                            queueToken.setMemberId(abhaAddressDetails.get(i).getUserId());
                            queueToken.setAbhaAddress(abhaAddressDetails.get(i).getAbhaAddress());
                            queueToken.setAbhaNumber(abhaAddressDetails.get(i).getHealthIDNumber());
                            queueToken.setQueueToken(abhaAddressDetails.get(i).getTokenNumber());
                            abhaDatabase.insertAbhaAddressDetails(queueToken);
                        } else {
                            AbhaAddressQueueToken queueToken = new AbhaAddressQueueToken();
                            queueToken.setMemberId(abhaAddressDetails.get(i).getUserId());
                            queueToken.setAbhaAddress(abhaAddressDetails.get(i).getAbhaAddress());
                            queueToken.setAbhaNumber(abhaAddressDetails.get(i).getHealthIDNumber());
                            queueToken.setQueueToken(abhaAddressDetails.get(i).getTokenNumber());
                            abhaDatabase.updateAbhaAddressDetails(queueToken, abhaAddressDetails.get(i).getAbhaAddress());
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }


                }
                cachedAbhaCard = new String[counter];
                // Recomputed on every call: true when any of the member's rows has a non-empty
                // ABHA number. This check matches user ids with equals, without the trim and case
                // folding used for counting.
                hasHealthIdNumber = false;
                for (int i = 0; i < abhaAddressDetails.size(); i++) {
                    if (abhaAddressDetails.get(i).getUserId() != null) {
                        if (abhaAddressDetails.get(i).getHealthIDNumber() != null &&
                                !abhaAddressDetails.get(i).getHealthIDNumber().isEmpty() &&
                                abhaAddressDetails.get(i).getUserId().equals(memberId)) {
                            hasHealthIdNumber = true;
                        }
                        if (abhaAddressDetails.get(i).getTokenNumber() != null &&
                                (abhaAddressDetails.get(i).getUserId().trim().equalsIgnoreCase(memberId) &&
                                        !abhaAddressDetails.get(i).getTokenNumber().isEmpty())) {
                            hasPendingReview = true;
                        }
                    }

                }
                // The create-address label shows only while the member has no address with an ABHA
                // number.
                if (hasHealthIdNumber) {
                    createAbhaAddressText.setVisibility(View.GONE);
                } else {
                    createAbhaAddressText.setVisibility(View.VISIBLE);
                }

                // Token-first order: the selected address if it has a token, then the member's
                // other addresses with tokens, then those without. For rows A (token, selected), B
                // (no token) and C (token) the result is A, C, B.
                if (hasPendingReview) {
                    int k = 0;
                    for (int i = 0; i < abhaAddressDetails.size(); i++) {
                        if (abhaAddressDetails.get(i).getUserId().trim().equalsIgnoreCase(memberId) && !abhaAddressDetails.get(i).getTokenNumber().isEmpty()) {
                            if (abhaAddressDetails.get(i).getAbhaAddress().equals(DriefCaseApplication.getSelectedAbhaAddress())) {
                                cachedAbhaCard[k] = abhaAddressDetails.get(i).getAbhaAddress();
                                k++;
                            }
                        }
                    }
                    for (int i = 0; i < abhaAddressDetails.size(); i++) {
                        if (abhaAddressDetails.get(i).getUserId().trim().equalsIgnoreCase(memberId) && !abhaAddressDetails.get(i).getTokenNumber().isEmpty()) {
                            if (!abhaAddressDetails.get(i).getAbhaAddress().equals(DriefCaseApplication.getSelectedAbhaAddress())) {
                                cachedAbhaCard[k] = abhaAddressDetails.get(i).getAbhaAddress();
                                k++;
                            }
                        }
                    }
                    for (int i = 0; i < abhaAddressDetails.size(); i++) {
                        if (abhaAddressDetails.get(i).getUserId().trim().equalsIgnoreCase(memberId) && abhaAddressDetails.get(i).getTokenNumber().isEmpty()) {
                            cachedAbhaCard[k] = abhaAddressDetails.get(i).getAbhaAddress();
                            k++;
                        }
                    }
                } else {
                    // Without tokens, addresses holding an ABHA number come first: A (no number),
                    // B (number) gives B, A. With no numbers at all, the member's rows keep list
                    // order.
                    if (hasHealthIdNumber) {
                        int j = 0;
                        for (int i = 0; i < abhaAddressDetails.size(); i++) {
                            if (abhaAddressDetails.get(i).getUserId().trim().equalsIgnoreCase(memberId) && !abhaAddressDetails.get(i).getHealthIDNumber().isEmpty()) {
                                cachedAbhaCard[j] = abhaAddressDetails.get(i).getAbhaAddress();
                                j++;
                            }
                        }
                        for (int i = 0; i < abhaAddressDetails.size(); i++) {
                            if (abhaAddressDetails.get(i).getUserId().trim().equalsIgnoreCase(memberId) && abhaAddressDetails.get(i).getHealthIDNumber().isEmpty()) {
                                cachedAbhaCard[j] = abhaAddressDetails.get(i).getAbhaAddress();
                                j++;
                            }
                        }
                    } else {
                        int j = 0;
                        for (int i = 0; i < abhaAddressDetails.size(); i++) {
                            if (abhaAddressDetails.get(i).getUserId().trim().equalsIgnoreCase(memberId)) {
                                cachedAbhaCard[j] = abhaAddressDetails.get(i).getAbhaAddress();
                                j++;
                            }
                        }
                    }
                }


                AppUtils.logMessage(TAG, "healthIdArr.length: " + cachedAbhaCard.length);

                // The current address is chosen in priority order: the address already selected
                // app-wide, then userGender, then the first ordered address trimmed and
                // lower-cased. setApiEndpoint also receives the chosen address; in the last case
                // it gets the trimmed address before lower-casing.
                if (cachedAbhaCard.length > 0) {
                    if (!DriefCaseApplication.getSelectedAbhaAddress().isEmpty()) {
                        currentAbhaAddress = DriefCaseApplication.getSelectedAbhaAddress();
                        abhaAddressText.setText(DriefCaseApplication.getSelectedAbhaAddress());

                    } else {
                        if (!userGender.isEmpty()) {
                            DriefCaseApplication.setApiEndpoint(userGender);
                            currentAbhaAddress = userGender;
                            abhaAddressText.setText(currentAbhaAddress);
                            DriefCaseApplication.setSelectedAbhaAddress(userGender);
                        } else {
                            DriefCaseApplication.setApiEndpoint(cachedAbhaCard[0].trim());
                            currentAbhaAddress = cachedAbhaCard[0].trim().toLowerCase();
                            abhaAddressText.setText(cachedAbhaCard[0].trim().toLowerCase());
                            DriefCaseApplication.setSelectedAbhaAddress(cachedAbhaCard[0].trim().toLowerCase());
                        }
                    }
                    abhaNumberText.setVisibility(View.GONE);
                    shimmerLayout.setVisibility(View.GONE);
                    abhaAddressText.setVisibility(View.VISIBLE);


                    // Copies token, provider, hip id, counter id, ABHA number and member id from
                    // the row whose address matches the current one, ignoring case and surrounding
                    // spaces; if several rows match, the last one wins.
                    for (int i = 0; i < abhaAddressDetails.size(); i++) {
                        if (abhaAddressDetails.get(i).getAbhaAddress().trim().equalsIgnoreCase(currentAbhaAddress)) {
                            userMobile = abhaAddressDetails.get(i).getTokenNumber();
                            providerName = abhaAddressDetails.get(i).getProvider();
                            DriefCaseApplication.setHipId(abhaAddressDetails.get(i).getHipId());
                            DriefCaseApplication.setCounterId(abhaAddressDetails.get(i).getCounterId());
                            DriefCaseApplication.setAbhaNumber(abhaAddressDetails.get(i).getHealthIDNumber());
                            DriefCaseApplication.setAbhaMemberId(abhaAddressDetails.get(i).getUserId());
                        }
                    }


                    shimmerLayout.setVisibility(View.GONE);
                    abhaAddressText.setVisibility(View.VISIBLE);
                    DriefCaseApplication.setAbhaAddressAvailable(true);
                    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    Date date = new Date();
                    AppUtils.logMessage(TAG, "Appointment token number: " + userMobile);
                    // A non-empty token publishes the queue address, number and (when present)
                    // provider, then shows the token card. An empty token clears the published
                    // number and provider and hides the card; a null token only hides the card.
                    if (userMobile != null) {
                        if (!userMobile.isEmpty()) {
                            String tokenDate = dateFormat.format(date);
                            try {
                                String[] dateParts = DateUtils.reformatDate(dateFormat.format(date), "dd/MM/yyyy", "dd-MMM-yyyy").split("-");
                                String displayTokenDate = dateParts[1] + " " + dateParts[0] + " " + dateParts[2];
                            } catch (Exception ignored) {
                                ignored.printStackTrace();
                            }
                            DriefCaseApplication.setQueueAbhaAddress(currentAbhaAddress);
                            DriefCaseApplication.setQueueTokenNumber(userMobile);
                            if (providerName != null) {
                                if (!providerName.isEmpty()) {
                                    DriefCaseApplication.setQueueProvider(providerName);
                                }
                            }
                            showUserInfo();
                        } else {
                            DriefCaseApplication.setQueueTokenNumber("");
                            DriefCaseApplication.setQueueProvider("");
                            tokenNumberDetails.setVisibility(View.GONE);
                        }
                    } else {
                        tokenNumberDetails.setVisibility(View.GONE);
                    }

                    // A pending complete-KYC request is consumed here once addresses are known.
                    // Addresses without an ABHA number go to showAbhaAddressPicker; when every
                    // address is linked nothing happens, and a list with neither kind ends in
                    // onAbhaNumberChecked showing the no-ABHA dialog.
                    if (completeKycPending) {
                        completeKycPending = false;
                        ArrayList<String> notLinkedAbhaNumbers = new ArrayList<>();
                        ArrayList<String> linkedHealthIds = new ArrayList<>();
                        for (int i = 0; i < abhaAddressDetails.size(); i++) {
                            if (abhaAddressDetails.get(i).getHealthIDNumber() == null) {
                                notLinkedAbhaNumbers.add(abhaAddressDetails.get(i).getAbhaAddress());
                            } else {
                                if (abhaAddressDetails.get(i).getHealthIDNumber().isEmpty()) {
                                    notLinkedAbhaNumbers.add(abhaAddressDetails.get(i).getAbhaAddress());
                                }else{
                                    linkedHealthIds.add(abhaAddressDetails.get(i).getHealthIDNumber());
                                }
                            }
                        }
                        if(!notLinkedAbhaNumbers.isEmpty()){
                            showAbhaAddressPicker(notLinkedAbhaNumbers);
                        }else if(linkedHealthIds.isEmpty()){
                            onAbhaNumberChecked("");
                        }
                    }

                } else {
                    // No row belongs to the selected member: the dashboard falls back to the
                    // no-address state and clears the app-wide selection and endpoint.
                    currentAbhaAddress = "";
                    showAbhaAddressState();
                    DriefCaseApplication.setSelectedAbhaAddress("");
                    DriefCaseApplication.setApiEndpoint("");
                    DriefCaseApplication.setAbhaAddressAvailable(false);
                }
                // Published even when empty, so other screens see the member's current list.
                DriefCaseApplication.setAbhaAddresses(cachedAbhaCard);

            } else {
                currentAbhaAddress = "";
                showAbhaAddressState();
                DriefCaseApplication.setAbhaAddressAvailable(false);
                // Only the reset of pinCodeManager moves to a background thread; each call creates
                // a new single-thread executor for it.
                Executors.newSingleThreadExecutor().execute(() -> {
                    resetPinCodeManager();
                });
            }


        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // Addresses are loaded again through the presenter while a profile update or setup is
        // still pending.
        if (DriefCaseApplication.isProfileUpdatePending() || DriefCaseApplication.isProfileSetupPending()) {
            presenter.loadAbhaAddresses(true, false);
        }


        // The openAbhaCardAfterKyc flag is removed before navigating, so the card screen opens
        // once and a later address load does not open it again.
        if (getArguments() != null && getArguments().getBoolean("openAbhaCardAfterKyc", false)) {
            Bundle args = getArguments();
            args.remove("openAbhaCardAfterKyc");
            AbhaDetailsFragment abhaDetailsFragment = new AbhaDetailsFragment();
            AppNavigationActivity.getInstance().replaceFragment(abhaDetailsFragment);

        }
    }


    private void requestUserProfile(String requestKey, GetUserProfileDetailsRequestModel requestModel, String token, int code, String message) {
        // Sends the profile request with the fresh API token and requestKey;
        // ProfileDetailsCallback gets the request model along with the answer.
        ApiClient.forUrl("").withToken("").getUserProfileDetails(token, requestKey, requestModel)
                .enqueue(new ProfileDetailsCallback(this,requestModel));
    }

    /**
     * Rebuilds the address state from the local store, keyed by selectedMemberId.
     */
    private void loadAbhaAddresses() {
        // Rebuilds from abhaDatabase for the selected member; an empty result goes straight to the
        // no-address state.
        abhaAddressTokens = abhaDatabase.getMemberDetails(selectedMemberId);
        if (!abhaAddressTokens.isEmpty()) {
            // On the first dashboard view of a new day (see onViewCreated), the member's stored
            // queue tokens are blanked in abhaDatabase, so the store does not keep a previous
            // day's token number.
            if (hasPendingTokens) {
                for (int i = 0; i < abhaAddressTokens.size(); i++) {
                    AbhaAddressQueueToken queueToken = new AbhaAddressQueueToken();
                    queueToken.setMemberId(abhaAddressTokens.get(i).getMemberId());
                    queueToken.setAbhaAddress(abhaAddressTokens.get(i).getAbhaAddress());
                    queueToken.setAbhaNumber(abhaAddressTokens.get(i).getAbhaNumber());
                    queueToken.setQueueToken("");
                    abhaDatabase.updateAbhaAddressDetails(queueToken, abhaAddressTokens.get(i).getAbhaAddress());
                }
            }
            AppUtils.logMessage(TAG, abhaAddressTokens.size() + " Abha address found");
            boolean hasAbhaNumber = false;
            for (int i = 0; i < abhaAddressTokens.size(); i++) {
                if (!abhaAddressTokens.get(i).getAbhaNumber().isEmpty()) {
                    hasAbhaNumber = true;
                }
            }
            // Sized by the row count. Both passes below write slot i for row i, so the array keeps
            // the store's order and the split only decides which rows are written. In the else
            // branch, rows with an empty address leave a null slot.
            cachedAbhaCard = new String[abhaAddressTokens.size()];

            if (hasAbhaNumber) {
                for (int i = 0; i < abhaAddressTokens.size(); i++) {
                    if (!abhaAddressTokens.get(i).getAbhaNumber().isEmpty()) {
                        cachedAbhaCard[i] = abhaAddressTokens.get(i).getAbhaAddress();
                    }
                }

                for (int i = 0; i < abhaAddressTokens.size(); i++) {
                    if (abhaAddressTokens.get(i).getAbhaNumber().isEmpty()) {
                        cachedAbhaCard[i] = abhaAddressTokens.get(i).getAbhaAddress();
                    }
                }
            } else {
                for (int i = 0; i < abhaAddressTokens.size(); i++) {
                    if (!abhaAddressTokens.get(i).getAbhaAddress().isEmpty()) {
                        cachedAbhaCard[i] = abhaAddressTokens.get(i).getAbhaAddress();
                    }
                }
            }
            // A null first slot means no usable address; the availability flag and selection are
            // then left unchanged, but the token block below still runs.
            if (cachedAbhaCard[0] != null) {
                DriefCaseApplication.setAbhaAddressAvailable(true);
                if (DriefCaseApplication.getSelectedAbhaAddress().isEmpty()) {
                    DriefCaseApplication.setSelectedAbhaAddress(cachedAbhaCard[0].trim().toLowerCase());
                    currentAbhaAddress = cachedAbhaCard[0].trim().toLowerCase();
                } else {
                    currentAbhaAddress = DriefCaseApplication.getSelectedAbhaAddress();
                }
                for (int i = 0; i < abhaAddressTokens.size(); i++) {
                    if (abhaAddressTokens.get(i).getAbhaAddress().equals(currentAbhaAddress)) {
                        userMobile = abhaAddressTokens.get(i).getQueueToken();
                    }
                }
                abhaAddressText.setText(currentAbhaAddress);
                abhaNumberText.setVisibility(View.GONE);
                shimmerLayout.setVisibility(View.GONE);
                abhaAddressText.setVisibility(View.VISIBLE);
                DriefCaseApplication.setSelectedAbhaAddress(currentAbhaAddress);
            }
            // Token handling follows loadHealthIdList, except that providerName is published here
            // even when it is empty.
            if(userMobile!=null){
                if(!userMobile.isEmpty()){
                    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                    Date date = new Date();
                    String tokenDate = dateFormat.format(date);
                    try {
                        String[] dateParts = DateUtils.reformatDate(dateFormat.format(date), "dd/MM/yyyy", "dd-MMM-yyyy").split("-");
                        String displayTokenDate = dateParts[1] + " " + dateParts[0] + " " + dateParts[2];
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                    DriefCaseApplication.setQueueTokenNumber(userMobile);
                    DriefCaseApplication.setQueueProvider(providerName);
                    showUserInfo();
                }else{
                    DriefCaseApplication.setQueueTokenNumber("");
                    DriefCaseApplication.setQueueProvider("");
                    tokenNumberDetails.setVisibility(View.GONE);
                }
            }


        } else {
            AppUtils.logMessage(TAG, "Abha address not found");
            currentAbhaAddress = "";
            showAbhaAddressState();
            DriefCaseApplication.setSelectedAbhaAddress("");
            DriefCaseApplication.setApiEndpoint("");
            DriefCaseApplication.setAbhaAddressAvailable(false);
            // With no stored address, a pending complete-KYC request ends in the no-ABHA dialog
            // shown by onAbhaNumberChecked("").
            if (completeKycPending) {
                completeKycPending = false;
                onAbhaNumberChecked("");
            }
        }
    }

    private void onLanguageIconClicked(View view) {
        clevertapClient.pushEvent(EVENT_CHANGE_LANGUAGE_ICON_CLICKED);
        analytics.logEvent("dfc3_dsb_change_language_icon_clicked", new Bundle());
        AppNavigationActivity.getInstance().showChangeLanguageDialog();
    }

    private void onWhatsAppClicked(View view) {
        analytics.logEvent("dfc3_dsb_whatsapp_clicked", new Bundle());
        clevertapClient.pushEvent(EVENT_WHATSAPP_CLICKED);
        // Opens a chat through the WhatsApp package itself; if the package is absent or the launch
        // throws, a toast explains instead.
        if (isWhatsAppInstalled()) {
            try {
                Intent whatsAppIntent = new Intent(Intent.ACTION_VIEW);
                whatsAppIntent.setPackage("com.whatsapp");
                String whatsAppUrl = "https://api.whatsapp.com/send?phone=+910000000000";
                whatsAppIntent.setData(Uri.parse(whatsAppUrl));
                startActivity(whatsAppIntent);
            } catch (Exception ignore) {
                ignore.printStackTrace();
                ToastHelper.getInstance().showToast((Activity) context, getString(R.string.unable_to_launch_whatsapp));
            }
        } else {
            ToastHelper.getInstance().showToast((Activity) context, getString(R.string.Whatsapp_is_not_installed_on_your_phone));
        }


    }

    /**
     * Uses the horizontal layoutManager created in onCreateView, which serviceScrollRunnable also
     * reads. handler is created lazily with the no-argument constructor, so it binds to the
     * calling thread's looper, and refreshRunnable is posted after getRefreshIntervalSeconds()
     * seconds, e.g. 30 becomes 30000 ms.
     */
    private void setupRecyclerView() {
        serviceListAdapter = new ServiceListAdapter(context);
        nonMonitoryServiceList.setLayoutManager(layoutManager);
        nonMonitoryServiceList.setAdapter(serviceListAdapter);
        nonMonitoryServiceList.setNestedScrollingEnabled(false);
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(refreshRunnable, DriefCaseApplication.getRefreshIntervalSeconds() * 1000L);
    }

    private void onProfileIconClicked(View view) {
        analytics.logEvent("dfc3_dsb_user_profile_icon_clicked", new Bundle());
        clevertapClient.pushEvent(EVENT_USER_PROFILE_ICON_CLICKED);
        // Both the profile icon and the member name ask the presenter for addresses with (false,
        // false).
        presenter.loadAbhaAddresses(false, false);
    }

    /**
     * Builds one dot per banner page. Sizes are dp converted for the screen: at density 2.0 each
     * dot is 16 px square with 6 px on each side (12 px spacing halved). A count of 0 or less
     * empties the container but keeps the previous bannerIndicators array.
     */
    private void setupPageIndicator(int count) {
        dotsContainer.removeAllViews();
        if (count <= 0) {
            return;
        }
        bannerIndicators = new ImageView[count];
        int dotSize = convertDpToPx(8);
        int spacing = convertDpToPx(6);

        for (int i = 0; i < count; i++) {
            ImageView indicator = new ImageView(context);
            indicator.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.default_dot)
            );

            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(dotSize, dotSize);
            params.setMargins(spacing / 2, 0, spacing / 2, 0);

            dotsContainer.addView(indicator, params);
            bannerIndicators[i] = indicator;
        }

        // Marks the first dot as selected to match the pager's starting page.
        updatePrimaryDots(0);
    }

    private void onFamilyMemberNameClicked(View view) {
        analytics.logEvent("dfc3_dsb_family_member_name_clicked", new Bundle());
        clevertapClient.pushEvent(EVENT_VIEW_ABHA_DETAILS_CLICKED);
        presenter.loadAbhaAddresses(false, false);
    }

    /**
     * Same layout as setupPageIndicator, for the carousel's dots in bottomLayout and the dotViews
     * array.
     */
    private void createDotIndicators(int size) {
        bottomLayout.removeAllViews();
        if (size <= 0) return;

        dotViews = new ImageView[size];
        int dotSize = convertDpToPx(8);
        int dotSpacing = convertDpToPx(6);

        for (int i = 0; i < size; i++) {
            ImageView dot = new ImageView(context);
            dot.setImageDrawable(
                    ContextCompat.getDrawable(
                            context, R.drawable.default_dot
                    )
            );
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            params.setMargins(dotSpacing / 2, 0, dotSpacing / 2, 0);
            bottomLayout.addView(dot, params);
            dotViews[i] = dot;
        }

        updateSecondaryDots(0);
    }

    private void onMeasureHeartRateClicked(View view) {
        analytics.logEvent(
                "dfc3_dsb_measure_heart_rate_clicked", new Bundle());

        clevertapClient.pushEvent(
                "DFC3 Dashboard Measure Heart Rate Clicked");

        // A missing first name, or isWalletReady (set by onMemberListLoaded when the account
        // holder's own entry has no name), opens the details form before measuring; otherwise the
        // monitor opens.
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
        // Starts the ABHA token check with bridgeFlag true, so a usable token leads to
        // openProfileWithToken and then to the card screen through AbhaProfileCallback, and any
        // failure leads to OTP verification.
        checkAbhaTokenOnLambda(false, false, null, abhaAddress, "", false, true);
    }

    private void showOtpVerification(final boolean isKyc, final boolean abhaCardView, String[] cachedKeys, final String abhaAddress, final String abhaNumber, final boolean fromShortcut, final boolean bridgeFlag) {
        // The dialog is kept in abhaVerifier so handleActivityResult can pass an auto-read SMS to
        // it.
        abhaVerifier = new OtpDialog(context, abhaAddress, new AbhaLoadListener() {

            @Override
            public void onAuthTokenReceived(String xToken) {
                // bridgeFlag routes the token either to openProfileWithToken or straight into
                // openAbhaCard with all the original arguments. Errors are ignored, so a failed
                // OTP leaves the dashboard unchanged.
                if (bridgeFlag) {
                    DashboardFragment.openProfileWithToken(DashboardFragment.this, xToken, abhaAddress);
                } else {
                    openAbhaCard(isKyc, abhaCardView, cachedKeys, abhaAddress, abhaNumber, fromShortcut, xToken);
                }
            }

            @Override
            public void onOtpCancelled(String error) { }
        });
        abhaVerifier.show();
    }

    private void onViewAllHealthyBytesClicked(View view) {
        analytics.logEvent(
                "dfc3_dsb_view_all_healthy_byte_btn_click", new Bundle());

        clevertapClient.pushEvent(
                "DFC3 Dashboard Healthy Bytes View All Button Clicked");

        startActivity(new Intent(context, HealthyBytesActivity.class));
    }

    private void openAbhaCard(boolean isKyc, boolean isCardView, String[] cachedKeys, String abhaAddress, String abhaNumber, boolean fromShortcut, String xToken) {
        // One of three destinations: KYC with a cached token, the ABHA card screen, or KYC with
        // the token passed in. Exceptions anywhere are only logged, so a failed branch opens
        // nothing.
        try {
            Intent intent;
            Bundle args;
            if (isKyc) {
                // The KYC branch ignores xToken and abhaAddress and reads the cached token for
                // currentAbhaAddress. checkAbhaTokenOnLambda puts the token into that map just
                // before calling here, so the two agree when the address passed in equals
                // currentAbhaAddress; with no entry, nothing opens.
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
                    // The dummy-card marker string in the first slot means the caller had no real
                    // list, so cachedAbhaCard keeps its current content; any other array replaces
                    // it before being published as cached keys.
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    intent = new Intent(context, KycAbhaNumberActivity.class);
                    intent.putExtra("abhaAddress", currentAbhaAddress);
                    intent.putExtra("isKycVerification", true);
                    intent.putExtra("userIdKyc", DriefCaseApplication.getTrackingId());
                    intent.putExtra("x_token_kyc", xToken);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches the rating flow only after handleReviewInfo has stored a ReviewInfo; completion and
     * failure are just logged.
     */
    private void requestInAppReview() {
        if (reviewInfo != null) {
            Task<Void> flow = reviewManager.launchReviewFlow(
                    (Activity) context,
                    reviewInfo
            );
            flow.addOnFailureListener(e -> AppUtils.logMessage("In App Review", "Request Failed"));
            flow.addOnCompleteListener(task -> AppUtils.logMessage("In App Review", "Request Complete"));
        }
    }

    private void onCreateAbhaLabelClicked(View v) {
        clevertapClient.pushEvent(
                "DFC3 Dashboard Create ABHA Label Clicked");
        analytics.logEvent(
                "dfc3_dsb_create_abha_label_clicked", new Bundle());
        // The create flow is opened with selectedMemberId, as in showCreateAbhaDialog.
        presenter.openCreateAbhaAddress(this.selectedMemberId);
    }

    private void openHeartRateScreen() {
        // Bottom-sheet form for first name, last name, birth date and gender; the submit button
        // hands all fields and the dialog to validateAndUpdateProfile.
        BottomSheetDialog dialog = new BottomSheetDialog(context);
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
        // Both the closed spinner and its drop-down rows use the app's regular typeface in dark
        // grey.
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

    private void initConsentClient() {
        // Asks the Play app-update manager for update info, and checkAppUpdateType continues only
        // on success. A failed info task has no listener here, and exceptions while creating the
        // manager are logged.
        try {
            updateClient = AppUpdateManagerFactory.create(context);
            updateClient.getAppUpdateInfo()
                    .addOnSuccessListener(this::checkAppUpdateType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onKycIncompleteClicked(View v) {
        analytics.logEvent(
                "dfc3_dsb_kyc_incomplete_label_clicked", new Bundle());

        clevertapClient.pushEvent(
                "DFC3 Dashboard KYC Incomplete Label Clicked");

        DriefCaseApplication.getPendingRequestMap();
        boolean runVerification = false;
        try {
            // A cached token for the current address counts only while
            // DateUtils.isWithinTwentyEightMinutes accepts its stored time; KYC then opens
            // directly with it. A parse error is logged and treated as no valid token.
            if (DriefCaseApplication.getPendingRequestMap().get(
                    currentAbhaAddress
            ) != null) {
                runVerification = DateUtils.isWithinTwentyEightMinutes(
                        DateUtils.parseDate(
                                (
                                        (CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(
                                                currentAbhaAddress
                                        )
                                ).getAccessTokenDtm(),
                                "dd-MM-yyyy HH:mm"
                        )
                );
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
            // Without a fresh cached token, the token check runs in KYC mode (isKyc true, a key
            // array holding one empty string). It stores any usable token under currentAbhaAddress
            // before calling openAbhaCard, which is where the KYC branch reads it, or it falls
            // back to OTP verification.
            checkAbhaTokenOnLambda(true, false, new String[]{""}, currentAbhaAddress, "", false, false);
        }
    }

    /**
     * Resets the header to the no-address look and rebinds the scan button. When a registration or
     * user flag is set and more than one address exists app-wide, addresses are reloaded instead
     * of prompting; otherwise the flag that is set is consumed and the create-address dialog is
     * shown once.
     */
    private void showAbhaAddressState() {
        abhaAddressText.setVisibility(View.GONE);
        abhaNumberText.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.GONE);
        createAbhaAddressText.setVisibility(View.VISIBLE);
        DriefCaseApplication.setWalletLoading(false);
        scanQrButton.setOnClickListener(this::onScanQrClickedWithoutAbha);
        tokenNumberDetails.setVisibility(View.GONE);
        if ((DriefCaseApplication.isRegistered()
                || DriefCaseApplication.isUserFlag()) && DriefCaseApplication.getAbhaAddressCount() > 1) {
            presenter.loadAbhaAddresses(true, false);
        } else if (DriefCaseApplication.isRegistered()) {
            DriefCaseApplication.setRegistered(false);
            showCreateAbhaDialog(
                    context.getString(R.string.ABHA_address_not_found_Please_create_scan_QR_code_again)
            );
        } else if (DriefCaseApplication.isUserFlag()) {
            DriefCaseApplication.setUserFlag(false);
            showCreateAbhaDialog(
                    context.getString(R.string.ABHA_address_not_found_Please_create_your_ABHA_Address)
            );
        }
    }

    /**
     * isKyc picks the saved-state slot and request code (setSavedState with 2006, or
     * setExtrasBundle with 2005) and, once permissions are granted, the web view type. API levels
     * above P (28) get NoCacheWebViewFragment or WebViewFragment; 28 and below get
     * NoCacheWebViewFragment2 or LegacyWebViewFragment.
     */
    private void openAfterPermissions(Bundle extras, boolean isKyc) {
        List<String> permissionsToRequest = new ArrayList<>();
        if (SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13+
            for (String p : cameraPermissions) {
                if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(p);
                }
            }
        } else {
            for (String p : CAMERA_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(p);
                }
            }
        }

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
                if (SDK_INT > Build.VERSION_CODES.P) {
                    Fragment fragment = new NoCacheWebViewFragment();
                    fragment.setArguments(extras);
                    AppNavigationActivity.getInstance().replaceFragment(fragment);
                } else {
                    NoCacheWebViewFragment2 fragment = new NoCacheWebViewFragment2();
                    fragment.setArguments(extras);
                    AppNavigationActivity.getInstance().replaceFragment(fragment);
                }
            } else {
                if (SDK_INT > Build.VERSION_CODES.P) {
                    Fragment fragment = new WebViewFragment();
                    fragment.setArguments(extras);
                    AppNavigationActivity.getInstance().replaceFragment(fragment);
                } else {
                    LegacyWebViewFragment fragment = new LegacyWebViewFragment();
                    fragment.setArguments(extras);
                    AppNavigationActivity.getInstance().replaceFragment(fragment);
                }
            }
        }
    }

    private void onAbhaTokenRegenerated(
            String logFileName,
            RegenerateAbhaTokenRequest tokenRequest,
            String logUserKey,
            String requestTime,
            String abhaAddress,
            boolean bridgeFlag,
            boolean isKyc,
            boolean abhaCardView,
            String[] cachedKeys,
            String abhaNumber,
            boolean fromShortcut,
            String token,
            int errorCode,
            String message
    ) {
        // Sends the regenerate request with the fresh API token and logFileName;
        // RegenerateTokenCallback receives the user key, request time and every flow flag for its
        // next step.
        CmApiFactory.withKey("")
                .session("")
                .regenerateAbhaToken(token, logFileName, tokenRequest).enqueue(
                        new RegenerateTokenCallback(
                                this,
                                logUserKey,
                                tokenRequest,
                                requestTime,
                                logFileName,
                                abhaAddress,
                                bridgeFlag,
                                isKyc,
                                abhaCardView,
                                cachedKeys,
                                abhaNumber,
                                fromShortcut
                        )
                );
    }

    private void showCreateAbhaDialog(String message) {
        // Confirming opens the create-address flow for selectedMemberId through the presenter;
        // cancelling does nothing.
        MessageDialog dialog = new MessageDialog(context, message, new DialogCallback() {
            @Override
            public void onCancel() { }

            @Override
            public void onConfirm() {
                presenter.openCreateAbhaAddress(selectedMemberId);
            }
        });
        dialog.setPositiveLabel(getString(R.string.create_abha_address));
        dialog.show();
    }

    /**
     * Shares the permission split of openAfterPermissions. When something is missing, only the
     * chosen detail is recorded before request code 2005; the bundle for that case was stored
     * earlier by onServiceClicked through setServiceBundle.
     */
    private void checkPermissionsThenRun(ArrayList extras, int position, ArrayList services) {
        // Check current permission state
        List<String> permissionsToRequest = new ArrayList<>();
        if (SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13+
            for (String p : cameraPermissions) {
                if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(p);
                }
            }
        } else {
            for (String p : CAMERA_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(p);
                }
            }
        }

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
        pinCodeManager.reset();
    }

    /**
     * Validates a pin code through the city lookup. The request id is the client id plus the day
     * and month (ddMM), and validatePinCode sends it once AuthTokenManager has a token.
     */
    private void checkPinCode(String pinCode) {
        CheckPinCodeValidation request = new CheckPinCodeValidation();
        request.Pincode = pinCode;
        AppUtils.logMessage("PinCodeValid Request", ValueRegistry.getInstance().toJson(request));
        String requestId = DriefCaseApplication.getClientId() + "_" + DateUtils.formatNow("ddMM");
        DateUtils.formatNow("HH:mm:ss");
        new AuthTokenManager(context, (token, code, message) -> validatePinCode(
                requestId,
                request,
                token,
                code,
                message
        )).refreshToken();
    }

    /**
     * Service slot handlers: each grid card passes its fixed list index (first card 0 through
     * ninth card 8) together with the lists captured in showServices.
     */
    private void onFirstActionClicked(ArrayList healthCards, ArrayList services, View view) {
        onServiceClicked(0, healthCards, services);
    }

    private void onSecondActionClicked(ArrayList healthCards, ArrayList services, View view) {
        onServiceClicked(1, healthCards, services);
    }

    /**
     * Rotates through enabled popup services sorted by displayRank, starting after the shortcode
     * shown last (stored as returningUserShortCode). For heartrate, stepcounter and reelvideo with
     * ranks 1, 2 and 3, a last value of stepcounter loads reelvideo and reelvideo wraps to
     * heartrate. An empty stored value loads the first; with several entries, a stored value not
     * in the list loads nothing.
     */
    private void showReturningUserPopup(JSONObject configObj) {
        try {
            JSONArray settingsArray = configObj.getJSONArray("settings");
            String shortcode = DriefCaseApplication.readPrefValueOrEmpty("returningUserShortCode");
            ArrayList<ReturningUserDetails> enabledList = new ArrayList<>();

            for (int i = 0; i < settingsArray.length(); i++) {
                JSONObject obj = settingsArray.getJSONObject(i);
                // Disabled entries are skipped. getBoolean, getString and getInt throw on a
                // missing key, and the catch below then drops the whole popup.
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

            if (!shortcode.isEmpty() && enabledList.size() == 1) {
                presenter.loadNonMonetoryServices(enabledList.get(0).getShortcode());
            } else {
                for (int i = 0; i < enabledList.size(); i++) {
                    if (shortcode.isEmpty()) {
                        presenter.loadNonMonetoryServices(enabledList.get(0).getShortcode());
                        return;
                    }
                    if (enabledList.get(i).getShortcode().equalsIgnoreCase(shortcode)) {
                        if (enabledList.size() == i + 1) {
                            presenter.loadNonMonetoryServices(enabledList.get(0).getShortcode());
                            return;
                        } else {
                            presenter.loadNonMonetoryServices(enabledList.get(i + 1).getShortcode());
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
        // Decides whether the returning-user popup is due. Daily mode shows it when the stored
        // date is set and differs from today and writes today's date each time, so the very first
        // run only records the date. Otherwise the popup shows when getHoursBetween reports at
        // least differenceBetweenPopupDisplayTimeInHour hours since returningUserPopupTime, e.g.
        // 25 against a limit of 24; a missing saved time is stored now without a popup.
        try {
            JSONObject config = DriefCaseApplication.getReturningUserUiDetails();
            if (config == null || !config.getBoolean("isReturningUserUiEnabled")) return;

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
                String saved = DriefCaseApplication.readPrefValueSafe("returningUserPopupTime");
                if (!saved.isEmpty()) {
                    int diffHours = config.getInt("differenceBetweenPopupDisplayTimeInHour");
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
                    String now = sdf.format(new Date());
                    if (DateUtils.getHoursBetween(saved, now, "dd/MM/yyyy HH:mm") >= diffHours) {
                        showReturningUserPopup(config);
                    }
                } else {
                    DriefCaseApplication.storePrefString(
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
        // Labels come from app state rather than from fields: the address shown on the dashboard,
        // the hospital reference and the token number kept as the selected location.
        scanTokenAbhaAddress.setText(DriefCaseApplication.getHealthIdOnDashboard());
        scanTokenHipName.setText(DriefCaseApplication.getReferenceId());
        tokenNumberValue.setText(DriefCaseApplication.getSelectedLocation());
        // Token numbers longer than 4 characters use 13sp, and up to 4 use 20sp. For example, 6
        // characters give 13sp and 4 give 20sp. A null number leaves the size as it was.
        if (DriefCaseApplication.getSelectedLocation() != null) {
            if (DriefCaseApplication.getSelectedLocation().length() > 4)
                tokenNumberValue.setTextSize(13f);
            else tokenNumberValue.setTextSize(20f);
        }
        tokenNumberDetails.setVisibility(View.VISIBLE);
        tokenNumberDetails.setOnClickListener(this::onHospitalTokenClicked);
    }

    /**
     * Asks the token endpoint for a cached ABHA token for this address. A network failure, a
     * non-2xx reply, an empty body, a parse error or a token from an untrusted system all lead to
     * showOtpVerification with the same arguments. An expired token, or one only holding a
     * refresh token, goes to refreshAbhaToken instead.
     */
    private void checkAbhaTokenOnLambda(boolean isKyc, boolean abhaCardView, String[] cachedKeys, String abhaAddress, String abhaNumber, boolean fromShortcut, boolean bridgeFlag) {
        GetAbhaTokenRequest req = new GetAbhaTokenRequest();
        req.setABHAAddress(abhaAddress);
        // logUserKey ties log lines to the account and address, currentDateFormat names the day's
        // log (mobile plus ddMM) and currentTime is the request time as HH:mm:ss.
        String logUserKey = DriefCaseApplication.mobileNumber + "_" + abhaAddress;
        AppUtils.logMessage("DashboardFragment", "check token on lambda request: " + new Gson().toJson(req));
        String currentDateFormat = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        String currentTime = DateUtils.formatNow("HH:mm:ss");
        try {
            AbhaTokenApi.getClient("").getService("").getAbhaToken(req).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    // Only timeouts are logged; every network failure then falls back to OTP
                    // verification.
                    if (t instanceof SocketTimeoutException) {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", logUserKey, "lambda/AbhaToken/Get", new Gson().toJson(req), currentTime, "", "", ""), currentDateFormat);
                    }
                    showOtpVerification(isKyc, abhaCardView, cachedKeys, abhaAddress, abhaNumber, fromShortcut, bridgeFlag);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    String responseTime = DateUtils.formatNow("HH:mm:ss");
                    // Every answer, successful or not, is logged with its status code and body
                    // before it is inspected.
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", logUserKey, "lambda/AbhaToken/Get", new Gson().toJson(req), currentTime, String.valueOf(response.code()), (String) response.body(), responseTime), currentDateFormat);
                    if (response.isSuccessful()) {
                        AppUtils.logMessage("DashboardFragment", "check token on lambda response: " + (String) response.body());
                        if (response.body() != null) {
                            try {
                                JSONObject jsonobject = new JSONObject((String) response.body());
                                // java.util.Base64 exists from API 26 (O), so older devices skip
                                // token decoding and go on to the refresh-token check.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (jsonobject.has("ABHAToken")) {
                                        String abhaToken = jsonobject.getString("ABHAToken");
                                        // The ABHA token is a JWT: the second dot-separated part
                                        // is its URL-safe Base64 payload, read as JSON for system
                                        // and exp.
                                        String[] split = abhaToken.split("\\.");
                                        JSONObject tokenData = new JSONObject(decodeBase64Url(split[1]));
                                        String system = tokenData.getString("system");
                                        // Only a token whose system is ABHA-A (see
                                        // isAbhaAddressType) is used; any other goes to OTP
                                        // verification.
                                        if (!isAbhaAddressType(system)) {
                                            showOtpVerification(isKyc, abhaCardView, cachedKeys, abhaAddress, abhaNumber, fromShortcut, bridgeFlag);
                                            return;
                                        }
                                        long expiry = tokenData.getLong("exp");
                                        // exp is in seconds, so the current millis are divided by
                                        // 1000 first: with exp 1000 and a clock of 1,001,000 ms,
                                        // 1001 > 1000 and the token is refreshed instead of used.
                                        if (System.currentTimeMillis() / 1000 > expiry) {
                                            DashboardFragment.refreshAbhaToken(DashboardFragment.this, jsonobject, isKyc, abhaCardView, cachedKeys, abhaAddress, abhaNumber, fromShortcut, bridgeFlag);
                                            return;
                                        }
                                        // A usable token is cached per address with the current
                                        // time formatted dd-MM-yyyy HH:mm, the form that other
                                        // methods parse when they test it with
                                        // isWithinTwentyEightMinutes.
                                        String accessTokenDtm = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                                        Hashtable hashtable = DriefCaseApplication.getPendingRequestMap();
                                        CheckUserLoginStatusResponse statusResponse = new CheckUserLoginStatusResponse();
                                        statusResponse.setAccessTokenDtm(accessTokenDtm);
                                        statusResponse.setAccessToken(abhaToken);
                                        hashtable.put(abhaAddress, statusResponse);
                                        // bridgeFlag only picks the follow-up: hand the token
                                        // over, or go on to the permission step with it.
                                        if (bridgeFlag) {
                                            DashboardFragment.openProfileWithToken(DashboardFragment.this, abhaToken, abhaAddress);
                                            return;
                                        } else {
                                            openAbhaCard(isKyc, abhaCardView, cachedKeys, abhaAddress, abhaNumber, fromShortcut, abhaToken);
                                            return;
                                        }
                                    }
                                    // On API 26+ a successful reply without "ABHAToken" goes on
                                    // to the refresh-token check below.
                                }
                                if (jsonobject.has("ABHARefreshToken")) {
                                    DashboardFragment.refreshAbhaToken(DashboardFragment.this, jsonobject, isKyc, abhaCardView, cachedKeys, abhaAddress, abhaNumber, fromShortcut, bridgeFlag);
                                    return;
                                } else {
                                    showOtpVerification(isKyc, abhaCardView, cachedKeys, abhaAddress, abhaNumber, fromShortcut, bridgeFlag);
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showOtpVerification(isKyc, abhaCardView, cachedKeys, abhaAddress, abhaNumber, fromShortcut, bridgeFlag);
                                return;
                            }
                        } else {
                            showOtpVerification(isKyc, abhaCardView, cachedKeys, abhaAddress, abhaNumber, fromShortcut, bridgeFlag);
                            return;
                        }
                    }
                    // Reached for any non-2xx status.
                    showOtpVerification(isKyc, abhaCardView, cachedKeys, abhaAddress, abhaNumber, fromShortcut, bridgeFlag);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showOtpVerification(isKyc, abhaCardView, cachedKeys, abhaAddress, abhaNumber, fromShortcut, bridgeFlag);
        }
    }

    private void onThirdActionClicked(ArrayList abhaAddressDetails, ArrayList abhaAddressTokens, View view) {
        onServiceClicked(2, abhaAddressDetails, abhaAddressTokens);
    }

    // Builds the service carousel from all services except health records, ABHA card and those without an image.
    private void loadServiceShortcuts() {
        // Source is the service list cached app-wide by getSelectedDocuments, and items keep its
        // order. If any service throws during the scan, showCarouselItems is not reached and the
        // carousel shimmer stays on.
        ArrayList items = new ArrayList<>();
        ArrayList services = DriefCaseApplication.getSelectedDocuments();
        int i = 0;
        try {
            for (; i < services.size(); i++) {
                GetAllServicesModel service = (GetAllServicesModel) services.get(i);
                if (!service.getShortcode().equalsIgnoreCase("HealthRecord")
                        && !service.getShortcode().equalsIgnoreCase("ABHACard")
                        && !service.getMediumimageurl().isEmpty()) {
                    ServiceCardItem item = new ServiceCardItem();
                    item.setImageUrl(service.getMediumimageurl());
                    item.setServiceId(service.getServiceid());
                    item.setInAppUrl(service.getInAppURL());
                    item.setTitle(service.getServicetitle().replaceAll("\\n", "\n"));
                    items.add(item);
                }
            }
            showCarouselItems(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static ArrayList getBannerItems(DashboardFragment fragment) {
        // Read by bannerScrollRunnable, which is built in the constructor, to size the
        // wrap-around.
        return fragment.bannerItems;
    }

    private String decodeBase64Url(String encoded) {
        // Uses the URL-safe alphabet (- and _) that JWT parts use; the decoded bytes become a
        // String in the platform default charset.
        return new String(Base64.getUrlDecoder().decode(encoded));
    }

    private void onFourthActionClicked(ArrayList abhaAddressDetails, ArrayList abhaAddressTokens, View view) {
        onServiceClicked(3, abhaAddressDetails, abhaAddressTokens);
    }

    static Context getHostContext(DashboardFragment fragment) {
        // Returns the context captured in onCreateView, which is null before that runs.
        return fragment.context;
    }

    private int convertDpToPx(int dp) {
        // Rounds dp times display density: 8 dp at density 2.75 gives 22 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private void onFifthActionClicked(ArrayList abhaAddressDetails, ArrayList abhaAddressTokens, View view) {
        onServiceClicked(4, abhaAddressDetails, abhaAddressTokens);
    }

    private void startServiceCarousel() {
        // Restarts bannerScrollRunnable; removing it first keeps one pending post, and the first
        // page change comes after autoScrollDelay.
        bannerHandler.removeCallbacks(bannerScrollRunnable);
        bannerHandler.postDelayed(bannerScrollRunnable, autoScrollDelay);
    }

    static String getDisplayName(DashboardFragment fragment) {
        return fragment.displayName;
    }

    /**
     * Copies remote config values into app-wide state, then updates views and ads from them. Any
     * exception, e.g. malformed JSON in a ranking or URL list, skips every later step and falls
     * back to loadAd(true).
     */
    private void applyRemoteConfig() {
        try {
            // Remote config values are copied into DriefCaseApplication setters one by one. Key
            // and setter names do not always match, e.g. the survey form URL goes through
            // setCurrentUserId, so a change to a key must follow the setter actually called here.
            DriefCaseApplication.setCurrentUserId(remoteConfig.getString("survey_form_android_v2_url"));
            DriefCaseApplication.setSurveyFormSubmissionUrl(remoteConfig.getString("survey_form_submission_android_v2_url"));
            DriefCaseApplication.setBannerAutoSlideEnabled(remoteConfig.getBoolean("banner_carousel_android_auto_slide_enabled"));
            DriefCaseApplication.setBannerAutoSlideInterval(remoteConfig.getLong("banner_carousel_android_auto_slide_interval"));
            String blogUrl = remoteConfig.getString("blogs_detail_view_base_url_android");
            String apiUrl = remoteConfig.getString("blogs_base_api_url_android");
            DriefCaseApplication.setBlogUrl(blogUrl);
            DriefCaseApplication.setApiBaseUrl(apiUrl);

            // Cache intervals arrive as long and are stored as int; each key name says which API
            // response the interval applies to.
            int serviceCacheHours = (int) remoteConfig.getLong("get_services_cache_interval_android");
            DriefCaseApplication.setServicesCacheInterval(serviceCacheHours);
            int videoCacheHours = (int) remoteConfig.getLong("get_non_monitory_video_cache_interval_android");
            DriefCaseApplication.setNonMonetoryVideoCacheInterval(videoCacheHours);
            int memberCacheHours = (int) remoteConfig.getLong("get_member_list_cache_interval_android");
            DriefCaseApplication.setMemberListCacheInterval(memberCacheHours);
            int detailCacheHours = (int) remoteConfig.getLong("get_login_details_cache_interval_android");
            DriefCaseApplication.setLoginDetailsCacheInterval(detailCacheHours);

            DriefCaseApplication.setStepCounterFeatureEnabled(remoteConfig.getBoolean("is_step_counter_enabled_v2"));
            DriefCaseApplication.setStepCounterUploadDataInterval((int) remoteConfig.getLong("step_counter_upload_data_interval"));
            DriefCaseApplication.setStepCounterFetchDays((int) remoteConfig.getLong("step_counter_fetch_days"));

            DriefCaseApplication.setNonMonetoryServicesRanking(new JSONArray(remoteConfig.getString("non_monitory_services_ranking")));

            int adRefreshDuration = (int) remoteConfig.getLong("dashboard_non_mon_slide_duration");
            DriefCaseApplication.setNonMonetorySlideDuration(adRefreshDuration);

            String blurredCardUrl = remoteConfig.getString("blur_abha_card_image_url");
            DriefCaseApplication.setBlurredCardUrl(blurredCardUrl);

            int profileCacheInterval = (int) remoteConfig.getLong("get_user_profile_cache_interval_android");
            DriefCaseApplication.setCacheDuration(profileCacheInterval);

            int scanAndPayCacheHours = (int) remoteConfig.getLong("scan_and_pay_hip_api_cache_duration");
            DriefCaseApplication.setScanAndPayHipCacheDuration(scanAndPayCacheHours);

            DriefCaseApplication.setTokenHistoryLimit(remoteConfig.getString("token_history_limit"));
            DriefCaseApplication.setExceptionalHistoryUrls(new JSONArray(remoteConfig.getString("exceptional_history_url_list")));

            DriefCaseApplication.setPmJayBannerEnabled(remoteConfig.getBoolean("is_pm_jay_banner_enabled"));
            DriefCaseApplication.setPmJayEnglishBannerUrl(remoteConfig.getString("pm_jay_english_banner"));
            DriefCaseApplication.setDeepLink(remoteConfig.getString("pm_jay_hindi_banner"));

            DriefCaseApplication.setCurrentRunningTokenEnabled(remoteConfig.getBoolean("is_current_running_token_enabled"));
            DriefCaseApplication.setRunningTokenApiWaitInterval(remoteConfig.getLong("running_token_async_api_wait_interval"));
            DriefCaseApplication.setRunningTokenRefreshDisableInterval(remoteConfig.getLong("running_token_refresh_btn_disable_interval"));

            // The PM-JAY banner uses the English image URL unless the app language is Hindi, in
            // which case the URL stored through setDeepLink from pm_jay_hindi_banner is loaded
            // instead.
            if (DriefCaseApplication.isPmJayBannerEnabled()) {
                profileImage.setVisibility(View.VISIBLE);
                String imageUrl = DriefCaseApplication.getPmJayEnglishBannerUrl();
                String language = DriefCaseApplication.getLanguageCode("AppLanguage");

                if (language.equalsIgnoreCase("Hindi")) {
                    imageUrl = DriefCaseApplication.getDeepLink();
                }

                Glide.with(context)
                        .load(imageUrl)
                        .apply(new RequestOptions().centerCrop())
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(profileImage);
            } else {
                profileImage.setVisibility(View.GONE);
            }

            // Step counting is subscribed once per instance (hasSeenIntro) on API 29 and above,
            // and only when ACTIVITY_RECOGNITION is already granted; without it nothing is
            // requested here. Success enqueues the step workers through onStepSubscriptionSuccess.
            if (DriefCaseApplication.isStepCounterFeatureEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!hasSeenIntro) {
                    hasSeenIntro = true;
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {
                        FitnessLocal.getLocalRecordingClient(context).subscribe(LocalDataType.TYPE_STEP_COUNT_DELTA).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void result) {
                                onStepSubscriptionSuccess(result);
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

            // The service list is refreshed 200 ms later through refreshServiceList, which builds
            // the adapter on first use.
            new Handler().postDelayed(this::refreshServiceList, 200);

            if (DriefCaseApplication.isStepCounterFeatureEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                DriefCaseApplication.setSetupComplete(remoteConfig.getBoolean("is_step_count_insights_beta_note_enabled"));
                DriefCaseApplication.setWalletRefreshSeconds(remoteConfig.getLong("step_count_update_interval_android"));

                // Step-count texts are chosen by app language: the English keys when the language
                // is English, the Hindi keys for anything else.
                if (AppConstants.getAppLanguage().equalsIgnoreCase("English")) {
                    DriefCaseApplication.setSearchQuery(remoteConfig.getString("step_count_info_english_android"));
                    DriefCaseApplication.setTokenKey(remoteConfig.getString("step_count_info_ok_btn_text_english_android"));
                    DriefCaseApplication.setPageTitle(remoteConfig.getString("step_count_info_title_english_android"));
                    DriefCaseApplication.setOnboardingTitle(remoteConfig.getString("step_count_insights_english_note_header_android"));
                    DriefCaseApplication.setStepCounterHint(remoteConfig.getString("step_count_insights_english_note_body_android"));
                } else {
                    DriefCaseApplication.setSearchQuery(remoteConfig.getString("step_count_info_hindi_android"));
                    DriefCaseApplication.setTokenKey(remoteConfig.getString("step_count_info_ok_btn_text_hindi_android"));
                    DriefCaseApplication.setPageTitle(remoteConfig.getString("step_count_info_title_hindi_android"));
                    DriefCaseApplication.setOnboardingTitle(remoteConfig.getString("step_count_insights_hindi_note_header_android"));
                    DriefCaseApplication.setStepCounterHint(remoteConfig.getString("step_count_insights_hindi_note_body_android"));
                }
            }

            // The ad config is refreshed only while the AdMob flag is on; otherwise whatever
            // getInAppAdConfigs already holds is used below.
            if (remoteConfig.getBoolean("inapp_ad_android_is_admob_enabled")) {

                String adConfigJson = remoteConfig.getString("inapp_ad_android_main_data");
                JSONArray adConfigArray = new JSONArray(adConfigJson);
                DriefCaseApplication.setInAppAdConfigs(adConfigArray);
            }
            try {
                // No ad config at all ends here, so neither the profile load nor loadAd runs from
                // this path.
                if (DriefCaseApplication.getInAppAdConfigs() == null) {
                    return;
                }

                JSONArray uploads = DriefCaseApplication.getInAppAdConfigs();
                for (int i = 0; i < uploads.length(); i++) {
                    JSONObject obj = uploads.getJSONObject(i);
                    // getString/getBoolean throw on a missing key. One malformed entry stops the
                    // loop and triggers loadAd(true).
                    if (obj.getString("ad_banner_unit_type").equalsIgnoreCase("adbanner.current.running.token.banner.size250") && obj.getBoolean("is_enabled")) {
                        abhaNumber = obj.getString("ad_unit_id");
                        InterstitialAdLoader.load(context, abhaNumber);
                    }
                    // The dashboard medium-rectangle entry supplies adUnitId and starts
                    // loadUserProfile once (profileLoadStarted); that path ends in loadAd, with
                    // targeting taken from the profile when one is read.
                    if (obj.getString("ad_banner_unit_type").equalsIgnoreCase("adbanner.dashboard.medium.rectangle") && obj.getBoolean("is_enabled")) {
                        adUnitId = obj.getString("ad_unit_id");
                        if (!profileLoadStarted) {
                            profileLoadStarted = true;
                            loadUserProfile();
                        }
                    }
                }
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                loadAd(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadAd(true);
        }
    }

    private void onSixthActionClicked(ArrayList abhaAddressDetails, ArrayList abhaAddressTokens, View view) {
        onServiceClicked(5, abhaAddressDetails, abhaAddressTokens);
    }

    private void resumeAutoScroll() {
        // Restarts the service list auto-scroll after autoScrollDelay; later steps use the slide
        // duration that serviceScrollRunnable reposts with.
        bannerHandler.removeCallbacks(serviceScrollRunnable);
        bannerHandler.postDelayed(serviceScrollRunnable, autoScrollDelay);
    }

    static ArrayList getAbhaAddressTokens(DashboardFragment fragment) {
        return fragment.abhaAddressTokens;
    }

    private void initRemoteConfig() {
        // Sets up Firebase Remote Config with a 43200 s (12 h) minimum fetch interval and XML
        // defaults. The completion of fetchAndActivate applies the values whether the fetch
        // succeeded or not, and the real-time listener activates pushed updates and applies them
        // again; its errors are ignored.
        try {
            remoteConfig =  com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
            com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings configSettings = new com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(43200L).build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            remoteConfig.fetchAndActivate().addOnCompleteListener((Activity) context, task -> onReviewTaskComplete(task));
            remoteConfig.addOnConfigUpdateListener(new com.google.firebase.remoteconfig.ConfigUpdateListener() {
                private void onActivated(Task task) {
                    applyRemoteConfig();
                }

                @Override
                public void onError(com.google.firebase.remoteconfig.FirebaseRemoteConfigException error) {
                }

                @Override
                public void onUpdate(com.google.firebase.remoteconfig.ConfigUpdate update) {
                    remoteConfig.activate().addOnCompleteListener(task -> onActivated(task));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSeventhActionClicked(ArrayList abhaAddressDetails, ArrayList abhaAddressTokens, View view) {
        onServiceClicked(6, abhaAddressDetails, abhaAddressTokens);
    }

    /**
     * Services from the ninth on go to the third-row pager.
     */
    private void setupServicesPager(ArrayList services) {
        thirdRowSlider.setAdapter(new ServicesAdapter(context, services));
        thirdRowSliderCard.setVisibility(View.VISIBLE);
    }

    private void markUserInteraction() {
        // Marks that the token timer was started: isBooking becomes true and lastClickTime is set
        // as described at pollIntervalSeconds.
        lastClickTime = System.currentTimeMillis() + pollIntervalSeconds;
        isBooking = true;
    }

    static LinearLayoutManager getLayoutManager(DashboardFragment fragment) {
        return fragment.layoutManager;
    }

    private void requestAbhaToken(String mobile, String abhaNumber) {
        // The parameters pass by position: mobile becomes the ABHA x-token and abhaNumber the
        // address given to fetchAbhaProfile, after AuthTokenManager supplies the API token.
        new AuthTokenManager(context, new AuthCallback() {
            @Override
            public void onTokenReceived(String token, int errorCode, String errorMessage) {
                fetchAbhaProfile(mobile, abhaNumber, token, errorCode, errorMessage);
            }
        }).refreshToken();
    }

    private void onEighthActionClicked(ArrayList abhaAddressDetails, ArrayList abhaAddressTokens, View view) {
        onServiceClicked(7, abhaAddressDetails, abhaAddressTokens);
    }

    private void stopBannerScroll() {
        bannerHandler.removeCallbacks(bannerScrollRunnable);
    }

    static ImageRequestFactory getImageRequestFactory(DashboardFragment fragment) {
        return fragment.imageRequestFactory;
    }

    private String readTextFile(String fileName) {
        // Reads a file from the app's private files directory as UTF-8. A missing file or a read
        // error gives an empty string, so callers get an empty value rather than null.
        String content = "";
        try {
            String directoryPath = context.getFilesDir().getAbsolutePath();
            File file = new File(directoryPath, fileName);
            if (file.exists()) {
                okio.BufferedSource reader = okio.Okio.buffer(okio.Okio.source(file));
                content = reader.readUtf8();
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
        bannerHandler.removeCallbacks(serviceScrollRunnable);
    }

    static boolean isAbhaLinked(DashboardFragment fragment) {
        return fragment.isAbhaLinked;
    }

    public static long daysSinceMillis(long startMillis) {
        // Whole days since startMillis, truncated: 36 hours gives 1. A start of 0 gives the days
        // since the epoch, which is why a rating time that was never recorded passes any interval
        // in handleReviewInfo.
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
        clevertapClient.pushEvent("DFC3 Dashboard Scan QR Clicked");

        // The visible address text must be non-empty before scanning; while it is empty the user
        // is asked to wait for the address list.
        String sAddress = abhaAddressText.getText().toString().trim();
        if (sAddress.isEmpty()) {
            ToastHelper
                    .getInstance().show((Activity) context, context.getString(R.string.please_wait_for_getting_abha_address_list));
        } else {
            checkCameraPermissionAndScan();
        }
    }

    private void writeTextFile(String text, String fileName) {
        // Replaces the file: an existing one is deleted, a new one created and the text written as
        // UTF-8. If createNewFile returns false nothing is written; errors are only logged.
        try {
            String directoryPath = context.getFilesDir().getAbsolutePath();
            File file = new File(directoryPath, fileName);
            if (file.exists()) {
                file.delete();
            }
            if (file.createNewFile()) {
                okio.BufferedSink writer = okio.Okio.buffer(okio.Okio.sink(file));
                try {
                    writer.writeUtf8(text);
                } finally {
                    writer.close();
                }
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    static boolean isRefreshing(DashboardFragment fragment) {
        return fragment.isRefreshing;
    }

    private void hideBannerSection() {
        // Hides the bottom links and reloads the weekly heart-rate strip behind its shimmer;
        // showWeeklyHeartRates then shows addMemberLayout because the links are hidden.
        try {
            bottomLinksContainer.setVisibility(View.GONE);
            heartRateWeekShimmer.startShimmer();
            heartRateWeekShimmer.setVisibility(View.VISIBLE);
            presenter.loadHeartRateWeek();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void fetchServiceUrl(GetServiceUrlRequest request, String productUrl, String token, int statusCode, String message) {
        // Two overloads send the same service-details request; this one takes a product label and
        // answers through ServiceWebViewCallback, the other through ServiceLaunchCallback.
        ProgressLoader.getInstance().show();
        ApiClient
                .getClient("")
                .getService("")
                .getServiceDetails(token, AppUtils.buildLogStreamName(), request)
                .enqueue(new ServiceWebViewCallback(this, productUrl));
    }

    private void trackUserProfile() {
        // Pushes name, identity, the phone with a +91 prefix and the app language to CleverTap,
        // sets the Firebase user id, then pushes family and ABHA flags. Any exception, such as a
        // null CleverTap instance after the retry, is logged and the rest skipped.
        try {
            CleverTapAPI instance = CleverTapAPI.getDefaultInstance(context);

            Map<String, Object> props = new HashMap<>();
            props.put("Name", DriefCaseApplication.getFirstName() + " " + DriefCaseApplication.getLastName());
            props.put("Identity", DriefCaseApplication.getAppUserId());
            props.put("Phone", "+91" + DriefCaseApplication.getMobileNumber());
            props.put("App language", DriefCaseApplication.getLanguageCode("AppLanguage"));

            if (null == instance) {
                instance = CleverTapAPI.getDefaultInstance(context);
            }
            instance.pushProfile(props);

            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
            analytics.setUserId(DriefCaseApplication.getAppUserId());

            boolean abhaExists;

            Map<String, Object> exists = new HashMap<>();
            // A size above 1 is reported as having family members, since the list built in
            // onMemberListLoaded can hold the account holder's own entry.
            if (familyMembers.size() > 1) {
                exists.put("Family Members Exists", true);
                analytics.setUserProperty("family_members_exists", "Yes");
            } else {
                exists.put("Family Members Exists", false);
                analytics.setUserProperty("family_members_exists", "No");
            }
            // The ABHA properties are set only when selectedMemberId equals the user id. In any other
            // case the ABHA keys are left out, while the family-member key is still sent.
            if (abhaNumberText.getVisibility() == View.GONE && selectedMemberId.equals(DriefCaseApplication.getAppUserId())) {
                // A reference number counts only when it is non-null, not the text null and not
                // empty.
                abhaExists = DriefCaseApplication.getReferenceNumber() != null && !DriefCaseApplication.getReferenceNumber().equals("null") && !DriefCaseApplication.getReferenceNumber().isEmpty();
                exists.put("Abha Address Exists", true);
                exists.put("Abha Number Exists", abhaExists);
                analytics.setUserProperty("abha_number_exists", "Yes");
                analytics.setUserProperty("health_id_exists", "Yes");
            } else if (abhaNumberText.getVisibility() == View.VISIBLE && selectedMemberId.equals(DriefCaseApplication.getAppUserId())) {
                exists.put("Abha Address Exists", false);
                exists.put("Abha Number Exists", false);
                analytics.setUserProperty("abha_number_exists", "No");
                analytics.setUserProperty("health_id_exists", "No");
            }
            instance.pushProfile(exists);

        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    private void loadProfileFromCache(String pinCode) {
        // Pin-code details cache: the file holds a 19-character yyyy-MM-dd HH:mm:ss timestamp
        // followed by the cached response. The response is parsed at once, and a network refresh
        // follows when it is older than getCacheDuration() minutes; an empty or null-text cache,
        // or any error such as text shorter than 19 characters, goes straight to the network.
        try {
            String profilePath = AppConstants.userProfileFilePrefix + pinCode + ".txt";
            String cachedProfile = readTextFile(profilePath);

            if (cachedProfile == null) cachedProfile = "";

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

            parseStateName(actualPreview, pinCode, true);

            if (diffMinutes > DriefCaseApplication.getCacheDuration()) {
                refreshPinCodeDetails(pinCode);
            }

        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            refreshPinCodeDetails(pinCode);
        }
    }

    private void fetchServiceUrl(GetServiceUrlRequest request, String token, int errorCode, String msg) {
        LoaderManager.getInstance().show();

        ApiClient
                .getClient("")
                .getService("")
                .getServiceDetails(token, AppUtils.buildLogStreamName(), request)
                .enqueue(new ServiceLaunchCallback(this));
    }

    private void updatePrimaryDots(int activeIndex) {
        // Only the dot at activeIndex gets the selected drawable; an index outside the array
        // leaves all dots in the default look.
        if (bannerIndicators == null) return;

        for (int i = 0; i < bannerIndicators.length; i++) {
            int resId = (i == activeIndex) ? R.drawable.selected_dot : R.drawable.default_dot;
            bannerIndicators[i].setImageDrawable(
                    ContextCompat.getDrawable(context, resId)
            );
        }
    }

    private void refreshPinCodeDetails(String pinCode) {
        // Sends two requests: the city lookup from checkPinCode and the details request whose
        // answer parseStateName reads for StateName; both results feed InMobi targeting in loadAd.
        checkPinCode(pinCode);

        GetPinCodeDetailsRequest request = new GetPinCodeDetailsRequest();
        request.setPinCode(pinCode);

        String dayMonth = DateUtils.formatNow("ddMM");
        // userKey is the mobile number plus ddMM and timestamp the request time; both travel with
        // the details request to PinCodeDetailsCallback.
        String userKey = DriefCaseApplication.mobileNumber + "_" + dayMonth;
        String timestamp = DateUtils.formatNow("HH:mm:ss");

        AuthTokenManager manager = new AuthTokenManager(
                context,
                (token, errorCode, msg) ->
                        requestPinCodeDetails(userKey, request, pinCode, timestamp, token, errorCode, msg)
        );

        manager.refreshToken();
    }

    private void syncMemberItem(GetMemberListResponseModel body, int index, Model_MediaItem item) {

        // Runs on a single-thread executor started by onMemberListLoaded, not on the UI thread. A
        // member flagged IsDeleted is removed from the store, a known one updated and a new one
        // inserted under the account holder's id.
        boolean deleted =
                body.Result.MemberList.get(index).IsDeleted;

        if (deleted) {

            abhaDatabase.deleteMember(item.getDetailId());

        } else if (abhaDatabase.isMemberExists(item.getDetailId())) {

            abhaDatabase.updateMember(item, DriefCaseApplication.getAppUserId(), item.getDetailId());

        } else {

            abhaDatabase.insertMember(item, DriefCaseApplication.getAppUserId());
        }
    }

    private void updateSecondaryDots(int activeIndex) {
        if (dotViews == null) return;

        for (int i = 0; i < dotViews.length; i++) {
            int resId = (i == activeIndex) ? R.drawable.selected_dot : R.drawable.default_dot;
            dotViews[i].setImageDrawable(
                    ContextCompat.getDrawable(context, resId)
            );
        }
    }

    private void checkAndNavigate(String shortcode) {
        // Without cached services the presenter loads them for this shortcode; with a non-empty
        // cache, onServiceSelected opens it at once.
        if (DriefCaseApplication.getSelectedDocuments() == null) {

            presenter.loadServices(shortcode);

        } else if (DriefCaseApplication.getSelectedDocuments().isEmpty()) {

            presenter.loadServices(shortcode);

        } else {

            onServiceSelected(shortcode);
        }
    }

    private void onDismissClicked(View v) {
        familyMemberSheet.dismiss();
    }

    private void parseStateName(String result, String pinCode, boolean fromCache) {

        // The result JSON comes from either the cache or the network. A parse failure of cached
        // text triggers a network refresh; a failure on a network answer is swallowed.
        try {
            ErrorModel errorModel = new ErrorModel();
            errorModel = new Gson().fromJson(
                    result,
                    ErrorModel.class);

            // Only an error code of 0 is read. If the code is anything else, the data array is
            // empty or "StateName" is missing, userState keeps its previous value.
            if (errorModel.getErrorCode() == 0) {
                try {
                    if (errorModel.getResponseData() != null) {
                        JSONArray dataArray = new JSONArray(errorModel.getResponseData());
                        if (dataArray.length() > 0) {
                            JSONObject firstObject = dataArray.getJSONObject(0);
                            if (firstObject.has("StateName")) {
                                userState = firstObject.getString("StateName");
                            }
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            if (fromCache) {
                refreshPinCodeDetails(pinCode);
            }
        }
    }

    private void onCloseClicked(View v) {
        familyMemberSheet.dismiss();
    }

    private void processJsonResponse(JSONObject response, int processCode) {
        // Gets an API token, then asks for the appointment token of one address; processCode
        // carries the total address count to the callback.
        AuthTokenManager manager = new AuthTokenManager(
                context,
                (token, errorCode, msg) ->
                        fetchAppointmentToken(response, processCode, token, errorCode, msg)
        );

        manager.refreshToken();
    }

    private void onCallSupportClicked(View v) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        analytics.logEvent("dfc3_dashboard_call_support_clicked", new Bundle());
        clevertapClient.pushEvent("DFC3 Dashboard Call Support Clicked");

        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + "5550100200"));
        startActivity(callIntent);
    }

    private void requestAppReview() {
        // Asks Play for a ReviewInfo; only a success reaches handleReviewInfo, which decides
        // whether the prompt is due.
        reviewManager = ReviewManagerFactory.create(context);
        reviewManager.requestReviewFlow().addOnSuccessListener(reviewInfo -> handleReviewInfo(reviewInfo));
    }

    private void onAddNewMemberClicked(View v) {
        analytics.logEvent("fam_mem_popup_add_new_mem_link_clicked", new Bundle());
        clevertapClient.pushEvent("Family Member Popup Add New Member Link Clicked");
        familyMemberSheet.dismiss();
        showAddMemberOptions();
    }

    private boolean isAbhaAddressType(String type) {
        // True only for ABHA-A, ignoring case; a null type throws inside the try and yields false.
        try {
            if (type.equalsIgnoreCase("ABHA-A")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void onBirthDateSelected(Calendar calendar, TextView displayView, DatePicker picker) {
        // DatePicker and Calendar both use 0-based months, so the month is copied without
        // adjustment.
        calendar.set(Calendar.YEAR, picker.getYear());
        calendar.set(Calendar.MONTH, picker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, picker.getDayOfMonth());

        // The date is shown as dd-MMM-yyyy in the US locale and parsed back from the label to
        // compute the age kept in selectedTab; a parse failure leaves the previous age.
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        displayView.setText(format.format(calendar.getTime()));

        try {
            selectedTab = AppUtils.calculateAge(DateUtils.parseDate(displayView.getText().toString().trim(), "dd-MMM-yyyy"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isWhatsAppInstalled() {
        // Any exception from getPackageInfo, such as the package not being found, means the app is
        // treated as not installed.
        try {
            context.getPackageManager().getPackageInfo("com.whatsapp", 1);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void showBirthDatePicker(TextView displayView, View rootView) {
        // The picker starts at today minus 18 years, and this same Calendar is filled with the
        // picked date in onBirthDateSelected.
        Calendar maxDateCal = Calendar.getInstance();
        maxDateCal.add(Calendar.YEAR, -18);

        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(maxDateCal.getTime());

        DatePickerDialogHelper helper = new DatePickerDialogHelper(
                context,
                (picker) -> onBirthDateSelected(calendar, displayView, picker),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                true
        );

        helper.show();
    }

    private boolean containsInvalidNameChars(String text) {
        // Letters and spaces only: Anna Marie passes and O'Neil fails; an empty string matches the
        // pattern.
        return !text.matches("^[a-zA-Z ]*$");
    }

    private void submitProfileUpdate(String userKey, UpdateProfileRequestModel request, BottomSheetDialog dialog, String token, int errorCode, String msg) {
        // UpdateProfileCallback gets the request and the form dialog along with the answer.
        CmApiFactory.getClient("").getService("")
                .updateUserProfile(token, userKey, request)
                .enqueue(new UpdateProfileCallback(this, request, dialog));
    }

    private boolean containsInvalidLetters(String text) {
        // Letters only, no spaces: DeSouza passes and De Souza fails.
        return !text.matches("^[a-zA-Z]*$");
    }

    private void validateAndUpdateProfile(EditText firstNameField, EditText lastNameField, TextView dobField, Spinner genderSpinner, BottomSheetDialog dialog, View view) {
        // Checks run in order and stop at the first failure with a toast: first name present and
        // letters-and-spaces, last name (if given) letters only, birth date picked, age from the
        // picker at least 18, and a gender other than the first array entry.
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
            request.setUserId(DriefCaseApplication.getAppUserId());
            request.setFirstName(firstNameField.getText().toString().trim());
            request.setLastName(lastNameField.getText().toString().trim());
            // The birth date label is reformatted from dd-MMM-yyyy to yyyy-MM-dd for the request.
            request.setDob(AppConstants.reformatDate(dobField.getText().toString().trim(), "dd-MMM-yyyy", "yyyy-MM-dd"));

            // Gender is sent as M for the second array entry, F for the third and NA for anything
            // else.
            if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getStringArray(R.array.gender_array)[1])) {
                request.setGender("M");
            } else if (genderSpinner.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getStringArray(R.array.gender_array)[2])) {
                request.setGender("F");
            } else {
                request.setGender("NA");
            }

            String dayMonth = DateUtils.formatNow("ddMM");
            // userKey is the mobile number plus ddMM, passed with the update request.
            String userKey = DriefCaseApplication.mobileNumber + "_" + dayMonth;
            DateUtils.formatNow("HH:mm:ss");

            LoaderManager.getInstance().show();

            AuthTokenManager manager = new AuthTokenManager(
                    context,
                    (token, errorCode, msg) ->
                            submitProfileUpdate(userKey, request, dialog, token, errorCode, msg)
            );

            manager.refreshToken();
        }
    }

    private void onAddMemberAbhaClicked(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
        analytics.logEvent("dfc3_add_member_using_abha_clicked", new Bundle());
        clevertapClient.pushEvent("DFC3 Dashboard Add Member Using ABHA Clicked");

        Intent intent = new Intent(context, AddFamilyMember.class);
        context.startActivity(intent);
    }

    private void onScanQrClickedWithoutAbha(View view) {
        analytics.logEvent("dfc3_dashboard_scan_qr_clicked", new Bundle());
        clevertapClient.pushEvent("DFC3 Dashboard Scan QR Clicked");

        // The create dialog appears only while the wallet is not loading; showAbhaAddressState
        // clears that flag when it switches to the no-address state.
        if (!DriefCaseApplication.isWalletLoading) {
            showCreateAbhaDialog(context.getString(R.string.ABHA_address_not_found_Please_create_scan_QR_code_again));
        }
    }

    private void onAddMemberBasicClicked(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
        analytics.logEvent("dfc3_add_member_using_basic_detail_click", new Bundle());
        clevertapClient.pushEvent("DFC3 Dashboard Add Member Using Basic Details Clicked");

        Intent intent = new Intent(context, AddEditMember.class);
        intent.putExtra("id", 2);
        context.startActivity(intent);
    }

    private void onReturningUserScanQrClicked(BottomSheetDialog dialog, View view) {
        analytics.logEvent("dfc3_return_user_popup_scan_qr_click", new Bundle());
        clevertapClient.pushEvent("DFC3 Dashboard Returning User Popup Scan QR Clicked");
        dialog.dismiss();
        checkCameraPermissionAndScan();
    }

    private void onAddMemberAadhaarClicked(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
        analytics.logEvent("dfc3_add_member_using_adhar_detail_click", new Bundle());
        clevertapClient.pushEvent("DFC3 Dashboard Add Member Using Aadhaar Details Clicked");
        // Demo mode is switched on before the Aadhaar flow opens for adding a family member.
        DriefCaseApplication.setDemoMode(true);

        Intent intent = new Intent(context, CreateAbhaNumberUsingAadhaar.class);
        intent.putExtra("isAddFamilyMemberDashboard", true);
        context.startActivity(intent);
    }

    private void onReturningUserActionClicked(String shortCode, BottomSheetDialog dialog, View view) {
        // Action button of the returning-user popup. heartrate, stepcounter and healthybytelisting
        // open their screens and close the popup; reelvideo opens only when step summaries exist
        // and otherwise leaves the popup open; other shortcodes do nothing. An exception closes
        // the popup if it is showing.
        try {
            Bundle analyticsBundle = new Bundle();
            analyticsBundle.putString("ShortCode", shortCode);

            HashMap<String, Object> clevertapProps = new HashMap<>();
            clevertapProps.put("ShortCode", shortCode);

            analytics.logEvent("dfc3_return_user_popup_action_btn_click", analyticsBundle);
            clevertapClient.pushEvent("DFC3 Dashboard Returning User Popup Action Button Clicked", clevertapProps);

            if (shortCode.equalsIgnoreCase("heartrate")) {
                startActivity(new Intent(context, HeartRateMonitor.class));
                dialog.dismiss();
            } else if (shortCode.equalsIgnoreCase("stepcounter")) {
                List permissionsToRequest = new ArrayList<>();

                // The step counter needs ACTIVITY_RECOGNITION; a missing permission is requested
                // with code 203 and the screen itself is not opened here.
                for (String permission : activityPermissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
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

                dialog.dismiss();
            } else if (shortCode.equalsIgnoreCase("reelvideo")) {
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
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private void fetchAppUpdateType(GetAppUpdateTypeRequestModel requestModel, String token, int errorCode, String msg) {
        // Asks the server how the available update should be applied; AppUpdateCallback handles
        // the answer.
        ApiClient.getClient("").getService("")
                .updateAppForcefully(token, requestModel)
                .enqueue(new AppUpdateCallback(this));
    }

    private void onHospitalTokenClicked(View view) {

        try {
            // Preloads an interstitial with the unit id that applyRemoteConfig placed in
            // abhaNumber, then shows the running-token dialog tagged CurrentRunningTokenDialog and
            // logs the hospital reference.
            InterstitialAdLoader.load(context, abhaNumber);
            TokenDetailsDialog dialog = new TokenDetailsDialog();
            dialog.show(getParentFragmentManager(), "CurrentRunningTokenDialog");

            Bundle bundle = new Bundle();
            bundle.putString("hospital", DriefCaseApplication.getReferenceId());

            Map<String, Object> params = new HashMap<>();
            params.put("hospital", DriefCaseApplication.getReferenceId());

            analytics.logEvent("hospital_token_detail_view_displayed", bundle);
            clevertapClient.pushEvent("Hospital Token Detail View Displayed", params);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only when an update is available. appUpdateRequested is set before the token refresh, and the request
     * is sent from its callback with the fixed AppVersion "5.77".
     */
    private void checkAppUpdateType(AppUpdateInfo info) {
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            GetAppUpdateTypeRequestModel request = new GetAppUpdateTypeRequestModel();
            request.UserId = DriefCaseApplication.getAppUserId();
            request.AppVersion = "5.77";

            appUpdateRequested = true;
            AppUtils.logMessage("App update type Request", new Gson().toJson(request));
            LoaderManager.getInstance().show();
            new AuthTokenManager(context, (token, code, message) -> {
                fetchAppUpdateType(request, token, code, message);
            }).refreshToken();
        }
    }

    private void onRecentPartnerClick(ArrayList list, int position, View view) {
        // Recently visited partner tap: the detail's in-app URL gets the user id appended when it
        // contains userid, is logged as PartnerURL, and opens through openWebPage with the same
        // marker check as the service flows.
        String inappurl = ((GetAllServicesDetailsModel) list.get(position)).getInappurl();
        new Bundle().putString("url", inappurl);
        Bundle bundle = new Bundle();
        if (inappurl.contains("userid")) {
            inappurl = inappurl + DriefCaseApplication.getAppUserId();
        }
        bundle.putBoolean("enableJavaScript", true);
        bundle.putString("webViewUrl", inappurl);
        bundle.putString("webPageTitle", ((GetAllServicesDetailsModel) list.get(position)).getServicedetailtitle());
        Bundle eventBundle = new Bundle();
        eventBundle.putString("PartnerURL", inappurl);
        HashMap map = new HashMap<>();
        map.put("PartnerURL", inappurl);
        analytics.logEvent("dfc3_dsb_recent_visit_partner_img_click", eventBundle);
        clevertapClient.pushEvent("DFC3 Dashboard Recent Visited Partner Image Clicked", map);
        openWebPage(bundle, inappurl.contains("Amazon"));
    }

    // Static accessors used by the callback classes
    static void onTokenRegenerationFailed(DashboardFragment fragment, boolean isKyc, boolean abhaCardView, String[] cachedKeys, String abhaAddress, String abhaNumber, boolean fromShortcut, boolean bridgeFlag) {
        fragment.showOtpVerification(isKyc, abhaCardView, cachedKeys, abhaAddress, abhaNumber, fromShortcut, bridgeFlag);
    }

    private void validatePinCode(String requestKey, CheckPinCodeValidation validation, String token, int code, String message) {
        // Sends the city lookup; PinCodeValidationCallback handles the answer.
        ApiClient.getClient("").getService("").getCityByPincode(token, requestKey, validation).enqueue(new PinCodeValidationCallback(this));
    }

    private void loadAd(boolean skipTargeting) {
        // Shows the dashboard banner ad once per instance. skipTargeting true sends only language
        // and log level to InMobi; false also sends the age (when non-zero), the pin code (when
        // non-empty) and city and state with the country India.
        try {
            if (!this.adConfigRequested) {
                this.adConfigRequested = true;
                presenter.loadNonMonetoryServices("");
            }
            if (!adLoaded) {
                adLoaded = true;
                if (adView == null) {
                    (adView = new AdView(context)).setAdSize(AdSize.MEDIUM_RECTANGLE);
                    adView.setAdUnitId(adUnitId);
                }
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adContainer.removeAllViews();
                adContainer.addView(adView);
                try {
                    if (!skipTargeting) {
                        int age = userAge;
                        if (age != 0) {
                            InMobiSdk.setAge(age);
                        }
                        if (!userPinCode.isEmpty()) {
                            InMobiSdk.setPostalCode(userPinCode);
                        }
                        InMobiSdk.setLocationWithCityStateCountry(userCity, userState, "India");
                    }
                    InMobiSdk.setLanguage(DriefCaseApplication.getLanguageCode("AppLanguage"));
                    InMobiSdk.setLogLevel(InMobiSdk.LogLevel.NONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AdRequest request = new AdRequest.Builder().build();
                adView.loadAd(request);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        super.onAdFailedToLoad(error);
                        AppUtils.logMessage("DashboardFragment", "onAdFailedToLoad: " + error.getMessage());
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        AppUtils.logMessage("DashboardFragment", "onAdLoaded");
                        adContainer.setVisibility(View.VISIBLE);
                    }
                });
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    static void openServiceWebView(DashboardFragment fragment, Bundle bundle, boolean value) {
        fragment.openWebPage(bundle, value);
    }

    static String remoteConfig(DashboardFragment fragment) {
        return fragment.deeplinkTitle;
    }

    static void setPendingRequestId(DashboardFragment fragment, String title) {
        fragment.deeplinkTitle = title;
    }

    /**
     * Opens a service page in the web view; a page that needs the camera (the flag) asks for the
     * permissions first, as BannerSliderAdapter does.
     */
    private void openWebPage(Bundle bundle, boolean needsPermissions) {
        if (needsPermissions) {
            openAfterPermissions(bundle, false);
        } else {
            Fragment fragment = SDK_INT > Build.VERSION_CODES.P ? new WebViewFragment() : new LegacyWebViewFragment();
            fragment.setArguments(bundle);
            AppNavigationActivity.getInstance().replaceFragment(fragment);
        }
    }

    private void onVerifyKycClick(Dialog dialog, View view) {
        dialog.dismiss();
        Intent intent = new Intent(context, CreateAbhaNumberUsingAadhaar.class);
        intent.putExtra("hideProceedWithAbhaNumber", true);
        intent.putExtra("userIdKyc", DriefCaseApplication.getAbhaMemberId());
        intent.putExtra("isKycVerification", true);
        startActivity(intent);
    }

    private void showCarouselItems(ArrayList carouselItems) {
        this.carouselItems = carouselItems;
        carouselShimmer.stopShimmer();
        carouselShimmer.setVisibility(View.GONE);
        carouselLayout.setVisibility(View.VISIBLE);
        BannerSliderAdapter adapter = new BannerSliderAdapter(context, carouselItems);
        carouselPager.setAdapter(adapter);
        createDotIndicators(carouselItems.size());
        carouselPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                if (state == 1) {
                    stopServiceScroll();
                    return;
                }
                if (state == 0) {
                    resumeAutoScroll();
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateSecondaryDots(position);
            }
        });
        carouselPager.getChildAt(0).setOnTouchListener((view, event) -> onCarouselTouch(view, event));
        resumeAutoScroll();
    }


    private void onStepSubscriptionSuccess(Void result) {
        AppUtils.logMessage("DashBoardFragment", "Successfully subscribed to step count.");
        try {
            OneTimeWorkRequest aggregatorRequest = new OneTimeWorkRequest.Builder(StepAggregatorWorker.class).build();
            WorkManager.getInstance(context).enqueue(aggregatorRequest);
            OneTimeWorkRequest dayStepsRequest = new OneTimeWorkRequest.Builder(DayLocalStepsWorker.class).build();
            WorkManager.getInstance(context).enqueue(dayStepsRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showBannerItems(ArrayList bannerItems) {
        this.bannerItems = bannerItems;
        BannerSliderAdapter adapter = new BannerSliderAdapter(context, bannerItems);
        bannerPager.setAdapter(adapter);
        setupPageIndicator(bannerItems.size());
        bannerPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                if (state == 1) {
                    stopBannerScroll();
                    return;
                }
                if (state == 0) {
                    startServiceCarousel();
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updatePrimaryDots(position);
            }
        });
        bannerPager.getChildAt(0).setOnTouchListener((view, event) -> onBannerTouch(view, event));
        startServiceCarousel();
    }

    /**
     * Same as onCarouselTouch, for the banner pager's auto-scroll.
     */
    private boolean onBannerTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                stopBannerScroll();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startServiceCarousel();
                break;
        }
        return false;
    }

    static void invokeOnReviewFlowFinished(DashboardFragment fragment) {
        fragment.applyRemoteConfig();
    }

    private void refreshServiceList() {
        ServiceListAdapter adapter = serviceListAdapter;
        if (adapter == null) {
            setupRecyclerView();
            return;
        }
        adapter.loadServices();
        serviceListAdapter.notifyDataSetChanged();
    }

    private void handleProfileResponse(String response, boolean refetchOnError) {
        AppUtils.logMessage("get profile details Res", "" + response);
        try {
            new GetUserProfileDetailsResponseModel();
            GetUserProfileDetailsResponseModel model = new Gson()
                    .fromJson(response, GetUserProfileDetailsResponseModel.class);
            if (model.isError()) {
                loadAd(true);
                return;
            }
            GetUserProfileDetailsResponseModel.CheckAccessResponseModelWrapper wrapper = model.Result;
            if (wrapper != null) {
                DriefCaseApplication.setMobileNumber(wrapper.MobileNumber);
                String pinCode = model.Result.PinCode;
                if (pinCode != null && pinCode.length() == 6) {
                    DriefCaseApplication.setPinCode(userPinCode = model.Result.PinCode);
                    refreshPinCodeDetails(model.Result.PinCode);
                }
                String birthDate = model.Result.BirthDate;
                if (birthDate != null && !birthDate.equalsIgnoreCase("null") && !model.Result.BirthDate.isEmpty()
                        && !model.Result.BirthDate.contains("1817")) {
                    userAge = AppUtils.calculateAge(DateUtils.parseDate(model.Result.BirthDate, "dd/MM/yyyy"));
                }
                loadAd(false);
                return;
            }
            loadAd(true);
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            if (refetchOnError) {
                requestUserProfile();
            }
        }
    }


    private void onReviewTaskComplete(Task task) {
        applyRemoteConfig();
    }

    private void loadUserProfile() {
        String userId = DriefCaseApplication.getAppUserId();
        String profileId = DriefCaseApplication.isMemberSelected() ? DriefCaseApplication.getSelectedMemberId() : userId;
        try {
            String cached = readTextFile(AppConstants.userProfilePrefix + profileId + ".txt");
            if (cached == null) {
                cached = "";
            }
            if (!cached.isEmpty() && !cached.equalsIgnoreCase("null")) {
                // The cache starts with a 19-character timestamp followed by the response
                String cacheTime = cached.substring(0, 19);
                AppUtils.logMessage("DashboardImpl", "Get user profile Old cache time: " + cacheTime);
                int difference = DateUtils.getMinutesRemainder(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"), cacheTime, "yyyy-MM-dd HH:mm:ss");
                AppUtils.logMessage("DashboardImpl", "Get user profile Cache time difference: " + difference);
                String cachedResponse = cached.substring(19);
                AppUtils.logMessage("DashboardImpl", "Get user profile Old cache Response: " + cachedResponse);
                handleProfileResponse(cachedResponse, true);
                // The network is hit only when the cache is older than getCacheDuration
                // minutes. A fresher result then runs handleProfileResponse again, over the cached
                // one.
                if (difference > DriefCaseApplication.getCacheDuration()) {
                    requestUserProfile();
                }
                return;
            }
            requestUserProfile();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            requestUserProfile();
        }
    }


    private void fetchAbhaProfile(String xToken, String abhaAddress, String token, int code, String message) {
        GetAbhaProfileRequest request = new GetAbhaProfileRequest();
        request.setXToken(xToken);
        String requestKey = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        DateUtils.formatNow("HH:mm:ss");
        AbhaApiClient.getClient("https://cm.healthapp.example/").createService("").getAbhaProfile(token, requestKey, request).enqueue(new AbhaProfileCallback(this, abhaAddress, xToken));
    }

    private void requestUserProfile() {
        GetUserProfileDetailsRequestModel model = new GetUserProfileDetailsRequestModel();
        if (DriefCaseApplication.isMemberSelected()) {
            model.UserId = DriefCaseApplication.getSelectedMemberId();
        } else {
            model.UserId = DriefCaseApplication.getAppUserId();
        }
        String userId = model.UserId;
        if (userId != null) {
            if (!userId.isEmpty()) {
                AppUtils.logMessage("Get profile details Req", new Gson().toJson(model));
                String requestKey = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
                LoaderManager.getInstance().show();
                new AuthTokenManager(context, (token, code, message) -> requestUserProfile(requestKey, model, token, code, message)).refreshToken();
                return;
            }
            loadAd(true);
            return;
        }
        loadAd(true);
    }

    static void saveResponseToFile(DashboardFragment fragment, String text, String fileName) {
        fragment.writeTextFile(text, fileName);
    }

    static void setUserCity(DashboardFragment fragment, String cityName) {
        fragment.userCity = cityName;
    }

    static void handlePinCodeDetailsResponse(DashboardFragment fragment, String result, String pinCode, boolean fromCache) {
        fragment.parseStateName(result, pinCode, fromCache);
    }

    private void requestPinCodeDetails(String requestKey, GetPinCodeDetailsRequest request, String pinCode, String source, String token, int code, String message) {
        AbhaApiClient.getClient("").createService("").getPinCodeDetails(token, requestKey, request).enqueue(new PinCodeDetailsCallback(this, request, requestKey, source, pinCode));
    }


    private void fetchAppointmentToken(JSONObject receipt, int count, String token, int errorCode, String msg) {
        try {
            GetUserAppointmentTokenRequest request = new GetUserAppointmentTokenRequest();
            request.setAbhaAddress(receipt.getString("abhaAddress"));
            AppUtils.logMessage("DashboardFragment", "Get Token number request: " + new Gson().toJson(request));

            String logStream = AppUtils.buildLogStreamName();
            ApiClient2.getService("").api("").getAppointmentToken(token, logStream, request).enqueue(new AbhaTokenCallback(this, request, receipt, count));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void viewAbhaCard(String[] abhaCard, String abhaAddress, String abhaNumber, String abhaName) {
        if (abhaAddress.isEmpty() && DriefCaseApplication.getAbhaCardDetails() == null) {
            ToastHelper.getInstance().show(getActivity(), getString(apps.driefcase.com.R.string.ABHA_address_not_available));
            return;
        }
        try {
            DriefCaseApplication.setSelectedAbhaAddress(abhaAddress);
            DriefCaseApplication.setSelectedAbhaName(abhaName);
            DriefCaseApplication.setSelectedAbhaToken("");
            Object loginStatus = DriefCaseApplication.getPendingRequestMap().get(abhaAddress);
            boolean isTokenValid = false;
            if (loginStatus != null) {
                // The token counts as valid only while its access time, parsed as dd-MM-yyyy
                // HH:mm, is at most 28 minutes ago.
                isTokenValid = DateUtils.isWithinTwentyEightMinutes(DateUtils.parseDate(((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(abhaAddress)).getAccessTokenDtm(),
                        "dd-MM-yyyy HH:mm"));
                if (isTokenValid) {
                    String token = ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(abhaAddress)).getAccessToken();
                    if (!Objects.equals(abhaCard[0], "DRiefcaseDummyAbhaCard")) {
                        this.cachedAbhaCard = abhaCard;
                    }
                    DriefCaseApplication.setAbhaCardDetails(this.cachedAbhaCard);
                    Fragment fragment = new AbhaDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isViewAbhaCardFromAppShortcuts", true);
                    bundle.putString("xToken", token);
                    bundle.putString("abhaAddress", abhaAddress);
                    bundle.putString("abhaNumber", abhaNumber);
                    fragment.setArguments(bundle);
                    AppNavigationActivity.getInstance().replaceFragment(fragment);
                }
            } else if (DriefCaseApplication.getPendingRequestMap().get(abhaAddress) != null) {
                isTokenValid = DateUtils.isWithinTwentyEightMinutes(DateUtils.parseDate(((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(abhaAddress)).getAccessTokenDtm(),
                        "dd-MM-yyyy HH:mm"));
                if (isTokenValid) {
                    String token = ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(abhaAddress)).getAccessToken();
                    if (!Objects.equals(abhaCard[0], "DRiefcaseDummyAbhaCard")) {
                        this.cachedAbhaCard = abhaCard;
                    }
                    DriefCaseApplication.setAbhaCardDetails(this.cachedAbhaCard);
                    Fragment fragment = new AbhaDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isViewAbhaCardFromAppShortcuts", true);
                    bundle.putString("xToken", token);
                    bundle.putString("abhaAddress", abhaAddress);
                    bundle.putString("abhaNumber", abhaNumber);
                    fragment.setArguments(bundle);
                    AppNavigationActivity.getInstance().replaceFragment(fragment);
                }
            }
            if (!isTokenValid) {
                checkAbhaTokenOnLambda(false, true, abhaCard, abhaAddress, abhaNumber, true, false);
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    static void handleProfileDetailsFailure(DashboardFragment fragment, boolean skipTargeting) {
        fragment.loadAd(skipTargeting);
    }

    private void handleReviewInfo(ReviewInfo info) {
        try {
            reviewInfo = info;
            long lastReviewTime = DriefCaseApplication.getSecurePrefs().getLong("InAppReview", 0L);
            // After the first review prompt, wait longer before asking again
            int intervalDays = DriefCaseApplication.getSecurePrefs().contains("FirstInAppReview")
                    && DriefCaseApplication.getSecurePrefs().getBoolean("FirstInAppReview", false) ? 90 : 30;
            if (daysSinceMillis(lastReviewTime) > intervalDays) {
                requestInAppReview();
                if (!DriefCaseApplication.getSecurePrefs().contains("FirstInAppReview")) {
                    try {
                        DriefCaseApplication.getSecurePrefs().edit().putBoolean("FirstInAppReview", true).apply();
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                    }
                }
                DriefCaseApplication.recordInAppReviewTime();
            }
            AppUtils.logMessage("In App Review", "Request Success");
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    private void checkCameraPermissionAndScan() {
        if (DriefCaseApplication.canScanQrCode()) {
            try {
                DriefCaseApplication.setCanScanQrCode(false);
                String[] permissions = AppNavigationActivity.scanPermissions;
                if (ContextCompat.checkSelfPermission(this.context, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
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

    static Context getHostActivity(DashboardFragment fragment) {
        return fragment.context;
    }

    static AppUpdateManager getUpdateClient(DashboardFragment fragment) {
        return fragment.updateClient;
    }

    static void setUpdateClient(DashboardFragment fragment, AppUpdateManager manager) {
        fragment.updateClient = manager;
    }

    static InstallStateUpdatedListener getInstallListener(DashboardFragment fragment) {
        return fragment.installListener;
    }

    static void setInstallListener(DashboardFragment fragment, InstallStateUpdatedListener listener) {
        fragment.installListener = listener;
    }

    static boolean isForcedUpdate(DashboardFragment fragment) {
        return fragment.forcedUpdate;
    }

    static void setForcedUpdate(DashboardFragment fragment, boolean forced) {
        fragment.forcedUpdate = forced;
    }

    static ArrayList getAddressDetailsList(DashboardFragment fragment) {
        return fragment.abhaAddressDetails;
    }

    static void setAbhaLinked(DashboardFragment fragment, boolean linked) {
        fragment.isAbhaLinked = linked;
    }

    static void setDialogShown(DashboardFragment fragment, boolean shown) {
        DriefCaseApplication.setDialogShown(shown);
    }

    static void handleProfileDetailsResponse(DashboardFragment fragment, String response, boolean refetchOnError) {
        fragment.handleProfileResponse(response, refetchOnError);
    }

    public void openQrScanner() {
        try {
            Intent intent = new Intent(context, QRScannerActivity.class);
            intent.putExtra("name", DriefCaseApplication.getSelectedAbhaName());
            intent.putExtra("healthId", abhaAddressText.getText().toString().trim());
            intent.putExtra("healthIdNumber", DriefCaseApplication.getAbhaNumber());
            intent.putExtra("mobileNumber", DriefCaseApplication.getAbhaMobileNumber());
            intent.putExtra("address", "");
            intent.putExtra("memberId", DriefCaseApplication.getAbhaMemberId());
            intent.putExtra("ShareProfile", false);
            intent.putExtra("scanQRCodeRequestFromDashboard", true);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPartnerSelected(String partnerName, String webUrl, String serviceId, String shortCode) {

        if (bottomSheetDialog != null)
            bottomSheetDialog.dismiss();

        DriefCaseApplication.setLastUsedServiceId(serviceId);
        DriefCaseApplication.setLastUsedShortCode(shortCode);

        if (webUrl != null) {
            if (!webUrl.isEmpty() && !webUrl.equals("null")) {
                Bundle bundle = new Bundle();
                if (webUrl.contains("userid")) {
                    String userId = DriefCaseApplication.getAppUserId();
                    webUrl += userId;
                }

                bundle.putBoolean("enableJavaScript", true);
                bundle.putString("webViewUrl", webUrl);

                openAfterPermissions(bundle, webUrl.contains("Amazon"));
            } else
                ToastHelper.getInstance().showToast((Activity) context, context.getString(R.string.partner_details_not_available));
        } else
            ToastHelper.getInstance().showToast((Activity) context, context.getString(R.string.partner_details_not_available));
    }

    @Override
    public void showWeeklyHeartRates(ArrayList sanitisedRates, Comparator dateOrderComparator) {

        heartRateWeekShimmer.stopShimmer();
        heartRateWeekShimmer.setVisibility(View.GONE);

        if (bottomLinksContainer.getVisibility() == View.GONE) {
            addMemberLayout.setVisibility(View.VISIBLE);
        } else {
            addMemberLayout.setVisibility(View.GONE);
        }

        if (sanitisedRates.isEmpty()) {
            mondayData.setImageResource(R.drawable.ic_hr_no_bpm);
            // mondayData, tuesdayData, wednesdayData, thursdayData, fridayData, saturdayData and
            // sundayData are the Monday to Sunday slots, in that order.
            mondayData.setVisibility(View.VISIBLE);

            tuesdayData.setImageResource(R.drawable.ic_hr_no_bpm);
            tuesdayData.setVisibility(View.VISIBLE);

            wednesdayData.setImageResource(R.drawable.ic_hr_no_bpm);
            wednesdayData.setVisibility(View.VISIBLE);

            thursdayData.setImageResource(R.drawable.ic_hr_no_bpm);
            thursdayData.setVisibility(View.VISIBLE);

            fridayData.setImageResource(R.drawable.ic_hr_no_bpm);
            fridayData.setVisibility(View.VISIBLE);

            saturdayData.setImageResource(R.drawable.ic_hr_no_bpm);
            saturdayData.setVisibility(View.VISIBLE);

            sundayData.setImageResource(R.drawable.ic_hr_no_bpm);
            sundayData.setVisibility(View.VISIBLE);

            heartRateWeekGraph.setVisibility(View.GONE);
            heartRateNoDataText.setVisibility(View.VISIBLE);
        } else {
            int nowPos = 6; // default index (Sunday)

            for (int count = 0; count < sanitisedRates.size(); count++) {

                // Determine position based on today (1 = Sunday, 2 = Monday, ..., 7 = Saturday)
                switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.MONDAY:    nowPos = 0; break; // Monday index = 0
                    case Calendar.TUESDAY:   nowPos = 1; break;
                    case Calendar.WEDNESDAY: nowPos = 2; break;
                    case Calendar.THURSDAY:  nowPos = 3; break;
                    case Calendar.FRIDAY:    nowPos = 4; break;
                    case Calendar.SATURDAY:  nowPos = 5; break;
                    default: break;
                }

                String day = AppConstants.reformatDate(((DayHeartBeatData) sanitisedRates.get(count)).getForValue(), "yyyy-MM-dd", "EEEE").substring(0, 2);
                float averageHRPerDay = Float.parseFloat(((DayHeartBeatData) sanitisedRates.get(count)).getAverageValue());

                // Monday
                if (day.equalsIgnoreCase("Mo")) {
                    if (averageHRPerDay >= 99) {
                        mondayData.setImageResource(R.drawable.ic_hr_100_bpm);
                        mondayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 90) {
                        mondayData.setImageResource(R.drawable.ic_hr_95_bpm);
                        mondayData.setVisibility(View.VISIBLE);

                    } else if (averageHRPerDay > 85) {
                        mondayData.setImageResource(R.drawable.ic_hr_90_bpm);
                        mondayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 80) {
                        mondayData.setImageResource(R.drawable.ic_hr_85_bpm);
                        mondayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 75) {
                        mondayData.setImageResource(R.drawable.ic_hr_80_bpm);
                        mondayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 70) {
                        mondayData.setImageResource(R.drawable.ic_hr_75_bpm);
                        mondayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 65) {
                        mondayData.setImageResource(R.drawable.ic_hr_70_bpm);
                        mondayData.setVisibility(View.VISIBLE);

                    } else if (averageHRPerDay > 60) {
                        mondayData.setImageResource(R.drawable.ic_hr_65_bpm);
                        mondayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 55) {
                        mondayData.setImageResource(R.drawable.ic_hr_60_bpm);
                        mondayData.setVisibility(View.VISIBLE);
                    } else {
                        mondayData.setImageResource(R.drawable.ic_hr_no_bpm);
                        mondayData.setVisibility(View.VISIBLE);
                    }
                }

                // Tuesday
                if (day.equalsIgnoreCase("Tu") && nowPos >= 1) {
                    if (averageHRPerDay >= 99) {
                        tuesdayData.setImageResource(R.drawable.ic_hr_100_bpm);
                        tuesdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 90) {
                        tuesdayData.setImageResource(R.drawable.ic_hr_95_bpm);
                        tuesdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 85) {
                        tuesdayData.setImageResource(R.drawable.ic_hr_90_bpm);
                        tuesdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 80) {
                        tuesdayData.setImageResource(R.drawable.ic_hr_85_bpm);
                        tuesdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 75) {
                        tuesdayData.setImageResource(R.drawable.ic_hr_80_bpm);
                        tuesdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 70) {
                        tuesdayData.setImageResource(R.drawable.ic_hr_75_bpm);
                        tuesdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 65) {
                        tuesdayData.setImageResource(R.drawable.ic_hr_70_bpm);
                        tuesdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 60) {
                        tuesdayData.setImageResource(R.drawable.ic_hr_65_bpm);
                        tuesdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 55) {
                        tuesdayData.setImageResource(R.drawable.ic_hr_60_bpm);
                        tuesdayData.setVisibility(View.VISIBLE);
                    } else {
                        tuesdayData.setImageResource(R.drawable.ic_hr_no_bpm);
                        tuesdayData.setVisibility(View.VISIBLE);
                    }
                }

                // Wednesday
                if (day.equalsIgnoreCase("We") && nowPos >= 2) {
                    if (averageHRPerDay >= 99) {
                        wednesdayData.setImageResource(R.drawable.ic_hr_100_bpm);
                        wednesdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 90) {
                        wednesdayData.setImageResource(R.drawable.ic_hr_95_bpm);
                        wednesdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 85) {
                        wednesdayData.setImageResource(R.drawable.ic_hr_90_bpm);
                        wednesdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 80) {
                        wednesdayData.setImageResource(R.drawable.ic_hr_85_bpm);
                        wednesdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 75) {
                        wednesdayData.setImageResource(R.drawable.ic_hr_80_bpm);
                        wednesdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 70) {
                        wednesdayData.setImageResource(R.drawable.ic_hr_75_bpm);
                        wednesdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 65) {
                        wednesdayData.setImageResource(R.drawable.ic_hr_70_bpm);
                        wednesdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 60) {
                        wednesdayData.setImageResource(R.drawable.ic_hr_65_bpm);
                        wednesdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 55) {
                        wednesdayData.setImageResource(R.drawable.ic_hr_60_bpm);
                        wednesdayData.setVisibility(View.VISIBLE);
                    } else {
                        wednesdayData.setImageResource(R.drawable.ic_hr_no_bpm);
                        wednesdayData.setVisibility(View.VISIBLE);
                    }
                }

                // Thursday
                if (day.equalsIgnoreCase("Th") && nowPos >= 3) {
                    if (averageHRPerDay >= 99) {
                        thursdayData.setImageResource(R.drawable.ic_hr_100_bpm);
                        thursdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 90) {
                        thursdayData.setImageResource(R.drawable.ic_hr_95_bpm);
                        thursdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 85) {
                        thursdayData.setImageResource(R.drawable.ic_hr_90_bpm);
                        thursdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 80) {
                        thursdayData.setImageResource(R.drawable.ic_hr_85_bpm);
                        thursdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 75) {
                        thursdayData.setImageResource(R.drawable.ic_hr_80_bpm);
                        thursdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 70) {
                        thursdayData.setImageResource(R.drawable.ic_hr_75_bpm);
                        thursdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 65) {
                        thursdayData.setImageResource(R.drawable.ic_hr_70_bpm);
                        thursdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 60) {
                        thursdayData.setImageResource(R.drawable.ic_hr_65_bpm);
                        thursdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 55) {
                        thursdayData.setImageResource(R.drawable.ic_hr_60_bpm);
                        thursdayData.setVisibility(View.VISIBLE);
                    } else {
                        thursdayData.setImageResource(R.drawable.ic_hr_no_bpm);
                        thursdayData.setVisibility(View.VISIBLE);
                    }
                }

                // Friday
                if (day.equalsIgnoreCase("Fr") && nowPos >= 4) {
                    if (averageHRPerDay >= 99) {
                        fridayData.setImageResource(R.drawable.ic_hr_100_bpm);
                        fridayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 90) {
                        fridayData.setImageResource(R.drawable.ic_hr_95_bpm);
                        fridayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 85) {
                        fridayData.setImageResource(R.drawable.ic_hr_90_bpm);
                        fridayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 80) {
                        fridayData.setImageResource(R.drawable.ic_hr_85_bpm);
                        fridayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 75) {
                        fridayData.setImageResource(R.drawable.ic_hr_80_bpm);
                        fridayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 70) {
                        fridayData.setImageResource(R.drawable.ic_hr_75_bpm);
                        fridayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 65) {
                        fridayData.setImageResource(R.drawable.ic_hr_70_bpm);
                        fridayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 60) {
                        fridayData.setImageResource(R.drawable.ic_hr_65_bpm);
                        fridayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 55) {
                        fridayData.setImageResource(R.drawable.ic_hr_60_bpm);
                        fridayData.setVisibility(View.VISIBLE);
                    } else {
                        fridayData.setImageResource(R.drawable.ic_hr_no_bpm);
                        fridayData.setVisibility(View.VISIBLE);
                    }
                }

                // Saturday
                if (day.equalsIgnoreCase("Sa") && nowPos >= 5) {
                    if (averageHRPerDay >= 99) {
                        saturdayData.setImageResource(R.drawable.ic_hr_100_bpm);
                        saturdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 90) {
                        saturdayData.setImageResource(R.drawable.ic_hr_95_bpm);
                        saturdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 85) {
                        saturdayData.setImageResource(R.drawable.ic_hr_90_bpm);
                        saturdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 80) {
                        saturdayData.setImageResource(R.drawable.ic_hr_85_bpm);
                        saturdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 75) {
                        saturdayData.setImageResource(R.drawable.ic_hr_80_bpm);
                        saturdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 70) {
                        saturdayData.setImageResource(R.drawable.ic_hr_75_bpm);
                        saturdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 65) {
                        saturdayData.setImageResource(R.drawable.ic_hr_70_bpm);
                        saturdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 60) {
                        saturdayData.setImageResource(R.drawable.ic_hr_65_bpm);
                        saturdayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 55) {
                        saturdayData.setImageResource(R.drawable.ic_hr_60_bpm);
                        saturdayData.setVisibility(View.VISIBLE);
                    } else {
                        saturdayData.setImageResource(R.drawable.ic_hr_no_bpm);
                        saturdayData.setVisibility(View.VISIBLE);
                    }
                }

                // Sunday
                if (day.equalsIgnoreCase("Su") && nowPos == 6) {
                    if (averageHRPerDay >= 99) {
                        sundayData.setImageResource(R.drawable.ic_hr_100_bpm);
                        sundayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 90) {
                        sundayData.setImageResource(R.drawable.ic_hr_95_bpm);
                        sundayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 85) {
                        sundayData.setImageResource(R.drawable.ic_hr_90_bpm);
                        sundayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 80) {
                        sundayData.setImageResource(R.drawable.ic_hr_85_bpm);
                        sundayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 75) {
                        sundayData.setImageResource(R.drawable.ic_hr_80_bpm);
                        sundayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 70) {
                        sundayData.setImageResource(R.drawable.ic_hr_75_bpm);
                        sundayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 65) {
                        sundayData.setImageResource(R.drawable.ic_hr_70_bpm);
                        sundayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 60) {
                        sundayData.setImageResource(R.drawable.ic_hr_65_bpm);
                        sundayData.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 55) {
                        sundayData.setImageResource(R.drawable.ic_hr_60_bpm);
                        sundayData.setVisibility(View.VISIBLE);
                    } else {
                        sundayData.setImageResource(R.drawable.ic_hr_no_bpm);
                        sundayData.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (mondayData.getVisibility() == View.GONE) {
                mondayData.setImageResource(R.drawable.ic_hr_no_bpm);
                mondayData.setVisibility(View.VISIBLE);
            }

            if (tuesdayData.getVisibility() == View.GONE) {
                tuesdayData.setImageResource(R.drawable.ic_hr_no_bpm);
                tuesdayData.setVisibility(View.VISIBLE);
            }

            if (wednesdayData.getVisibility() == View.GONE) {
                wednesdayData.setImageResource(R.drawable.ic_hr_no_bpm);
                wednesdayData.setVisibility(View.VISIBLE);
            }

            if (thursdayData.getVisibility() == View.GONE) {
                thursdayData.setImageResource(R.drawable.ic_hr_no_bpm);
                thursdayData.setVisibility(View.VISIBLE);
            }

            if (fridayData.getVisibility() == View.GONE) {
                fridayData.setImageResource(R.drawable.ic_hr_no_bpm);
                fridayData.setVisibility(View.VISIBLE);
            }

            if (saturdayData.getVisibility() == View.GONE) {
                saturdayData.setImageResource(R.drawable.ic_hr_no_bpm);
                saturdayData.setVisibility(View.VISIBLE);
            }

            if (sundayData.getVisibility() == View.GONE) {
                sundayData.setImageResource(R.drawable.ic_hr_no_bpm);
                sundayData.setVisibility(View.VISIBLE);
            }

            Collections.sort(sanitisedRates, dateOrderComparator);
            DriefCaseApplication.setPaymentType(((DayHeartBeatData) sanitisedRates.get(sanitisedRates.size() - 1)).getAverageValue());
            heartRateValueText.setText(DriefCaseApplication.getPaymentType());
            heartRateNoDataText.setVisibility(View.GONE);
            heartRateWeekGraph.setVisibility(View.VISIBLE);

            // A date that cannot be reformatted is only logged, and lastReadingDate keeps its previous
            // text.
            try {
                lastReadingDate.setText(DateUtils.reformatDate(((DayHeartBeatData) sanitisedRates.get(sanitisedRates.size() - 1)).getForValue(), "yyyy-MM-dd", "dd MMM yyyy"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                int paymentBpm = Integer.parseInt(DriefCaseApplication.getPaymentType());
                if (paymentBpm < 50) {
                    heartRateStatusCard.setCardBackgroundColor(context.getColor(R.color.orange));
                    heartRateStatusText.setText(context.getString(R.string.low));
                } else if (paymentBpm <= 90) {
                    heartRateStatusText.setText(context.getString(R.string.normal));
                    heartRateStatusCard.setCardBackgroundColor(context.getColor(R.color.theme_green));
                } else {
                    heartRateStatusText.setText(context.getString(R.string.high));
                    heartRateStatusCard.setCardBackgroundColor(context.getColor(R.color.red));
                }
            } catch (Exception e) {
                heartRateStatusCard.setVisibility(View.GONE);
            }
        }

        stepCounterLayout.setVisibility(View.GONE);
        heartRateLayout.setVisibility(View.GONE);
        nonMonitoryServiceList.setVisibility(View.VISIBLE);

        if (DriefCaseApplication.getNonMonetoryServicesRanking() != null) {
            if (DriefCaseApplication.getNonMonetoryServicesRanking().length() > 0) {
                if (serviceListAdapter == null) {
                    setupRecyclerView();
                }
            } else {
                showNoHeartRateData();
            }
        } else {
            showNoHeartRateData();
        }
    }

	public void refreshDashboard() {
		shimmerLayout.stopShimmer();
		shimmerLayout.setVisibility(View.GONE);

		memberNameText.setVisibility(View.VISIBLE);

		if (!NetworkUtils.isConnected())
			familyMembers = abhaDatabase.getMembers(DriefCaseApplication.getAppUserId());

		if (!familyMembers.isEmpty()) {
			DriefCaseApplication.setFamilyMemberCount(familyMembers.size());

			if (DriefCaseApplication.getSelectedMemberName().isEmpty()) {
				if (!DriefCaseApplication.getSelectedMemberId().isEmpty()) {
					for (int i = 0; i < familyMembers.size(); i++) {
						if (DriefCaseApplication.getSelectedMemberId().equalsIgnoreCase(((Model_MediaItem) familyMembers.get(i)).getDetailId())) {
							selectedMemberId = ((Model_MediaItem) familyMembers.get(i)).getDetailId();

							memberNameText.setText(((Model_MediaItem) familyMembers.get(i)).getTitle().replaceAll("\\s+", " "));

							DriefCaseApplication.setSelectedMemberName(((Model_MediaItem) familyMembers.get(i)).getTitle());
							DriefCaseApplication.setSelectedMemberId(selectedMemberId);
							break;
						}
					}
				} else {
					memberNameText.setText(((Model_MediaItem) familyMembers.get(0)).getTitle().replaceAll("\\s+", " "));

					DriefCaseApplication.setSelectedMemberName(((Model_MediaItem) familyMembers.get(0)).getTitle());
					selectedMemberId = ((Model_MediaItem) familyMembers.get(0)).getDetailId();
					DriefCaseApplication.setSelectedMemberId(selectedMemberId);
				}
			} else {
				memberNameText.setText(DriefCaseApplication.getSelectedMemberName().replaceAll("\\s+", " "));
				selectedMemberId = DriefCaseApplication.getSelectedMemberId();
			}

			for (int i = 0; i < familyMembers.size(); i++) {
				if (((Model_MediaItem) familyMembers.get(i)).getBirthDate() != null && !((Model_MediaItem) familyMembers.get(i)).getBirthDate().trim().isEmpty() && selectedMemberId.equals(((Model_MediaItem) familyMembers.get(i)).getDetailId())) {
					int iCurrYear = Calendar.getInstance().get(Calendar.YEAR);

					AppUtils.logMessage("DashBoardFragment", "iCurrYear = " + iCurrYear);

					// The year is the third "/"-separated part of the birth date
					String[] sDate = Pattern.compile("/").split(((Model_MediaItem) familyMembers.get(i)).getBirthDate());
					int iBirthYear = Integer.parseInt(sDate[2]);

					AppUtils.logMessage("DashBoardFragment", "iBirthYear = " + iBirthYear);
					int iAge = iCurrYear - iBirthYear;

					AppUtils.logMessage("DashBoardFragment", "iCurrYear - iBirthYear = " + iAge);

					if (iAge < DriefCaseApplication.getTokenValidityMinutes() || ((Model_MediaItem) familyMembers.get(i)).isVaccineAvailable().equals("true")) {
						bottomCard.setTag(familyMembers.get(i));
						bottomCard.setVisibility(View.VISIBLE);
					} else {
						bottomCard.setVisibility(View.GONE);
					}
				}
			}
		} else {
			presenter.fetchMemberList();
		}

		abhaAddressText.setVisibility(View.GONE);
		abhaNumberText.setVisibility(View.GONE);

		abhaAddressShimmer.startShimmer();
		abhaAddressShimmer.setVisibility(View.VISIBLE);
		presenter.loadMemberAbhaAddresses();

		presenter.loadAllReels(false, "", "", "");

		String deeplinkUrl;
		if (getArguments() != null) {
			if (getArguments().getBoolean("linkAbhaAddress")) {
				getArguments().remove("linkAbhaAddress");

				Fragment fragment = new LinkAbhaFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("linkAbhaAddress", true);
				bundle.putString("selectedAbhaAddress", getArguments().getString("selectedAbhaAddress"));
				bundle.putString("memberId", getArguments().getString("memberId"));
				fragment.setArguments(bundle);
				AppNavigationActivity.getInstance().replaceFragment(fragment);
			}

			deeplinkUrl = getArguments().getString("deeplinkUrl");
			if (deeplinkUrl != null && !deeplinkUrl.isEmpty()) {
				if (deeplinkUrl.contains("add-family-member")) {
					Intent intent = new Intent(context, AddEditMember.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id", 2);
					startActivity(intent);
				} else if (deeplinkUrl.contains("BlogHome") || deeplinkUrl.contains("view-blogs") || deeplinkUrl.contains("view-blog-item")) {
					if (deeplinkUrl.endsWith("view-blogs")) {
						startActivity(new Intent(context, HealthyBytesActivity.class));
					} else {
						String articleLink = null;
						if (deeplinkUrl.contains("link=")) {
							articleLink = deeplinkUrl.substring(deeplinkUrl.indexOf("link=") + 5);
							articleLink = DriefCaseApplication.getBlogUrl() + "" + articleLink;
						}

						AppUtils.logMessage("AppNavigationActivity", "Blogs URL: " + articleLink);
						if (articleLink != null) {
							Bundle bundle = new Bundle();
							bundle.putString("BlogUrl", articleLink);
							bundle.putBoolean("isCalledFromDeeplink", true);

							Fragment fragment = new BlogDetailFragment();
							fragment.setArguments(bundle);
							AppNavigationActivity.getInstance().replaceFragment(fragment);
						}
					}
				} else if (deeplinkUrl.contains("view-docs")) {
					getArguments().remove("deeplinkUrl");

					if (familyMembers.size() > 1) {
						aboutSheet = new BottomSheetDialog(context);
						aboutSheet.setContentView(apps.driefcase.com.R.layout.show_member_list);

						RecyclerView recyclerView = aboutSheet.findViewById(apps.driefcase.com.R.id.rv_abha_address_list);

						MemberListAdapter adapter = new MemberListAdapter(context, familyMembers, this);
						recyclerView.setLayoutManager(new LinearLayoutManager(context));
						recyclerView.setAdapter(adapter);

						aboutSheet.show();
						aboutSheet.setCancelable(false);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("UserId", DriefCaseApplication.getAppUserId());
						bundle.putString("UserName", DriefCaseApplication.getFirstName() + " " + DriefCaseApplication.getLastName());
						bundle.putBoolean("isEasyAccess", false);

						Fragment fragment = new DocumentListFragment();
						fragment.setArguments(bundle);
						AppNavigationActivity.getInstance().replaceFragment(fragment);
					}
				} else if (deeplinkUrl.contains("ShareWithMe.aspx")) {
					AppNavigationActivity.getInstance().replaceFragment(new SharedWithMeFragment());
				} else if (deeplinkUrl.contains("upload-doc-completed")) {
					Fragment fragment = new UploadDocumentFragment();
					Bundle bundle = new Bundle();
					bundle.putBoolean("isCalledFromUploadDocService", true);
					fragment.setArguments(bundle);
					getArguments().clear();
					AppNavigationActivity.getInstance().replaceFragment(fragment);
				} else if (deeplinkUrl.contains("upload")) {
					AppNavigationActivity.getInstance().openUploadOptions();
				} else if (deeplinkUrl.contains("createAbha")) {
					AppNavigationActivity.getInstance().replaceFragment(new LinkAbhaFragment());
				} else if (deeplinkUrl.contains("appUpdate")) {
					Fragment fragment = new DashboardFragment();
					Bundle bundle = new Bundle();
					bundle.putBoolean("appUpdateRequest", true);
					fragment.setArguments(bundle);
					AppNavigationActivity.getInstance().replaceFragment(fragment);
				} else if (deeplinkUrl.contains("complete-profile")) {
					Intent intent = new Intent(context, Create_Edit_Profile_Wizard_One.class);
					intent.putExtra("id", 2);
					intent.putExtra("isCalledFromNavigationActivity", true);
					startActivity(intent);
				} else if (deeplinkUrl.contains("uhi-feedback")) {
					deeplinkUrl = deeplinkUrl.substring(deeplinkUrl.indexOf("uhi-feedback?link=") + 18);

					Fragment fragment = new WebViewFragment();
					Bundle bundle = new Bundle();
					bundle.putString("webViewUrl", deeplinkUrl);
					bundle.putBoolean("enableJavaScript", true);
					bundle.putString("webPageTitle", "Feedback");
					fragment.setArguments(bundle);

					AppNavigationActivity.getInstance().replaceFragment(fragment);
				} else if (deeplinkUrl.contains("consult-doctors")) {
					startActivity(new Intent(context, BookConsultationActivity.class));
				} else if (deeplinkUrl.contains("change-language")) {
					AppNavigationActivity.getInstance().showChangeLanguageDialog();
				} else if (getArguments().containsKey("appUpdateRequest") && appUpdateHandled) {
					initConsentClient();
					appUpdateHandled = false;
				} else if (deeplinkUrl.contains("book-pristyn")) {
                    GetServiceUrlRequest request = new GetServiceUrlRequest();
                    request.setShortcode("Pristyn");

                    AppUtils.logMessage("DashboardFragment", "Get service url request: " + new Gson().toJson(request));

                    new AuthTokenManager(context, (token, statusCode, message) ->
                            fetchServiceUrl(request, "Surgery", token, statusCode, message)).refreshToken();
                } else if (deeplinkUrl.contains("carepay")) {
					carePayRequested = true;
				} else if (deeplinkUrl.contains("call-for-blood")) {
					startActivity(new Intent(context, CallForBlood.class));
				} else if (deeplinkUrl.contains("view-abha-card-add-to-google-wallet")) {
					DriefCaseApplication.setShowAbhaCard(true);
					DriefCaseApplication.setAddToGoogleWallet(true);
				} else if (deeplinkUrl.contains("view-abha-card")) {
					DriefCaseApplication.setShowAbhaCard(true);
				} else if (deeplinkUrl.contains("delete-account")) {
                    AppNavigationActivity.getInstance().replaceFragment(new DeleteAccountFragment());
                } else if (deeplinkUrl.contains("play-reels-monetary") || deeplinkUrl.contains("play-reels-non-monetary")) {
					boolean isReelsAvailable = DriefCaseApplication.getReelsToken() != null && !DriefCaseApplication.getReelsToken().isEmpty();

					if (deeplinkUrl.contains("play-reels-monetary")) {
						if (deeplinkUrl.endsWith("play-reels-monetary")) {
							if (isReelsAvailable) {
								startActivity(new Intent(context, ReelsVideoPlayback.class));
							} else {
								presenter.loadAllReels(true, "monitory", "", "");
							}
						} else {
							Uri uri = Uri.parse(deeplinkUrl);
							String shortcode = uri.getQueryParameter("shortcode");
							String reelId = uri.getQueryParameter("reelid");

							if (shortcode == null) {
								shortcode = "";
							}
							if (reelId == null) {
								reelId = "";
							}

							if (isReelsAvailable) {
								Intent intent = new Intent(context, ReelsVideoPlayback.class);
								intent.putExtra("isDirectReelDeeplink", true);
								intent.putExtra("shortCode", shortcode);
								intent.putExtra("reelId", reelId);
								startActivity(intent);
							} else {
								presenter.loadAllReels(true, "monitory", shortcode, reelId);
							}
						}
					} else {
						if (deeplinkUrl.endsWith("play-reels-non-monetary")) {
							if (isReelsAvailable) {
								startActivity(new Intent(context, NonMonitoryReelsVideoPlayback.class));
							} else {
								presenter.loadAllReels(true, "non-monitory", "", "");
							}
						} else {
							Uri uri = Uri.parse(deeplinkUrl);
							String shortcode = uri.getQueryParameter("shortcode");
							String reelId = uri.getQueryParameter("reelid");

							if (shortcode == null) {
								shortcode = "";
							}
							if (reelId == null) {
								reelId = "";
							}

							if (isReelsAvailable) {
								Intent intent = new Intent(context, NonMonitoryReelsVideoPlayback.class);
								intent.putExtra("isDirectReelDeeplink", true);
								intent.putExtra("shortCode", shortcode);
								intent.putExtra("reelId", reelId);
								startActivity(intent);
							} else {
								presenter.loadAllReels(true, "non-monitory", shortcode, reelId);
							}
						}
					}
				} else if (deeplinkUrl.contains("launch-generic-service")) {
					String serviceName = "";
					if (deeplinkUrl.endsWith("Healthloan")) {
						checkAndNavigate("Healthloan");
					} else if (deeplinkUrl.endsWith("Medicine")) {
						checkAndNavigate("Medicine");
					} else if (deeplinkUrl.endsWith("Labs")) {
						checkAndNavigate("Labs");
					} else {
						if (deeplinkUrl.contains("id=")) {
							serviceName = deeplinkUrl.substring(deeplinkUrl.indexOf("id=") + 3);
						}
						if (serviceName.equalsIgnoreCase("UHI")) {
							startActivity(new Intent(context, BookConsultationActivity.class));
						} else {
							checkAndNavigate(serviceName);
						}
					}
				} else if (deeplinkUrl.contains("launch-service")) {
					String serviceId = "";

					if (deeplinkUrl.contains("id=") && !deeplinkUrl.contains("title")) {
						serviceId = deeplinkUrl.substring(deeplinkUrl.indexOf("id=") + 3);
					} else {
						try {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
								Map parameters = getQueryParameters(new URL(deeplinkUrl));
								serviceId = (String) parameters.get("id");
								deeplinkTitle = (String) parameters.get("title");
							} else {
								Uri uri = Uri.parse(deeplinkUrl);
								serviceId = uri.getQueryParameter("id");
								deeplinkTitle = uri.getQueryParameter("title");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					String finalServiceId = serviceId != null ? serviceId : "";
					GetServiceUrlRequest request = new GetServiceUrlRequest();
					request.setShortcode(finalServiceId);

					AppUtils.logMessage("DashboardFragment", "Get service url request: " + new Gson().toJson(request));

					new AuthTokenManager(context, (token, statusCode, message) ->
							fetchServiceUrl(request, token, statusCode, message)).refreshToken();
				} else if (deeplinkUrl.contains("measure-heart-rate")) {
					openHeartRateMonitor();
				} else if (deeplinkUrl.contains("hr-view-insights")) {
					startActivity(new Intent(context, HeartRateInsights.class));
				} else if (deeplinkUrl.contains("view-stepcount") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					List<String> permissions = new ArrayList<>();

					for (String permission : activityPermissions) {
						if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
							permissions.add(permission);
					}

					if (!permissions.isEmpty()) {
						ActivityCompat.requestPermissions(
								(Activity) context, permissions.toArray(new String[permissions.size()]), 203);
					} else {
						context.startActivity(new Intent(context, StepRecordingActivity.class));
					}
				} else if (deeplinkUrl.contains("logout-user")) {
					ToastHelper.getInstance().showMessage((Activity) context,
							"Due to some technical issue, you are logged out. Please login again.");
					AppNavigationActivity.getInstance().logoutUser();
				} else if (deeplinkUrl.contains("launch-bloodbank")) {
					context.startActivity(new Intent(context, BloodStockAvailabilityActivity.class));
				} else if (deeplinkUrl.contains("gw-book-appointment")) {
					DriefCaseApplication.setAppointmentId(deeplinkUrl.substring(deeplinkUrl.indexOf("appointment?id=") + 15));
					DriefCaseApplication.setOpenAppointmentBooking(true);
				} else if (deeplinkUrl.contains("launch-pmjay")) {
					context.startActivity(new Intent(context, PMJAYSearchHospitalsActivity.class));
				} else if (!deeplinkUrl.contains("scan-qr")) {
					Fragment fragment = new WebViewFragment();
					Bundle bundle = new Bundle();
					bundle.putString("webViewUrl", deeplinkUrl);
					bundle.putBoolean("enableJavaScript", false);
					fragment.setArguments(bundle);

					AppNavigationActivity.getInstance().replaceFragment(fragment);
				}
				getArguments().remove("deeplinkUrl");
			}

			if (getArguments().containsKey("appUpdateRequest") && appUpdateHandled) {
				initConsentClient();
				appUpdateHandled = false;
			}

			presenter.loadHeartRateWeek();

			if (DriefCaseApplication.shouldRefreshProfile()) {
				presenter.loadAbhaAddresses(true, true);
			}
		}

		trackUserProfile();
	}

	public void showAddMemberOptions() {
		analytics.logEvent("add_family_member_clicked", new Bundle());
		clevertapClient.pushEvent("Add Family Member Clicked");

		final BottomSheetDialog alertDialog = new BottomSheetDialog(context);
		alertDialog.setContentView(apps.driefcase.com.R.layout.add_member_option);
		AppConstants.applyFontRecursively((ViewGroup) alertDialog.findViewById(apps.driefcase.com.R.id.parent));
		alertDialog.show();

		LinearLayout addUsingAbha = alertDialog.findViewById(apps.driefcase.com.R.id.addUsingAbha);
		LinearLayout addUsingBasicDetails = alertDialog.findViewById(apps.driefcase.com.R.id.addUsingBasicDetails);
		LinearLayout addUsingAadhaarDetails = alertDialog.findViewById(apps.driefcase.com.R.id.addUsingAadhaarDetails);

		addUsingAbha.setOnClickListener(v -> onAddMemberAbhaClicked(alertDialog, v));
		addUsingBasicDetails.setOnClickListener(v -> onAddMemberBasicClicked(alertDialog, v));
		addUsingAadhaarDetails.setOnClickListener(v -> onAddMemberAadhaarClicked(alertDialog, v));
	}

	@Override
	public void onAbhaAddressListLoaded(String jsonResponse, boolean isAddressFound) {
		abhaAddressShimmer.stopShimmer();
		abhaAddressShimmer.setVisibility(View.GONE);

		if (abhaAddressDetails == null)
			abhaAddressDetails = new ArrayList<>();
		else
			abhaAddressDetails.clear();

		hasAbhaAddresses = false;

		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);

			if (jsonObject.has("error")) {
				if (jsonObject.getString("error").equalsIgnoreCase("null")) {
					if (jsonObject.has("abhaAddressList")) {
						if (!jsonObject.getString("abhaAddressList").equalsIgnoreCase("null")) {
							JSONArray jsonArray = jsonObject.getJSONArray("abhaAddressList");
							if (jsonArray.length() > 0) {
								isAbhaLinked = false;

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jo_inside = jsonArray.getJSONObject(i);
									AbhaAddressDetails abhaAddressDetails = new AbhaAddressDetails();
									abhaAddressDetails.setAbhaAddress(jo_inside.getString("abhaAddress"));
									abhaAddressDetails.setHealthIDNumber(jo_inside.getString("healthIDNumber"));
									abhaAddressDetails.setUserId(DriefCaseApplication.getSelectedMemberId());

									this.abhaAddressDetails.add(abhaAddressDetails);
								}

								DriefCaseApplication.setAbhaAddressList(this.abhaAddressDetails);
								loadHealthIdList(this.abhaAddressDetails);
								this.abhaAddressDetails.clear();

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject addressJson = jsonArray.getJSONObject(i);
									processJsonResponse(addressJson, jsonArray.length());
								}

								scanQrButton.setOnClickListener(this::onScanQrClicked);
							} else {
								showAbhaAddressState();
							}
						} else {
							showAbhaAddressState();
						}
					}
				} else {
					ToastHelper.getInstance().showMessage((Activity) context, jsonObject.getString("error"));
				}
			}

			ProgressLoader.getInstance().hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void showAbhaAddressPicker(ArrayList abhaAddressList) {
        try {
            if (abhaAddressList.size() == 1) {
                onAbhaNumberChecked((String) abhaAddressList.get(0));

            } else {
                bottomSheetDialog = new BottomSheetDialog(context);
                bottomSheetDialog.setContentView(R.layout.show_abha_address_list);
                TextView selectAbhaTitle = bottomSheetDialog.findViewById(R.id.abhaListMainTitle);
                selectAbhaTitle.setText(getString(R.string.select_abha_address_for_kyc));
                RecyclerView rvAbhaList = bottomSheetDialog.findViewById(R.id.rv_abha_address_list);
                AbhaAddressAdapter adapter = new AbhaAddressAdapter(context, abhaAddressList, this);
                rvAbhaList.setLayoutManager(new LinearLayoutManager(context));
                rvAbhaList.setAdapter(adapter);
                bottomSheetDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * showPartnerBanner shows the image of the matching service detail
     * Details: falls back when no service detail matches or the image cannot be loaded
     */
    @Override
    public void showPartnerBanner(String shortcode, String serviceDetailsId) {
        if (!shortcode.isEmpty() && !shortcode.equalsIgnoreCase("null")) {
            ArrayList servicesDetailsList = DriefCaseApplication.getSelectedItems();
            try {
                for (int i = 0; i < servicesDetailsList.size(); i++) {
                    if (shortcode.equalsIgnoreCase(((GetAllServicesDetailsModel) servicesDetailsList.get(i)).getShortcode())
                        && serviceDetailsId.equalsIgnoreCase(((GetAllServicesDetailsModel) servicesDetailsList.get(i)).getServicedetailsid())) {
                        Glide.with(context)
                            .load(((GetAllServicesDetailsModel) servicesDetailsList.get(i)).getMediumimageurl())
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    showFallbackServices();
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .into(recentVisitedServiceImage);
                        partnerPlaceholderLayout.setVisibility(View.GONE);
                        heartRateWeekShimmer.stopShimmer();
                        heartRateWeekShimmer.setVisibility(View.GONE);
                        recentVisitedServiceLayout.setVisibility(View.VISIBLE);
                        final int position = i;
                        recentVisitedServiceImage.setOnClickListener(v -> onRecentPartnerClick(servicesDetailsList, position, v));
                        return;
                    }
                }
                showFallbackServices();
            } catch (Exception e) {
                e.printStackTrace();
                showFallbackServices();
            }
            return;
        }
        showFallbackServices();
    }

    /**
     * The ABHA profile answer for a token the dashboard obtained: the ABHA card screen opens with
     * that token and address.
     */
    private static class AbhaProfileCallback implements Callback<String> {
        private final DashboardFragment dashboard;
        private final String abhaAddress;
        private final String xToken;

        AbhaProfileCallback(DashboardFragment dashboard, String abhaAddress, String xToken) {
            this.dashboard = dashboard;
            this.abhaAddress = abhaAddress;
            this.xToken = xToken;
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            AppUtils.logMessage("DashboardFragment", "ABHA profile response: " + response.body());
            if (!response.isSuccessful() || response.body() == null || !dashboard.isAdded()) {
                return;
            }
            Fragment fragment = new AbhaDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isViewAbhaCardFromAppShortcuts", true);
            bundle.putString("xToken", xToken);
            bundle.putString("abhaAddress", abhaAddress);
            fragment.setArguments(bundle);
            AppNavigationActivity.getInstance().replaceFragment(fragment);
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            AppUtils.logMessage("DashboardFragment", "ABHA profile failed: " + t.getMessage());
        }
    }

    /**
     * No health records to list: the heart-rate card shows its no-data text.
     */
    private void showNoHeartRateData() {
        heartRateWithData.setVisibility(View.GONE);
        heartRateNoDataText.setVisibility(View.VISIBLE);
    }

    /**
     * No recently used partner to show: the partner card gives way to its placeholder.
     */
    private void showFallbackServices() {
        heartRateWeekShimmer.stopShimmer();
        heartRateWeekShimmer.setVisibility(View.GONE);
        recentVisitedServiceLayout.setVisibility(View.GONE);
        partnerPlaceholderLayout.setVisibility(View.VISIBLE);
    }

    // Splits the query of the URL into decoded key/value pairs, in order
    public Map getQueryParameters(URL url) {
        Map queryParameters = new LinkedHashMap<>();
        try {
            for (String pair : url.getQuery().split("&")) {
                int indexOf = pair.indexOf("=");
                String key = pair.substring(0, indexOf);
                Charset charset = StandardCharsets.UTF_8;
                queryParameters.put(URLDecoder.decode(key, charset), URLDecoder.decode(pair.substring(indexOf + 1), charset));
            }
            return queryParameters;
        } catch (Exception e) {
            e.printStackTrace();
            return queryParameters;
        }
    }

    /*
     * onServiceSelected opens the selected service
     * Details: a service with one detail opens its in-app page, a service with more details shows the partner list
     */
    @Override
    public void onServiceSelected(String shortcode) {
        try {
            ArrayList servicesList = DriefCaseApplication.getSelectedDocuments();
            ArrayList servicesDetailsList = DriefCaseApplication.getSelectedItems();
            String serviceId = "";
            int totalServiceDetails = 0;
            try {
                for (int i = 0; i < servicesList.size(); i++) {
                    if (shortcode.equalsIgnoreCase(((GetAllServicesModel) servicesList.get(i)).getShortcode())) {
                        serviceId = ((GetAllServicesModel) servicesList.get(i)).getServiceid();
                        totalServiceDetails = ((GetAllServicesModel) servicesList.get(i)).getTotalServiceDetails();
                        break;
                    }
                }
                if (!serviceId.isEmpty() && totalServiceDetails == 1) {
                    for (int i = 0; i < servicesDetailsList.size(); i++) {
                        if (serviceId.equalsIgnoreCase(((GetAllServicesDetailsModel) servicesDetailsList.get(i)).getServiceid())) {
                            String inAppUrl = ((GetAllServicesDetailsModel) servicesDetailsList.get(i)).getInappurl();
                            if (!inAppUrl.isEmpty() && !inAppUrl.equalsIgnoreCase("null")) {
                                if (inAppUrl.contains("userid")) {
                                    inAppUrl = inAppUrl + DriefCaseApplication.getAppUserId();
                                }
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("enableJavaScript", true);
                                bundle.putString("webViewUrl", inAppUrl);
                                bundle.putBoolean("isServices", true);
                                bundle.putString("webPageTitle", shortcode);
                                openAfterPermissions(bundle, inAppUrl.contains("Amazon"));
                            }
                            return;
                        }
                    }
                    return;
                }
                if (totalServiceDetails > 1) {
                    ArrayList partnerTitles = new ArrayList<>();
                    ArrayList partnerUrls = new ArrayList<>();
                    for (int i = 0; i < servicesDetailsList.size(); i++) {
                        if (serviceId.equalsIgnoreCase(((GetAllServicesDetailsModel) servicesDetailsList.get(i)).getServiceid())) {
                            String inAppUrl = ((GetAllServicesDetailsModel) servicesDetailsList.get(i)).getInappurl();
                            partnerTitles.add(((GetAllServicesDetailsModel) servicesDetailsList.get(i)).getServicedetailtitle());
                            partnerUrls.add(inAppUrl);
                        }
                    }
                    bottomSheetDialog = new BottomSheetDialog(context);
                    bottomSheetDialog.setContentView(R.layout.show_partners_list);
                    RecyclerView rvPartnersList = bottomSheetDialog.findViewById(R.id.rv_partners_list);
                    PartnersListAdapter adapter = new PartnersListAdapter(context, partnerTitles, partnerUrls, this);
                    rvPartnersList.setLayoutManager(new LinearLayoutManager(context));
                    rvPartnersList.setAdapter(adapter);
                    bottomSheetDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // No session to load the dashboard with: the user signs in again.
    @Override
    public void navigateToLogin() {
        Intent intent = new Intent(context, Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // Opens the heart rate monitor, asking for the needed permissions first
    public void openHeartRateMonitor() {
        String[] permissions = AppNavigationActivity.heartRatePermissions;
        if (ContextCompat.checkSelfPermission(context, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, permissions, 2004);
            return;
        }
        context.startActivity(new Intent(context, HeartRateMonitor.class));
    }

    /*
     * showServices shows all the services
     * Input: ArrayList, ArrayList, boolean
     * Output: Void
     * Details: showServices shows services, offers, banners
     */
    @Override
    public void showServices(ArrayList servicesList, ArrayList servicesDetailsList, boolean isOffline) {
        if (DriefCaseApplication.isFeatureEnabled()) {
            DriefCaseApplication.setFeatureEnabled(false);
            if (AppConstants.getAppLanguage().equalsIgnoreCase("English")) {
                showSnackbar(DriefCaseApplication.getNormalModeEnglishNote());
            } else {
                showSnackbar(DriefCaseApplication.getNormalModeHindiNote());
            }
        }
        loadingShimmer.stopShimmer();
        loadingShimmer.setVisibility(View.GONE);
        abhaCardLayout.setVisibility(View.VISIBLE);
        if (!servicesList.isEmpty()) {
            RequestBuilder<Drawable> firstCardImageRequest = Glide.with(context)
                .load(((GetAllServicesModel) servicesList.get(0)).getSmallimageurl())
                .apply(new RequestOptions().centerCrop());
            firstCardImageRequest.diskCacheStrategy(DiskCacheStrategy.DATA).into(firstServiceCardImage);

            RequestBuilder<Drawable> secondCardImageRequest = Glide.with(context)
                .load(((GetAllServicesModel) servicesList.get(1)).getSmallimageurl())
                .apply(new RequestOptions().centerCrop());
            secondCardImageRequest.diskCacheStrategy(DiskCacheStrategy.DATA).into(secondServiceCardImage);

            RequestBuilder<Drawable> thirdCardImageRequest = Glide.with(context)
                .load(((GetAllServicesModel) servicesList.get(2)).getSmallimageurl())
                .apply(new RequestOptions().centerCrop());
            thirdCardImageRequest.diskCacheStrategy(DiskCacheStrategy.DATA).into(thirdServiceCardImage);

            firstServiceName.setText(((GetAllServicesModel) servicesList.get(0)).getServicetitle().replaceAll("\\n", "\n"));

            secondServiceName.setText(((GetAllServicesModel) servicesList.get(1)).getServicetitle().replaceAll("\\n", "\n"));

            thirdServiceName.setText(((GetAllServicesModel) servicesList.get(2)).getServicetitle().replaceAll("\\n", "\n"));


            if (!((GetAllServicesModel) servicesList.get(0)).getServiceoffertext().isEmpty() &&
                !((GetAllServicesModel) servicesList.get(0)).getServiceoffertext().equalsIgnoreCase("null")) {
                firstDiscountText.setText(((GetAllServicesModel) servicesList.get(0)).getServiceoffertext());
                firstDiscountLayout.setVisibility(View.VISIBLE);
            }

            if (!((GetAllServicesModel) servicesList.get(1)).getServiceoffertext().isEmpty() &&
                !((GetAllServicesModel) servicesList.get(1)).getServiceoffertext().equalsIgnoreCase("null")) {
                secondDiscountText.setText(((GetAllServicesModel) servicesList.get(1)).getServiceoffertext());
                secondDiscountLayout.setVisibility(View.VISIBLE);
            }
            if (!((GetAllServicesModel) servicesList.get(2)).getServiceoffertext().isEmpty() &&
                !((GetAllServicesModel) servicesList.get(2)).getServiceoffertext().equalsIgnoreCase("null")) {
                thirdDiscountText.setText(((GetAllServicesModel) servicesList.get(2)).getServiceoffertext());
                thirdDiscountLayout.setVisibility(View.VISIBLE);
            }

            if (servicesList.size() >= 4) {
                fourthServiceName.setText(((GetAllServicesModel) servicesList.get(3)).getServicetitle().replaceAll("\\n", "\n"));
                if (!((GetAllServicesModel) servicesList.get(3)).getServiceoffertext().isEmpty() &&
                    !((GetAllServicesModel) servicesList.get(3)).getServiceoffertext().equalsIgnoreCase("null")) {
                    fourthDiscountText.setText(((GetAllServicesModel) servicesList.get(3)).getServiceoffertext());
                    fourthDiscountLayout.setVisibility(View.VISIBLE);
                }
                secondRowServices.setVisibility(View.VISIBLE);

                RequestBuilder<Drawable> fourthCardImageRequest = Glide.with(context)
                    .load(((GetAllServicesModel) servicesList.get(3)).getSmallimageurl())
                    .apply(new RequestOptions().centerCrop());
                fourthCardImageRequest.diskCacheStrategy(DiskCacheStrategy.DATA).into(fourthServiceCardImage);

                if (servicesList.size() >= 5) {
                    fifthServiceName.setText(((GetAllServicesModel) servicesList.get(4)).getServicetitle().replaceAll("\\n", "\n"));

                    if (!((GetAllServicesModel) servicesList.get(4)).getServiceoffertext().isEmpty() &&
                        !((GetAllServicesModel) servicesList.get(4)).getServiceoffertext().equalsIgnoreCase("null")) {
                        fifthDiscountText.setText(((GetAllServicesModel) servicesList.get(4)).getServiceoffertext());
                        fifthDiscountLayout.setVisibility(View.VISIBLE);
                    }

                    RequestBuilder<Drawable> fifthCardImageRequest = Glide.with(context)
                        .load(((GetAllServicesModel) servicesList.get(4)).getSmallimageurl())
                        .apply(new RequestOptions().centerCrop());
                    fifthCardImageRequest.diskCacheStrategy(DiskCacheStrategy.DATA).into(fifthServiceCardImage);
                }

                // Unused slots are hidden by exact size. At 4, fifthServiceCard and sixthServiceCard are hidden. At
                // 5, only sixthServiceCard is hidden.
                if (servicesList.size() == 4) {
                    fifthServiceCard.setVisibility(View.GONE);
                    sixthServiceCard.setVisibility(View.GONE);
                } else if (servicesList.size() == 5) {
                    sixthServiceCard.setVisibility(View.GONE);
                }

                if (servicesList.size() >= 6) {
                    RequestBuilder<Drawable> sixthCardImageRequest = Glide.with(context)
                        .load(((GetAllServicesModel) servicesList.get(5)).getSmallimageurl())
                        .apply(new RequestOptions().centerCrop());
                    sixthCardImageRequest.diskCacheStrategy(DiskCacheStrategy.DATA).into(sixthServiceCardImage);

                    if (!((GetAllServicesModel) servicesList.get(5)).getServiceoffertext().isEmpty() &&
                        !((GetAllServicesModel) servicesList.get(5)).getServiceoffertext().equalsIgnoreCase("null")) {
                        sixthDiscountText.setText(((GetAllServicesModel) servicesList.get(5)).getServiceoffertext());
                        sixthDiscountLayout.setVisibility(View.VISIBLE);
                    }

                    sixthServiceName.setText(((GetAllServicesModel) servicesList.get(5)).getServicetitle().replaceAll("\\n", "\n"));
                }

                if (servicesList.size() > 6) {
                    thirdRowServices.setVisibility(View.VISIBLE);

                    if (servicesList.size() >= 7) {
                        RequestBuilder<Drawable> seventhCardImageRequest = Glide.with(context)
                            .load(((GetAllServicesModel) servicesList.get(6)).getSmallimageurl())
                            .apply(new RequestOptions().centerCrop());
                        seventhCardImageRequest.diskCacheStrategy(DiskCacheStrategy.DATA).into(seventhServiceCardImage);

                        if (!((GetAllServicesModel) servicesList.get(6)).getServiceoffertext().isEmpty() &&
                            !((GetAllServicesModel) servicesList.get(6)).getServiceoffertext().equalsIgnoreCase("null")) {
                            seventhDiscountText.setText(((GetAllServicesModel) servicesList.get(6)).getServiceoffertext());
                            seventhDiscountLayout.setVisibility(View.VISIBLE);
                        }

                        // At exactly 7 services, eighthServiceCard and ninthServiceCard are hidden. At exactly 8,
                        // only ninthServiceCard is hidden, as below.
                        if (servicesList.size() == 7) {
                            eighthServiceCard.setVisibility(View.GONE);
                            ninthServiceCard.setVisibility(View.GONE);
                        }
                        seventhServiceName.setText(((GetAllServicesModel) servicesList.get(6)).getServicetitle().replaceAll("\\n", "\n"));
                    }

                    if (servicesList.size() >= 8) {
                        RequestBuilder<Drawable> eighthCardImageRequest = Glide.with(context)
                            .load(((GetAllServicesModel) servicesList.get(7)).getSmallimageurl())
                            .apply(new RequestOptions().centerCrop());
                        eighthCardImageRequest.diskCacheStrategy(DiskCacheStrategy.DATA).into(eighthServiceCardImage);

                        if (!((GetAllServicesModel) servicesList.get(7)).getServiceoffertext().isEmpty() &&
                            !((GetAllServicesModel) servicesList.get(7)).getServiceoffertext().equalsIgnoreCase("null")) {
                            eighthDiscountText.setText(((GetAllServicesModel) servicesList.get(7)).getServiceoffertext());
                            eighthDiscountLayout.setVisibility(View.VISIBLE);
                        }

                        if (servicesList.size() == 8) {
                            ninthServiceCard.setVisibility(View.GONE);
                        }
                        eighthServiceName.setText(((GetAllServicesModel) servicesList.get(7)).getServicetitle().replaceAll("\\n", "\n"));
                    }

                    if (servicesList.size() == 9) {
                        RequestBuilder<Drawable> ninthCardImageRequest = Glide.with(context)
                            .load(((GetAllServicesModel) servicesList.get(8)).getSmallimageurl())
                            .apply(new RequestOptions().centerCrop());
                        ninthCardImageRequest.diskCacheStrategy(DiskCacheStrategy.DATA).into(ninthServiceCardImage);
                        if (!((GetAllServicesModel) servicesList.get(8)).getServiceoffertext().isEmpty() &&
                            !((GetAllServicesModel) servicesList.get(8)).getServiceoffertext().equalsIgnoreCase("null")) {
                            ninthDiscountText.setText(((GetAllServicesModel) servicesList.get(8)).getServiceoffertext());
                            ninthDiscountLayout.setVisibility(View.VISIBLE);
                        }
                        ninthServiceName.setText(((GetAllServicesModel) servicesList.get(8)).getServicetitle().replaceAll("\\n", "\n"));
                    }

                    ArrayList paginationList = new ArrayList<>();
                    for (int i = 8; i < servicesList.size(); i++) {
                        GetAllServicesModel getAllServicesModel = new GetAllServicesModel();
                        getAllServicesModel.setInAppURL(((GetAllServicesModel) servicesList.get(i)).getInAppURL());
                        getAllServicesModel.setServicesubtitle1(((GetAllServicesModel) servicesList.get(i)).getServicesubtitle1());
                        getAllServicesModel.setServicesubtitle2(((GetAllServicesModel) servicesList.get(i)).getServicesubtitle2());
                        getAllServicesModel.setMediumimageurl(((GetAllServicesModel) servicesList.get(i)).getMediumimageurl());
                        getAllServicesModel.setServiceid(((GetAllServicesModel) servicesList.get(i)).getServiceid());
                        getAllServicesModel.setIsdefault(((GetAllServicesModel) servicesList.get(i)).getIsdefault());
                        getAllServicesModel.setBigimageurl(((GetAllServicesModel) servicesList.get(i)).getBigimageurl());
                        getAllServicesModel.setServiceoffertext(((GetAllServicesModel) servicesList.get(i)).getServiceoffertext());
                        getAllServicesModel.setSmallimageurl(((GetAllServicesModel) servicesList.get(i)).getSmallimageurl());
                        getAllServicesModel.setServicetitle(((GetAllServicesModel) servicesList.get(i)).getServicetitle().replaceAll("\\n", "\n"));
                        getAllServicesModel.setSortorder(((GetAllServicesModel) servicesList.get(i)).getSortorder());
                        getAllServicesModel.setTotalServiceDetails(((GetAllServicesModel) servicesList.get(i)).getTotalServiceDetails());
                        paginationList.add(getAllServicesModel);
                    }

                    if (!paginationList.isEmpty()) {
                        if (paginationList.size() > 1) {
                            setupServicesPager(paginationList);
                            ninthServiceCard.setVisibility(View.GONE);
                            abhaCard.setVisibility(View.VISIBLE);
                        } else {

                            if (!((GetAllServicesModel) servicesList.get(8)).getServiceoffertext().isEmpty() &&
                                !((GetAllServicesModel) servicesList.get(8)).getServiceoffertext().equalsIgnoreCase("null")) {
                                ninthDiscountText.setText(((GetAllServicesModel) servicesList.get(8)).getServiceoffertext());
                                ninthDiscountLayout.setVisibility(View.VISIBLE);
                            }
                            abhaCard.setVisibility(View.GONE);
                            ninthServiceName.setText(((GetAllServicesModel) servicesList.get(8)).getServicetitle().replaceAll("\\n", "\n"));
                            RequestBuilder<Drawable> ninthCardImageRequest = Glide.with(context)
                                .load(((GetAllServicesModel) servicesList.get(8)).getSmallimageurl())
                                .apply(new RequestOptions().centerCrop());
                            ninthCardImageRequest.diskCacheStrategy(DiskCacheStrategy.DATA).into(ninthServiceCardImage);
                            ninthServiceCard.setVisibility(View.VISIBLE);
                        }
                    } else {
                        abhaCard.setVisibility(View.GONE);
                        ninthServiceCard.setVisibility(View.GONE);
                    }

                } else {
                    thirdRowServices.setVisibility(View.GONE);
                }
            } else {
                secondRowServices.setVisibility(View.GONE);
                thirdRowServices.setVisibility(View.GONE);
            }

            firstServiceCardLayout.setOnClickListener(v -> onFirstActionClicked(servicesList, servicesDetailsList, v));

            secondServiceCardLayout.setOnClickListener(v -> onSecondActionClicked(servicesList, servicesDetailsList, v));

            thirdServiceCardLayout.setOnClickListener(v -> onThirdActionClicked(servicesList, servicesDetailsList, v));

            fourthServiceCardLayout.setOnClickListener(v -> onFourthActionClicked(servicesList, servicesDetailsList, v));

            fifthServiceCardLayout.setOnClickListener(v -> onFifthActionClicked(servicesList, servicesDetailsList, v));

            sixthServiceCard.setOnClickListener(v -> onSixthActionClicked(servicesList, servicesDetailsList, v));

            seventhServiceCardLayout.setOnClickListener(v -> onSeventhActionClicked(servicesList, servicesDetailsList, v));

            eighthServiceCardLayout.setOnClickListener(v -> onEighthActionClicked(servicesList, servicesDetailsList, v));

            ninthServiceCardLayout.setOnClickListener(v -> onNinthActionClicked(servicesList, servicesDetailsList, v));

            if (!isOffline) {
                loadServiceShortcuts();
            } else {
                actionButton.setVisibility(View.GONE);
                healthCardsShimmer.setVisibility(View.GONE);
            }
        } else {
            abhaCardLayout.setVisibility(View.GONE);
            ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.unable_to_show_all_services));
        }
    }

    @Override
    public void onAbhaAddressesLoaded(@Nullable ArrayList abhaAddressSet) {
        if (abhaAddressSet.isEmpty()) {
            showAbhaAddressState();
            return;
        }

        if (DriefCaseApplication.isRegistered()) {
            if (!abhaAddressSet.isEmpty()) {
                DriefCaseApplication.setRegistered(false);
                // These are index-matched: index i in each list refers to the same account.
                ArrayList<String> abhaAddresses = new ArrayList<>();
                ArrayList<String> hbNumbers = new ArrayList<>();
                ArrayList<String> userIds = new ArrayList<>();
                for (int i = 0; i < abhaAddressSet.size(); i++) {
                    abhaAddresses.add(((AbhaAddressDetails) abhaAddressSet.get(i)).getAbhaAddress());
                    hbNumbers.add(((AbhaAddressDetails) abhaAddressSet.get(i)).getHealthIDNumber());
                    userIds.add(((AbhaAddressDetails) abhaAddressSet.get(i)).getUserId());
                }
                try {
                    if (abhaAddresses.size() > 1) {
                        abhaAddressPickerSheet = new BottomSheetDialog(context);
                        abhaAddressPickerSheet.setContentView(R.layout.show_abha_address_list);
                        RecyclerView recyclerView = abhaAddressPickerSheet.findViewById(R.id.rv_abha_address_list);
                        AbhaAddressAdapter2 adapter = new AbhaAddressAdapter2(context, abhaAddresses, hbNumbers, this, false, userIds);
                        recyclerView.setLayoutManager(new LinearLayoutManager(context));
                        recyclerView.setAdapter(adapter);
                        abhaAddressPickerSheet.show();
                        abhaAddressPickerSheet.setCancelable(false);
                    } else {
                        onAddressSelected(abhaAddresses.get(0), userIds.get(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (DriefCaseApplication.isUserFlag()) {
            DriefCaseApplication.setUserFlag(false);
            try {
                ArrayList<String> abhaAddresses = new ArrayList<>();
                ArrayList<String> hbNumbers = new ArrayList<>();
                ArrayList<String> userIds = new ArrayList<>();

                for (int i = 0; i < abhaAddressSet.size(); i++) {
                    abhaAddresses.add(((AbhaAddressDetails) abhaAddressSet.get(i)).getAbhaAddress());
                    hbNumbers.add(((AbhaAddressDetails) abhaAddressSet.get(i)).getHealthIDNumber());
                    userIds.add(((AbhaAddressDetails) abhaAddressSet.get(i)).getUserId());
                }

                if (!abhaAddresses.isEmpty()) {
                    if (abhaAddresses.size() > 1) {
                        abhaAddressPickerSheet = new BottomSheetDialog(context);
                        abhaAddressPickerSheet.setContentView(R.layout.show_abha_address_list);
                        ((TextView) abhaAddressPickerSheet.findViewById(R.id.abhaListMainTitle)).setText("Select ABHA address for viewing Card");
                        RecyclerView recyclerView = abhaAddressPickerSheet.findViewById(R.id.rv_abha_address_list);
                        AbhaAddressAdapter2 adapter = new AbhaAddressAdapter2(context, abhaAddresses, hbNumbers, this, true, userIds);
                        recyclerView.setLayoutManager(new LinearLayoutManager(context));
                        recyclerView.setAdapter(adapter);
                        abhaAddressPickerSheet.show();
                        abhaAddressPickerSheet.setCancelable(false);
                    } else {
                        if (!hbNumbers.isEmpty()) {
                            viewAbhaCard(abhaAddresses.toArray(new String[0]), abhaAddresses.get(0), hbNumbers.get(0), userIds.get(0));
                        } else {
                            viewAbhaCard(abhaAddresses.toArray(new String[0]), abhaAddresses.get(0), "", userIds.get(0));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @UiThread
    @Override
    public void onItemsLoaded(@NonNull ArrayList mediaItems) {
        // Reels are loaded — hide the shimmer and show the real video slider
        nonMonReelShimmer.stopShimmer();
        nonMonReelShimmer.setVisibility(View.GONE);
        reelsVideoSlider.setVisibility(View.VISIBLE);

        MediaItemAdapter adapter = new MediaItemAdapter(context, mediaItems, true);
        reelsVideoSlider.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        reelsVideoSlider.setAdapter(adapter);
        reelsVideoSlider.setNestedScrollingEnabled(false);
    }

    @UiThread
    public void showContent() {
        try {
            loadingShimmer.stopShimmer();
            loadingShimmer.setVisibility(View.GONE);
            if (!DriefCaseApplication.isLightModeDashboardEnabled()) abhaCardLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UiThread
    @Override
    public void showBpmReading(@NonNull String readingDate, int bpm) {
        try {
            if (bpm != 0) {
                String formattedDate = readingDate;
                if (!readingDate.isEmpty())
                    formattedDate = DateUtils.reformatDate(readingDate, "yyyy-MM-dd", "dd-MMM-yyyy");
                DriefCaseApplication.setSelectedCategory(formattedDate);
                DriefCaseApplication.setPlaceholderText(bpm + " BPM");
            } else {
                DriefCaseApplication.setPlaceholderText("--");
                DriefCaseApplication.setSelectedCategory("");
            }
            stepCounterLayout.setVisibility(View.GONE);
            heartRateLayout.setVisibility(View.GONE);
            nonMonitoryServiceList.setVisibility(View.VISIBLE);
            if (DriefCaseApplication.getNonMonetoryServicesRanking() != null) {
                if (DriefCaseApplication.getNonMonetoryServicesRanking().length() > 0) {
                    if (serviceListAdapter == null) {
                        setupRecyclerView();
                    } else {
                        serviceListAdapter.loadServices();
                        serviceListAdapter.notifyDataSetChanged();
                    }
                } else {
                    showNoHeartRateData();
                }
            } else {
                showNoHeartRateData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onMemberListLoaded(@Nullable GetMemberListResponseModel responseModel, boolean isAppStateRefresh) {
        try {
            if (responseModel.Result.MemberList != null) {
                AppUtils.logMessage("DashboardFragment", "Get Members List response.Result.MemberList.size(): " + responseModel.Result.MemberList.size());
                if (!responseModel.Result.MemberList.isEmpty()) {
                    if (familyMembers != null) familyMembers.clear();
                    else familyMembers = new ArrayList();

                    for (int i = 0; i < responseModel.Result.MemberList.size(); i++) {
                        AppUtils.logMessage("Member", responseModel.Result.MemberList.get(i).FirstName + " deleted" + responseModel.Result.MemberList.get(i).IsDeleted);

                        if (i == 0)
                            DriefCaseApplication.setUserId(responseModel.Result.MemberList.get(0).DetailId);

                        Model_MediaItem member = new Model_MediaItem();
                        String name = responseModel.Result.MemberList.get(i).FirstName
                                + " " + responseModel.Result.MemberList.get(i).Middlename
                                + " " + responseModel.Result.MemberList.get(i).LastName;

                        member.setTitle(name.replaceAll("\\s+", " "));
                        if (responseModel.Result.MemberList.get(i).FirstName.isEmpty()
                                && responseModel.Result.MemberList.get(i).LastName.isEmpty()) {
                            // Match as "You (<mobile number>)"
                            if (responseModel.Result.MemberList.get(i).DetailId
                                    .equals(DriefCaseApplication.getAppUserId())) {
                                if (DriefCaseApplication.getMobileNumber() != null) {
                                    member.setTitle("You (" + DriefCaseApplication.getMobileNumber() + ")");
                                    DriefCaseApplication.setWalletReady(true);
                                } else if (responseModel.Result.MemberList.get(i).MobileNumber != null
                                        && !responseModel.Result.MemberList.get(i).MobileNumber.isEmpty()) {
                                    member.setTitle("You (" + responseModel.Result.MemberList.get(i).MobileNumber + ")");
                                    DriefCaseApplication.setMobileNumber(
                                            responseModel.Result.MemberList.get(i).MobileNumber);
                                    DriefCaseApplication.setWalletReady(true);
                                } else {
                                    member.setTitle("You");
                                    DriefCaseApplication.setWalletReady(true);
                                }
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("IsNameExists", false);
                                if (DriefCaseApplication.isFamilyMemberLogin())
                                    map.put("AccountType", "FamilyMember");
                                else
                                    map.put("AccountType", "MasterUser");
                                clevertapClient.pushProfile(map);
                            }
                        } else {
                            // match as master user name or default user name
                            if (responseModel.Result.MemberList.get(i).DetailId
                                    .equals(DriefCaseApplication.getAppUserId())) {
                                DriefCaseApplication.setFirstName(responseModel.Result.MemberList.get(i).FirstName);
                                DriefCaseApplication.setLastName(responseModel.Result.MemberList.get(i).LastName);
                                DriefCaseApplication.setWalletReady(false);
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("IsNameExists", true);
                                if (DriefCaseApplication.isFamilyMemberLogin())
                                    map.put("AccountType", "FamilyMember");
                                else
                                    map.put("AccountType", "MasterUser");
                                clevertapClient.pushProfile(map);
                            }
                        }

                        if (!responseModel.Result.MemberList.get(i).FirstName.isEmpty())
                            member.setInitialText(responseModel.Result.MemberList.get(i).FirstName.charAt(0) + "");
                        else
                            member.setInitialText("Y");

                        member.setDetailId(responseModel.Result.MemberList.get(i).DetailId);
                        member.setBirthdate(
                                responseModel.Result.MemberList.get(i).BirthDate != null
                                        ? responseModel.Result.MemberList.get(i).BirthDate : "");
                        member.setVaccineAvailable(responseModel.Result.MemberList.get(i).IsVaccineAvailable);

                        familyMembers.add(member);
                        int index = i;

                        // Per-member work runs off the UI thread
                        ExecutorService memberExecutor = Executors.newSingleThreadExecutor();
                        memberExecutor.execute(() ->
                                syncMemberItem(responseModel, index, member));
                        memberExecutor.shutdown();
                    }
                }
                refreshDashboard();
                checkReturningUserPopup();
            } else {
                ToastHelper.getInstance().show((Activity) context, context.getString(R.string.get_member_list_failed));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (isAppStateRefresh) {
                presenter.fetchMemberList();
            }
        }
    }

    @UiThread
    @Override
    public void showReturningUserPopup(@NonNull ArrayList services,
                                       @NonNull String shortCode) {
        BottomSheetDialog dialog =
                new BottomSheetDialog(
                        context, R.style.AppBottomSheetDialogTheme);
        dialog.setContentView(R.layout.returning_user_layout);

        Button scanQrBtn = dialog.findViewById(R.id.btnScanQrCode);
        Button actionBtn = dialog.findViewById(R.id.btnAction);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        ImageView serviceImage = dialog.findViewById(R.id.ivReturningUserServiceImage);

        for (int i = 0; i < services.size(); i++) {
            if (shortCode.equalsIgnoreCase(((GetAllNonMonetoryServicesModel) services.get(i)).getShort_code())) {
                String imgUrl      = ((GetAllNonMonetoryServicesModel) services.get(i)).getBig_image_url();
                String title       = ((GetAllNonMonetoryServicesModel) services.get(i)).getSubtitle1();
                String description = ((GetAllNonMonetoryServicesModel) services.get(i)).getSubtitle2().replaceAll("\n", "");

                tvTitle.setText(title);
                actionBtn.setText(description);

                if (!imgUrl.equalsIgnoreCase("null") && !imgUrl.isEmpty()) {
                    Glide.with(context)
                            .load(imgUrl)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(serviceImage);
                } else {
                    serviceImage.setVisibility(View.GONE);
                }
            }
        }

        scanQrBtn.setOnClickListener(v ->
                onReturningUserScanQrClicked(dialog, v));

        actionBtn.setOnClickListener(v ->
                onReturningUserActionClicked(shortCode, dialog, v));

        dialog.show();
        DriefCaseApplication.storePrefString("returningUserPopupTime",
                new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US)
                        .format(new Date()));

        DriefCaseApplication.commitPrefPairQuietly("returningUserShortCode", shortCode);
    }

    @Override
    public void handleAppointmentAddress(@NonNull ArrayList abhaAddressTokens) {
        for (int i = 0; i < abhaAddressTokens.size(); i++) {
            if (((AbhaAddressDetails) abhaAddressTokens.get(i)).getAbhaAddress()
                    .equalsIgnoreCase(DriefCaseApplication.getUserIdentifier())) {
                DriefCaseApplication.setTrackingId(((AbhaAddressDetails) abhaAddressTokens.get(i)).getUserId());
                DriefCaseApplication.setHealthIdOnDashboard(((AbhaAddressDetails) abhaAddressTokens.get(i)).getAbhaAddress());

                // ── Permission check ───────────────────────────────────────
                if (ContextCompat.checkSelfPermission(context, AppNavigationActivity.cameraPermission[0])
                        != PackageManager.PERMISSION_GRANTED) {
                    DriefCaseApplication.setLoginFlag(true);
                    ActivityCompat.requestPermissions(
                            (Activity) context,
                            AppNavigationActivity.cameraPermission,
                            201);
                } else {
                    openAbhaAddressSheet(DriefCaseApplication.getUserIdentifier());
                }

                DriefCaseApplication.setMobileVerified(false);
                return;
            }
        }
        // ── ABHA address not found — prompt logout ─────────────────────────
        String message = "ABHA Address selected for booking appointment not found in this account. "
                + "Please login with the account which has linked ABHA Address: "
                + DriefCaseApplication.getUserIdentifier();

        new MessageDialog(context, message, new DialogCallback() {
            @Override
            public void onPositiveClick() {
                AppNavigationActivity.getInstance().showLogoutDialog();
            }

            @Override
            public void onNegativeClick() {
                AppNavigationActivity.getInstance().showLogoutDialog();
            }
        }).show();
    }

    public void hideLoading() {
        // Hide the reels shimmer and its text
        nonMonReelShimmer.stopShimmer();
        nonMonReelShimmer.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
    }

    @Override
    public void onAddressSelected(@Nullable String abhaAddress, @Nullable String token) {
        if (abhaAddressPickerSheet != null) abhaAddressPickerSheet.dismiss();
        DriefCaseApplication.setTrackingId(token);
        DriefCaseApplication.setHealthIdOnDashboard(abhaAddress);

        // ── Permission check ───────────────────────────────────────
        if (ContextCompat.checkSelfPermission(context, AppNavigationActivity.cameraPermission[0])
                != PackageManager.PERMISSION_GRANTED) {
            DriefCaseApplication.setUserIdentifier(abhaAddress);
            DriefCaseApplication.setLoginFlag(true);
            ActivityCompat.requestPermissions(
                    (Activity) context,
                    AppNavigationActivity.cameraPermission,
                    201);
        } else {
            openAbhaAddressSheet(abhaAddress);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        AppConstants.applyAppLocale(context);
        View childView = inflater.inflate(R.layout.user_dashboard_3_layout, container, false);
        heartRateStatusCard = childView.findViewById(R.id.cvHeartRateStatus);
        heartRateWithData = childView.findViewById(R.id.heartRateWithData);
        heartRateNoDataText = childView.findViewById(R.id.tvHeartRateNoData);
        heartRateStatusText = childView.findViewById(R.id.tvHeartRateStatus);
        tokenNumberDetails = childView.findViewById(R.id.tokenNumberDetails);
        scanTokenHipName = childView.findViewById(R.id.tvScanTokenHipName);
        scanTokenAbhaAddress = childView.findViewById(R.id.tvScanTokenAbhaAddress);
        tokenNumberValue = childView.findViewById(R.id.tvTokenNumberValue);
        lastReadingDate = childView.findViewById(R.id.tvHeartRateLastReadingDate);
        familyMemberShimmer = childView.findViewById(R.id.familyMemberLayoutShimmer);
        shimmerLayout = familyMemberShimmer;
        heartRateWeekShimmer = childView.findViewById(R.id.heartRateWeekGraphShimmer);
        nonMonReelShimmer = childView.findViewById(R.id.nonMonReelShimmer);
        servicesWeOfferShimmer = childView.findViewById(R.id.servicesWeOfferShimmer);
        carouselShimmer = servicesWeOfferShimmer;
        topSixServicesShimmer = childView.findViewById(R.id.topSixServicesShimmer);
        loadingShimmer = topSixServicesShimmer;
        topSixServices = childView.findViewById(R.id.topSixServices);
        familyMemberShimmer.startShimmer();
        nonMonReelShimmer.startShimmer();
        servicesWeOfferShimmer.startShimmer();
        topSixServicesShimmer.startShimmer();
        scrollView = childView.findViewById(R.id.nestedScrollView);
        DriefCaseApplication.setHostContext(context);
        try {
            AppConstants.applyFontRecursively(childView.findViewById(R.id.parent));
        } catch (Exception e) {
            AppUtils.logMessage("ViewGroup", "ViewGroup error:" + e.getMessage());
        }
        familyMembers = new ArrayList();
        analytics = FirebaseAnalytics.getInstance(context);
        clevertapClient = CleverTapAPI.getDefaultInstance(context);
        userIcon = childView.findViewById(R.id.icUser);
        memberNameText = childView.findViewById(R.id.tvMemberName);
        firstServiceCardLayout = childView.findViewById(R.id.firstServiceCardImageLayout);
        secondServiceCardLayout = childView.findViewById(R.id.secondServiceCardImageLayout);
        thirdServiceCardLayout = childView.findViewById(R.id.thirdServiceCardImageLayout);
        fourthServiceCardLayout = childView.findViewById(R.id.fourthServiceCardImageLayout);
        fifthServiceCardLayout = childView.findViewById(R.id.fifthServiceCardImageLayout);
        sixthServiceCardLayout = childView.findViewById(R.id.sixthServiceCardImageLayout);
        seventhServiceCardLayout = childView.findViewById(R.id.seventhServiceCardImageLayout);
        eighthServiceCardLayout = childView.findViewById(R.id.eighthServiceCardImageLayout);
        ninthServiceCardLayout = childView.findViewById(R.id.ninthServiceCardImageLayout);

        firstServiceName = childView.findViewById(R.id.tvFirstServiceName);
        secondServiceName = childView.findViewById(R.id.tvSecondServiceName);
        thirdServiceName = childView.findViewById(R.id.tvThirdServiceName);
        fourthServiceName = childView.findViewById(R.id.tvFourthServiceName);
        fifthServiceName = childView.findViewById(R.id.tvFifthServiceName);
        sixthServiceName = childView.findViewById(R.id.tvSixthServiceName);
        seventhServiceName = childView.findViewById(R.id.tvSeventhServiceName);
        eighthServiceName = childView.findViewById(R.id.tvEighthServiceName);
        ninthServiceName = childView.findViewById(R.id.tvNinthServiceName);

        firstDiscountLayout = childView.findViewById(R.id.firstDiscountLayout);
        secondDiscountLayout = childView.findViewById(R.id.secondDiscountLayout);
        thirdDiscountLayout = childView.findViewById(R.id.thirdDiscountLayout);
        fourthDiscountLayout = childView.findViewById(R.id.fourthDiscountLayout);
        fifthDiscountLayout = childView.findViewById(R.id.fifthDiscountLayout);
        sixthDiscountLayout = childView.findViewById(R.id.sixthServiceDiscountLayout);
        seventhDiscountLayout = childView.findViewById(R.id.seventhDiscountLayout);
        eighthDiscountLayout = childView.findViewById(R.id.eighthDiscountLayout);
        ninthDiscountLayout = childView.findViewById(R.id.ninthDiscountLayout);

        eighthServiceCard = childView.findViewById(R.id.eighthServiceCardView);
        ninthServiceCard = childView.findViewById(R.id.ninthServiceCardView);

        firstServiceCardImage = childView.findViewById(R.id.ivFirstServiceCard);
        secondServiceCardImage = childView.findViewById(R.id.ivSecondServiceCard);
        thirdServiceCardImage = childView.findViewById(R.id.ivThirdServiceCard);
        fourthServiceCardImage = childView.findViewById(R.id.ivFourthServiceCard);
        fifthServiceCardImage = childView.findViewById(R.id.ivFifthServiceCard);
        sixthServiceCardImage = childView.findViewById(R.id.ivSixthServiceCard);
        seventhServiceCardImage = childView.findViewById(R.id.ivSeventhServiceCard);
        eighthServiceCardImage = childView.findViewById(R.id.ivEighthServiceCard);
        ninthServiceCardImage = childView.findViewById(R.id.ivNinthServiceCard);

        firstDiscountText = childView.findViewById(R.id.tvFirstDiscount);
        secondDiscountText = childView.findViewById(R.id.tvSecondDiscount);
        thirdDiscountText = childView.findViewById(R.id.tvThirdDiscount);
        fourthDiscountText = childView.findViewById(R.id.tvFourthDiscount);
        fifthDiscountText = childView.findViewById(R.id.tvFifthDiscount);
        sixthDiscountText = childView.findViewById(R.id.tvSixthServiceDiscount);
        seventhDiscountText = childView.findViewById(R.id.tvSeventhDiscount);
        eighthDiscountText = childView.findViewById(R.id.tvEighthDiscount);
        ninthDiscountText = childView.findViewById(R.id.tvNinthDiscount);
        changeLanguageIcon = childView.findViewById(R.id.ivChangeLanguage);

        thirdRowSlider = childView.findViewById(R.id.thirdRowViewPagerSlider);
        thirdRowDots = childView.findViewById(R.id.thirdRowDotsIndicator);
        secondRowServices = childView.findViewById(R.id.secondRowServicesLayout);
        thirdRowServices = childView.findViewById(R.id.thirdRowServicesLayout);
        thirdRowSliderCard = childView.findViewById(R.id.thirdRowSliderServiceCardView);
        fifthServiceCard = childView.findViewById(R.id.fifthServiceCardView);
        sixthServiceCard = childView.findViewById(R.id.sixthServiceCardView);
        getAppointmentTokenText = childView.findViewById(R.id.tvGetAptToken);
        getAppointmentTokenText.setTypeface(DriefCaseApplication.getBoldTypeface());
        healthyBytesTitle = childView.findViewById(R.id.healthyBytesTitle);
        healthyBytesTitle.setTypeface(DriefCaseApplication.getBoldTypeface());
        scanQrButton = childView.findViewById(R.id.scan_qr);
        abhaAddressText = childView.findViewById(R.id.tvAbhaAddress);
        createAbhaAddressText = childView.findViewById(R.id.tvCreateAbhaAddress);
        abhaAddressShimmer = childView.findViewById(R.id.abhaAddressShimmer);
        kycIncompleteText = childView.findViewById(R.id.tvKycIncomplete);
        whatsAppIcon = childView.findViewById(R.id.whatsApp);
        measureHeartRateText = childView.findViewById(R.id.tvMeasureHeartRate);
        heartRateAverageText = childView.findViewById(R.id.tvHeartRateAverage);
        stepCountText = childView.findViewById(R.id.tvStepCount);
        heartRateValueText = childView.findViewById(R.id.tvHeartRateValue);
        heartRateReadingDate = childView.findViewById(R.id.tvHeartRateReadingDate);
        recentVisitedServiceImage = childView.findViewById(R.id.recentVisitedServiceImage);
        recentVisitedServiceLayout = childView.findViewById(R.id.recentVisitedServiceLayout);
        heartRateWeekGraph = childView.findViewById(R.id.heartRateWeekGraph);
        reloadStepsIcon = childView.findViewById(R.id.ivReloadSteps);
        adContainer = childView.findViewById(R.id.adViewParent);
        bannerImage = childView.findViewById(R.id.ivBanner);
        bannerImage.setOnClickListener(v -> openPmjayHospitalSearch(v));
        Button btnMeasureHeartRate = childView.findViewById(R.id.btnMeasureHeartRate);
        btnMeasureHeartRate.setOnClickListener(view -> onHeartRateClicked(view));
        mondayData = childView.findViewById(R.id.ivMondayData);
        tuesdayData = childView.findViewById(R.id.ivTuesdayData);
        wednesdayData = childView.findViewById(R.id.ivWednesdayData);
        thursdayData = childView.findViewById(R.id.ivThursdayData);
        fridayData = childView.findViewById(R.id.ivFridayData);
        saturdayData = childView.findViewById(R.id.ivSaturdayData);
        sundayData = childView.findViewById(R.id.ivSundayData);
        reelsVideoSlider = childView.findViewById(R.id.rvReelsVideoSlider);
        viewAllHealthyBytesButton = childView.findViewById(R.id.btnViewAllHealthyBytes);
        stepCounterLayout = childView.findViewById(R.id.stepCounterLayout);
        heartRateLayout = childView.findViewById(R.id.heartRateLayout);
        nonMonitoryServiceList = childView.findViewById(R.id.rvNonMonitoryService);
        layoutManager =
                new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        servicesWeOfferTitle = childView.findViewById(R.id.tvServicesWeOffer);
        servicesWeOfferSlider = childView.findViewById(R.id.servicesWeOfferImageSlider);
        bannerPager = childView.findViewById(R.id.viewPagerSlider);
        dotsContainer = childView.findViewById(R.id.dotsIndicator);
        TextView aboutDriefcase = childView.findViewById(R.id.aboutDriefcase);
        aboutDriefcase.setOnClickListener(view -> onAboutClicked(view));
        presenter = new DashboardImpl(context, this);
        vaccinationCard = childView.findViewById(R.id.vaccinationCard);
        bottomCard = vaccinationCard;
        bottomLinksContainer = childView.findViewById(R.id.bottomLinksContainer);
        abhaCard = childView.findViewById(R.id.abhaCard);
        errorText = childView.findViewById(R.id.tvError);
        abhaCardLayout = childView.findViewById(R.id.abhaCardLayout);
        featurePager = childView.findViewById(R.id.featureViewPager);
        actionButton = childView.findViewById(R.id.btnAction2);
        profileImage = childView.findViewById(R.id.ivProfileImage);
        abhaNumberText = childView.findViewById(R.id.tvAbhaNumber);
        bottomLayout = childView.findViewById(R.id.carouselDotsIndicator);
        carouselPager = childView.findViewById(R.id.carouselViewPager);
        carouselLayout = childView.findViewById(R.id.carouselLayout);
        addMemberLayout = childView.findViewById(R.id.addMemberLayout);
        healthCardsShimmer = childView.findViewById(R.id.healthCardsShimmer);
        partnerPlaceholderLayout = childView.findViewById(R.id.partnerPlaceholderLayout);
        vaccinationCard.setOnClickListener(v -> {
            Model_MediaItem item = (Model_MediaItem) v.getTag();
            Bundle vaccineBundle = new Bundle();
            vaccineBundle.putString("membername", item.getTitle());
            vaccineBundle.putString("memberid", item.getDetailId());
            vaccineBundle.putString("birthdate", item.getBirthDate());
            Fragment fragment = new VaccineMainFragment();
            fragment.setArguments(vaccineBundle);
            (AppNavigationActivity.getInstance()).replaceFragment(fragment);
        });
        getParentFragmentManager().setFragmentResultListener("current_running_token_timer_action", this, (requestKey, bundle) -> onActionReceived(requestKey, bundle));
        return childView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DriefCaseApplication.isTrialActive = false;
        if (handler != null)
            handler.removeCallbacks(refreshRunnable);
        this.serviceListAdapter = null;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(connectivityReceiver);
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(rxReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceivers();
        stopServiceScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and unregistered in onPause through unregisterReceivers.
        LocalBroadcastManager.getInstance(context).registerReceiver(rxReceiver,
                new IntentFilter("createAbha"));
        DriefCaseApplication.setClientSecret("");
        if (DriefCaseApplication.isConsentGiven()) {
            DriefCaseApplication.setConsentGiven(false);
            InterstitialAdLoader.show(requireActivity(), () -> {
            });
        }
        presenter.loadMemberList();
        if (!DriefCaseApplication.getMainUserPin().isEmpty()) {
            hasAbhaAddresses = true;
            presenter.loadServices("");
        }
        try {
            long diff = DateUtils.getDaysBetween(DriefCaseApplication.getUserDisplayName(), DateUtils.formatNow("yyyy-MM-dd"), "yyyy-MM-dd");
            if (diff > 5) {
                requestAppReview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String popupDate = DriefCaseApplication.readPrefByKey("appUpdatePopupDate");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            Date date = new Date();
            if (NetworkUtils.isNetworkAvailable() && !popupDate.equals(simpleDateFormat.format(date))) {
                initConsentClient();
                DriefCaseApplication.persistPrefPair("appUpdatePopupDate", simpleDateFormat.format(date));
            }
            AppUtils.logMessage("AppUpdate", "Old app update popup: " + popupDate + " & new date: " +
                    DriefCaseApplication.readPrefByKey("appUpdatePopupDate"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            DriefCaseApplication.isTrialActive = true;
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            DriefCaseApplication.setDialogShown(true);
            if (getArguments() != null) {
                try {
                    if (getArguments().getBoolean("isCompleteKyc")) {
                        completeKycPending = true;
                        getArguments().remove("isCompleteKyc");
                    }
                } catch (Exception ex) {
                    AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
                }
            }
        } catch (Exception ex) {
            AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AppUtils.logMessage("DashboardImpl", "onStart");

        abhaDatabase = DriefCaseApplication.getAppStorage();

        if (getArguments() != null && getArguments().getBoolean("isCompleteKyc")) {
            completeKycPending = true;
            getArguments().remove("isCompleteKyc");
        }

        // Listen for Language change icon pressed.
        changeLanguageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLanguageIconClicked(v);
            }
        });

        whatsAppIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onWhatsAppClicked(v);
            }
        });

        // Open user profile screen.
        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProfileIconClicked(v);
            }
        });

        //Captures tap on top name to open family members listing.
        memberNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFamilyMemberNameClicked(v);
            }
        });

        //Captures tap on measure heart rate.
        measureHeartRateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMeasureHeartRateClicked(v);
            }
        });

        //View all healthy byte click
        viewAllHealthyBytesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewAllHealthyBytesClicked(v);
            }
        });

        createAbhaAddressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreateAbhaLabelClicked(v);
            }
        });

        //Captures incomplete kyc taps
        kycIncompleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKycIncompleteClicked(v);
            }
        });
        imageRequestFactory = new ReelsUserStatusImpl(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initRemoteConfig();

        try {
            String mySavedTokens = DriefCaseApplication.loadPrefString("queueTokenDate");
            DateFormat dateFormat_token = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            Date date = new Date();
            String sToday = dateFormat_token.format(date);
            if (!mySavedTokens.equals(sToday)) {
                DriefCaseApplication.storePrefPairValue("queueTokenDate", dateFormat_token.format(date));
                hasPendingTokens = true;
            } else {
                hasPendingTokens = false;
            }

            // Log dashboard displayed event
            analytics.logEvent("dashboard_displayed", new Bundle());
            clevertapClient.pushEvent("Dashboard Displayed");
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    //Load and show rest of the family members list
    @Override
    public void showFamilyMemberPicker(ArrayList doctorPractices) {
        if (familyMemberSheet != null)
            familyMemberSheet.dismiss();

        familyMemberSheet = new BottomSheetDialog(context);
        familyMemberSheet.setContentView(R.layout.select_family_member);

        RecyclerView familyMemberList = familyMemberSheet.findViewById(R.id.rvFamilyMemberList);
        MemberAbhaAdapter memberAdapter = new MemberAbhaAdapter(context, familyMembers, this, doctorPractices);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        familyMemberList.setLayoutManager(linearLayoutManager);
        familyMemberList.setAdapter(memberAdapter);

        TextView addNewFamilyMember = familyMemberSheet.findViewById(R.id.tvAddFamilyMember);
        addNewFamilyMember.setTypeface(DriefCaseApplication.getBoldTypeface());

        TextView warningMessage = familyMemberSheet.findViewById(R.id.tvFamilyMemberWarning);
        warningMessage.setTypeface(DriefCaseApplication.getMediumTypeface());
        LinearLayout callSupportLayout = familyMemberSheet.findViewById(R.id.btnCallSupportLayout);


        TextView titleSelectFamilyMember = familyMemberSheet.findViewById(R.id.titleSelectFamilyMember);
        ImageView icCloseFamilyList = familyMemberSheet.findViewById(R.id.icCloseFamilyList);
        icCloseFamilyList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismissClicked(v);
            }
        });
        titleSelectFamilyMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked(v);
            }
        });

        //Incase of family members booking appointment no need to show add option
        if (DriefCaseApplication.isFamilyMemberLogin()) {
            String warning = context.getString(R.string.family_member_warning_without_mobile);
            //Append parent mobile number to warning message if found
            if (!DriefCaseApplication.getAccountLabel().isEmpty()) {
                String mobile = DriefCaseApplication.getAccountLabel();
                String maskedMobile = " <html><font color=\"#1C75BC\">" + mobile.substring(mobile.length() - 10, mobile.length() - 9) + "xxxxx" + mobile.substring(mobile.length() - 4) + "</font></html>";
                if (DriefCaseApplication.getLanguageCode("AppLanguage").equals("Hindi"))//Hindi text gets a trailing space after the masked number
                    maskedMobile = " <html><font color=\"#1C75BC\">" + mobile.substring(mobile.length() - 10, mobile.length() - 9) + "xxxxx" + mobile.substring(mobile.length() - 4) + " </font></html>";
                warning = context.getString(R.string.family_member_warning_with_mobile) + maskedMobile + context.getString(R.string.family_member_warning_contact) + " " + context.getString(R.string.contact_support);
            }
            warningMessage.setText(Html.fromHtml(warning, Html.FROM_HTML_MODE_LEGACY));

            //Hide add family member
            addNewFamilyMember.setVisibility(View.GONE);
            warningMessage.setVisibility(View.VISIBLE);
            callSupportLayout.setVisibility(View.VISIBLE);
        } else {
            addNewFamilyMember.setVisibility(View.VISIBLE);
            warningMessage.setVisibility(View.GONE);
            callSupportLayout.setVisibility(View.GONE);
        }

        //Call support representative
        callSupportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCallSupportClicked(v);
            }
        });
        //Add new family member
        addNewFamilyMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddNewMemberClicked(v);
            }
        });

        familyMemberSheet.show();
    }

    public void openUserDetails(String refId, String type) {
        if (aboutSheet != null)
            aboutSheet.dismiss();

        Bundle bundle = new Bundle();
        bundle.putString("UserId", refId);
        bundle.putString("UserName", type);
        bundle.putBoolean("isEasyAccess", false);
        DocumentListFragment fragment = new DocumentListFragment();
        fragment.setArguments(bundle);
        AppNavigationActivity.getInstance().replaceFragment(fragment);
    }

    //User selected new family member to proceed
    @Override
    public void onUserSelected(String abhaAddress, String name, int position, String gender, boolean containsN) {
        if (familyMemberSheet != null)
            familyMemberSheet.dismiss();

        if (gender.isEmpty() && containsN)
            presenter.loadMemberDetails(abhaAddress);

        userGender = gender;

        //Show the stored value directly if no internet connected
        if (!NetworkUtils.isConnected() && !gender.isEmpty()) {
            createAbhaAddressText.setVisibility(View.GONE);
            kycIncompleteText.setVisibility(View.GONE);
            abhaAddressText.setText(gender);
            shimmerLayout.setVisibility(View.GONE);
            abhaAddressText.setVisibility(View.VISIBLE);
        }
        DriefCaseApplication.setHealthIdOnDashboard(gender);

        selectedMemberId = abhaAddress;
        //Collapse whitespace runs in the displayed name
        memberNameText.setText(name.replaceAll("\\s+", " "));
        DriefCaseApplication.setMemberFullName(name);
        DriefCaseApplication.setTrackingId(selectedMemberId);

        presenter.loadLastHeartRate();
        //Load again if the container is hidden
        if (tokenNumberDetails.getVisibility() == View.GONE) {
            heartRateWeekShimmer.startShimmer();
            heartRateWeekShimmer.setVisibility(View.VISIBLE);
            presenter.loadHeartRateWeek();
        }

        //Clear shown details when another member was selected and no value is known for it
        if (!previousMemberId.equals(selectedMemberId) && gender.isEmpty()) {
            currentAbhaAddress = "";
            abhaAddressText.setVisibility(View.GONE);
            kycIncompleteText.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.GONE);
            createAbhaAddressText.setVisibility(View.VISIBLE);
            DriefCaseApplication.setHealthIdOnDashboard("");
            DriefCaseApplication.setReferenceNumber("");
            DriefCaseApplication.setApiEndpoint("");
            heartRateWeekGraph.setVisibility(View.GONE);
            scanTokenAbhaAddress.setVisibility(View.VISIBLE);
        }
        previousMemberId = selectedMemberId;

        try {
            //update selected index
            if (familyMembers.size() > 1 && (position > 0 || selectedAccountIndex > 0)) {
                selectedAccountIndex = position;

                //Log an event for user selected member from the list
                analytics.logEvent("family_member_selection_dropdown", new Bundle());
                clevertapClient.pushEvent("Family Member Selection Dropdown");
            }

            if (((Model_MediaItem) familyMembers.get(position)).getBirthDate() != null && !((Model_MediaItem) familyMembers.get(position)).getBirthDate().trim().isEmpty()) {
                //Fetch current year
                Calendar cal = Calendar.getInstance();
                int iCurrYear = cal.get(Calendar.YEAR);
                AppUtils.logMessage("DashBoardFragment", "iCurrYear = " + iCurrYear);

                //Fetch birthdate
                Pattern p = Pattern.compile("/");
                String[] birthDate = p.split(((Model_MediaItem) familyMembers.get(position)).getBirthDate());
                int iBirthYear = Integer.parseInt(birthDate[2]);
                AppUtils.logMessage("DashBoardFragment", "iBirthYear = " + iBirthYear);
                int yearDifference = iCurrYear - iBirthYear;
                AppUtils.logMessage("DashBoardFragment", "iCurrYear - iBirthYear = " + yearDifference);

                if (yearDifference < DriefCaseApplication.getTokenValidityMinutes() || ((Model_MediaItem) familyMembers.get(position)).isVaccineAvailable().equals("true")) {
                    //Show layout in case family member is under the age limit or vaccine available
                    bottomCard.setTag(familyMembers.get(position));
                    bottomCard.setVisibility(View.VISIBLE);
                } else {
                    bottomCard.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
            bottomCard.setVisibility(View.GONE);
        }
        //Only load ABHA addresses if network is active
        if (NetworkUtils.isConnected()) {
            loadAbhaAddresses();
            abhaAddressText.setVisibility(View.GONE);
            createAbhaAddressText.setVisibility(View.GONE);
            shimmerLayout.startShimmer();
            shimmerLayout.setVisibility(View.VISIBLE);
        }

        presenter.loadMemberAbhaAddresses();
    }

    //Common error, info messages
    @Override
    public void showSnackbar(String message) {
        try {
            if (!message.isEmpty()) {
                Snackbar snackBar = Snackbar.make(getView(), message, Snackbar.LENGTH_INDEFINITE);
                snackBar.setDuration(DriefCaseApplication.getModeSwitchNoteDisplayDuration() * 1000);
                snackBar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.paid_status_light_green));
                TextView tv = snackBar.getView().findViewById(R.id.snackbar_text);
                tv.setTextColor(ContextCompat.getColor(context, R.color.black));
                tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                tv.setMaxLines(2);
                ViewGroup.LayoutParams params = tv.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                tv.setLayoutParams(params);
                snackBar.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAbhaNumberChecked(String result) {
        if (result.isEmpty()) {
            try {
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_user_not_found);
                dialog.getWindow().setBackgroundDrawableResource(R.color.black_transperent_light);

                TextView positiveButton = dialog.findViewById(R.id.positiveButton);
                TextView negativeButton = dialog.findViewById(R.id.negativeButton);
                TextView dialogTitle = dialog.findViewById(R.id.dialog_title);
                TextView dialogNote = dialog.findViewById(R.id.dialog_note);
                dialogTitle.setText(this.getResources().getString((R.string.no_abha_connected)));
                dialogNote.setText(this.getResources().getString(R.string.abha_number_required_for_booking_apt));
                positiveButton.setText(this.getResources().getString(R.string.create_new_abha_number));
                negativeButton.setText(this.getString(R.string.cancel));
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onVerifyKycClick(dialog, v);
                    }
                });
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            if (bottomSheetDialog != null)
                bottomSheetDialog.dismiss();
            boolean validTokenRequestMap = false;

            try {
                if (DriefCaseApplication.getPendingRequestMap().get(result) != null) {
                    String dtmTokenRequestMap = ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(result)).getAccessTokenDtm();

                    //If x tokens map value is valid
                    validTokenRequestMap = DateUtils.isWithinTwentyEightMinutes(DateUtils.parseDate(dtmTokenRequestMap, "dd-MM-yyyy HH:mm"));
                    if (validTokenRequestMap) {
                        Intent intent = new Intent(context, CreateAbhaNumberUsingAadhaar.class);
                        String x_token_kyc = ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(result)).getAccessToken();

                        intent.putExtra("abhaAddress", result);
                        intent.putExtra("isKycVerification", true);
                        intent.putExtra("x_token_kyc", x_token_kyc);
                        intent.putExtra("userIdKyc", DriefCaseApplication.getTrackingId());
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!validTokenRequestMap)
                checkAbhaTokenOnLambda(false, false, new String[]{""}, result, "", false, false);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == pageCount) {
            if (data != null) {
                //Handle OTP auto fill
                String message = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                if (abhaVerifier != null) {
                    abhaVerifier.onOtpReceived(message);
                }
            }
        } else if (requestCode == 999) {
            if (resultCode == Activity.RESULT_OK) {
                // Show success message
                ToastHelper.getInstance().showToast((Activity) context, context.getString(R.string.token_number_saved_to_gw));
            } else if (resultCode == 2 && data != null) {
                // Show error message
                String errorMessage = data.getStringExtra("extra_api_error_message");
                ToastHelper.getInstance().showToast((Activity) context, errorMessage);
                AppUtils.logMessage("AbhaDetailsFragment", "Pass save error: " + errorMessage);
            }
        }
    }

    @Override
    public void onAddressListSelected(String[] otps, String abhaAddress, String isOTP, String type) {
        if (abhaAddressPickerSheet != null)
            abhaAddressPickerSheet.dismiss();

        viewAbhaCard(otps, abhaAddress, isOTP, type);
    }

}

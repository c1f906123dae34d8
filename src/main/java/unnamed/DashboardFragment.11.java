package unnamed;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.customview.RoundCornerImageView;
import apps.driefcase.com.model.Model_MediaItem;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Dashboard screen: binds every view in onCreateView, forwards data loading to the presenter, and
 * reacts to navigation, carousel and app-state callbacks through the interfaces it implements.
 */
public class DashboardFragment extends Fragment implements DashboardView, CarouselListener, AbhaActionHandler, ActivityResultCallback, AppStateListener {
    private Context context;
    private boolean hasAbhaAddresses = false;
    private boolean isRefreshing = false;
    private DashboardPresenter presenter;
    private ServiceAdapter serviceAdapter;
    private Handler handler;
    private LinearLayout stepCounterLayout, heartRateLayout;
    private FrameLayout tokenNumberDetails;
    private ImageView recentVisitedServiceImage;
    private LinearLayout recentVisitedServiceLayout;
    private ViewPager2 bannerPager, thirdRowSlider;
    private TextView firstDiscountText, secondDiscountText;
    private TextView thirdDiscountText;
    private TextView fourthDiscountText;
    private TextView fifthDiscountText;
    private TextView sixthDiscountText, stepCountText, getAppointmentTokenText, healthyBytesTitle;
    private TextView seventhDiscountText, abhaAddressText, tokenNumberValue, scanTokenAbhaAddress, scanTokenHipName;
    private TextView eighthDiscountText;
    private TextView ninthDiscountText;
    private TextView firstServiceName;
    private TextView secondServiceName;
    private TextView thirdServiceName;
    private TextView fourthServiceName;
    private TextView fifthServiceName;
    private TextView sixthServiceName;
    private TextView seventhServiceName;
    private TextView eighthServiceName;
    private TextView ninthServiceName, lastReadingDate;
    private TextView memberName, createAbhaAddressText, heartRateAverageText, kycIncompleteText, measureHeartRateText;
    private TextView heartRateValueText, heartRateReadingDate, servicesWeOfferTitle;
    private ImageView firstServiceCardImage, whatsAppIcon, mondayData, tuesdayData, wednesdayData, thursdayData, fridayData, saturdayData, sundayData;
    private ImageView secondServiceCardImage;
    private ImageView thirdServiceCardImage;
    private ImageView fourthServiceCardImage, userIcon, changeLanguageIcon, reloadStepsIcon;
    private ImageView fifthServiceCardImage;
    private ImageView sixthServiceCardImage;
    private ImageView seventhServiceCardImage;
    private ImageView eighthServiceCardImage;
    private ImageView ninthServiceCardImage;
    private RoundCornerImageView bannerImage;
    private LinearLayout topSixServices;
    private RelativeLayout firstServiceCardLayout;
    private LinearLayout firstDiscountLayout;
    private RelativeLayout secondServiceCardLayout;
    private LinearLayout secondDiscountLayout;
    private RelativeLayout thirdServiceCardLayout;
    private LinearLayout thirdDiscountLayout;
    private RelativeLayout fourthServiceCardLayout;
    private LinearLayout fourthDiscountLayout;
    private RelativeLayout fifthServiceCardLayout;
    private LinearLayout fifthDiscountLayout;
    private RelativeLayout sixthServiceCardLayout;
    private LinearLayout sixthDiscountLayout;
    private RelativeLayout seventhServiceCardLayout;
    private LinearLayout seventhDiscountLayout;
    private RelativeLayout eighthServiceCardLayout;
    private LinearLayout eighthDiscountLayout;
    private RelativeLayout ninthServiceCardLayout;
    private LinearLayout ninthDiscountLayout;
    private LinearLayout bannerDots, thirdRowDots, secondRowServices, thirdRowServices;
    private CardView thirdRowSliderCard, eighthServiceCard, ninthServiceCard;
    private CardView fifthServiceCard;
    private CardView sixthServiceCard, heartRateStatusCard;
    private CardView vaccinationCard;
    private Button viewAllHealthyBytesButton;
    private Button scanQrButton;

    private FirebaseAnalytics analytics;
    private com.clevertap.android.sdk.j clevertapClient;
    private NestedScrollView scrollView;
    private RecyclerView nonMonitoryServiceList;
    private RecyclerView reelsVideoSlider;
    private LinearLayout adViewParent, heartRateWeekGraph;
    private LinearLayoutManager layoutManager;
    private LinearLayout servicesWeOfferSlider;
    private ShimmerFrameLayout familyMemberShimmer;
    private ShimmerFrameLayout nonMonReelShimmer;
    private ShimmerFrameLayout servicesWeOfferShimmer;
    private ShimmerFrameLayout heartRateWeekShimmer, abhaAddressShimmer;
    private ShimmerFrameLayout topSixServicesShimmer;
    private ArrayList familyMembers;
    Runnable refreshRunnable;
    BroadcastReceiver connectivityReceiver;
    private com.google.android.material.bottomsheet.a aboutSheet;
    private LinearLayout heartRateWithData;
    private TextView heartRateStatusText, heartRateNoDataText;
    private String abhaAddress;
    private String abhaNumber;
    private boolean completeKycPending;
    private int pageCount;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        // Runs before inflation so that whatever it sets on the context is already in effect when
        // the layout's resources are resolved.
        AppConstants.applyAppLocale(context);
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself. Attaching it here as well would add it to the container twice.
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
        heartRateWeekShimmer = childView.findViewById(R.id.heartRateWeekGraphShimmer);
        nonMonReelShimmer = childView.findViewById(R.id.nonMonReelShimmer);
        servicesWeOfferShimmer = childView.findViewById(R.id.servicesWeOfferShimmer);
        topSixServicesShimmer = childView.findViewById(R.id.topSixServicesShimmer);
        topSixServices = childView.findViewById(R.id.topSixServices);
        familyMemberShimmer.c();
        nonMonReelShimmer.c();
        servicesWeOfferShimmer.c();
        topSixServicesShimmer.c();
        scrollView = childView.findViewById(R.id.nestedScrollView);
        DriefCaseApplication.setHostContext(context);
        // A failure while applying fonts is only logged, so the view is still returned with
        // default typefaces.
        try {
            AppConstants.applyFontRecursively(childView.findViewById(R.id.parent));
        } catch (Exception e) {
            AppUtils.logMessage("ViewGroup", "ViewGroup error:" + e.getMessage());
        }
        familyMembers = new ArrayList();
        analytics = FirebaseAnalytics.getInstance(context);
        clevertapClient = com.clevertap.android.sdk.j.F(context);
        userIcon = childView.findViewById(R.id.icUser);
        memberName = childView.findViewById(R.id.tvMemberName);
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
        adViewParent = childView.findViewById(R.id.adViewParent);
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
        bannerDots = childView.findViewById(R.id.dotsIndicator);
        TextView aboutDriefcase = childView.findViewById(R.id.aboutDriefcase);
        aboutDriefcase.setOnClickListener(view -> onAboutClicked(view));
        presenter = new DashboardImpl(context, this);
        // Registered on view creation and unregistered in onDestroyView. Moving either call to
        // another lifecycle step means moving the other with it, or the receiver stays registered
        // or gets registered twice.
        LocalBroadcaster.getInstance(context).registerReceiver(connectivityReceiver,
                new IntentFilter("createAbha"));
        vaccinationCard = childView.findViewById(R.id.vaccinationCard);
        // The card's tag must hold a Model_MediaItem before it can be clicked. If no tag is set,
        // item is null and reading its title throws. The bundle keys must match the names the
        // receiving fragment reads.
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
        // The key must match the one used by whoever posts the result. Passing this fragment as
        // the lifecycle owner means the listener is only delivered while the fragment is at least
        // started, and it is cleared when the fragment is destroyed.
        getParentFragmentManager().setFragmentResultListener("current_running_token_timer_action", this, (requestKey, bundle) -> onActionReceived(requestKey, bundle));
        return childView;
    }

    /**
     * Undoes what the view lifecycle set up. The trial flag raised in onResume is cleared here,
     * not in onPause, so it stays set while the fragment is only paused.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DriefCaseApplication.isTrialActive = false;
        // handler may never have been created, so callbacks are removed only when it exists.
        if (handler != null)
            handler.removeCallbacks(refreshRunnable);
        // Dropped with the view so the adapter does not keep references to views that no longer
        // exist.
        this.serviceAdapter = null;
        LocalBroadcaster.getInstance(context).unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceivers();
        pauseAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        DriefCaseApplication.setClientSecret("");
        // The consent flag is cleared before the ad is shown, so a single grant of consent leads
        // to one interstitial, not one per resume.
        if (DriefCaseApplication.isConsentGiven()) {
            DriefCaseApplication.setConsentGiven(false);
            InterstitialAdLoader.show(requireActivity(), () -> {
            });
        }
        // Data is reloaded on every resume, not only on creation, so the screen reflects changes
        // made on other screens.
        presenter.refreshData();
        // Services are loaded only when a main user pin is stored. getMainUserPin must not return
        // null here, since isEmpty would throw outside any try block.
        if (!DriefCaseApplication.getMainUserPin().isEmpty()) {
            hasAbhaAddresses = true;
            presenter.loadServices("");
        }
        try {
            // The stored value is parsed with the pattern yyyy-MM-dd and compared with today. A
            // gap of 6 days or more requests the review prompt, while 5 does not. A value that
            // fails to parse throws, which is caught, so resume carries on without a prompt.
            long diff = DateUtils.getDaysBetween(DriefCaseApplication.getUserDisplayName(), DateUtils.formatNow("yyyy-MM-dd"), "yyyy-MM-dd");
            if (diff > 5) {
                requestAppReview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Throttles the check to one per calendar day. The stored day and today are both
            // written as dd/MM/yyyy, and only string equality is used, so the two must keep the
            // same pattern.
            String popupDate = DriefCaseApplication.readPrefByKey("appUpdatePopupDate");
            // Locale.US keeps the digits and separators stable whatever the device locale is.
            // Otherwise the stored string might never equal the newly formatted one.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            Date date = new Date();
            // The day is recorded only when the network is up, so an offline resume does not use
            // up that day's check. A null popupDate throws on equals and is caught, which skips
            // the check for this resume.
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
            // Raised while the dashboard is showing and lowered again in onDestroyView.
            DriefCaseApplication.isTrialActive = true;
            // getActivity() can be null if the fragment is detached. The outer catch then also
            // skips the remaining steps in this block.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            DriefCaseApplication.setDialogShown(true);
            if (getArguments() != null) {
                try {
                    // The flag is removed once read. Fragment arguments survive recreation, so
                    // leaving it in place would set completeKycPending again on every later
                    // resume.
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
}

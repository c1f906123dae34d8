package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.model.AbhaAddressDetails;
import apps.driefcase.com.model.AbhaAddressQueueToken;
import apps.driefcase.com.model.GetAllServicesDetailsModel;
import apps.driefcase.com.model.GetAllServicesModel;
import apps.driefcase.com.requestmodels.GetUserProfileDetailsRequestModel;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * Dashboard screen. It shows the selected ABHA address, the appointment token, the service list
 * and the banner dots, and it mirrors the chosen address and token into DriefCaseApplication so
 * other screens can read them.
 */
public class DashboardFragment extends Fragment implements DashboardView,
        CarouselListener,
        AbhaActionHandler,
        ActivityResultCallback,
        AppStateListener {

    private static final String TAG = "DashboardFragment";

    private static final String EVENT_CHANGE_LANGUAGE_ICON_CLICKED = "DFC3 Dashboard Change Language Icon Clicked";
    private static final String EVENT_WHATSAPP_CLICKED = "DFC3 Dashboard WhatsApp Clicked";
    private static final String EVENT_USER_PROFILE_ICON_CLICKED = "DFC3 Dashboard User Profile Icon Clicked";
    private static final String EVENT_VIEW_ABHA_DETAILS_CLICKED = "DFC3 Dashboard Family Member Name Clicked";

    private TextView memberNameText;
    private TextView abhaAddressText,abhaAddressText2;
    private ImageView profileIcon, notificationIcon;
    private LinearLayout birthdayContainer, bloodContainer, dotsContainer, bannerContainer;
    private RelativeLayout bannerContainer2;
    private TextView actionButton;
    private Button actionButton2;
    private TextView addAddressText;
    private ImageView[] bannerIndicators;
    private CardView healthCardView;
    private ShimmerFrameLayout shimmerLayout;
    private ImageView familyIcon;
    private LinearLayout abhaCardLayout;
    private boolean adLoaded;
    private boolean hasBanner;
    private LinearLayout bpmDetailsLayout;
    private RecyclerView recyclerView;
    private LinearLayout bannerLayout;
    private com.clevertap.android.sdk.j clevertapClient;
    private String loadingMessage;
    private boolean completeKycPending;
    private FirebaseAnalytics analytics;
    private String abhaAddress2 = "";
    private boolean hasHealthIdNumber = false;
    private boolean hasPendingReview = false;
    private boolean hasPendingTokens = false;
    private boolean hasAbhaAddresses = false;
    private ArrayList<AbhaAddressDetails> abhaAddressDetails;
    private ArrayList<AbhaAddressQueueToken> abhaAddressTokens;

    private String currentAbhaAddress = "";
    private String providerName = "";
    private String userMobile = "";
    private String userGender = "";
    private LocalDocumentStore abhaDatabase;
    private Context context;
    private DashboardPresenter presenter;
    private LinearLayoutManager layoutManager;
    private Handler handler;
    Runnable refreshRunnable;

    private String[] cachedAbhaCard;
    private FrameLayout appointmentContainer;
    private ServiceListAdapter bannerAdapter;

    private int pageCount;



    /**
     * Runs only when the service at position has a non-empty in-app URL. The first detail whose
     * serviceid matches, ignoring case, supplies the id and short code. If nothing matches, empty
     * strings are stored and replace any earlier values.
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
            DriefCaseApplication.setServiceShortCode(location);
        }
    }

    /**
     * Only an "action" of "start" does anything. A missing action is ignored.
     */
    private void onActionReceived(String actionName, Bundle bundle) {
        String action = bundle.getString("action");
        if (action == null) return;

        if (action.equals("start")) {
            handleStartAction();
        }
    }

    /**
     * Applies the ABHA address list from the server. It mirrors every entry into the local store,
     * then builds cachedAbhaCard from the current member's entries. A null list throws inside the
     * try block and is swallowed, so the profile and argument checks at the end still run.
     */
    private void loadHealthIdList(ArrayList<AbhaAddressDetails> abhaAddressDetails) {
        // The loader is hidden first so it goes away even if the processing below throws.
        LoaderManager.getInstance().hideLoader();
        this.abhaAddressDetails = abhaAddressDetails;
        int counter = 0;
        try {
            if (!abhaAddressDetails.isEmpty()) {
                AppUtils.logMessage(TAG, "getHealthIdList: MemberID: " + abhaAddress2);
                String memberId = abhaAddress2;
                if (memberId == null) {
                    abhaAddress2 = "";
                }
                // A blank abhaAddress2 means the member id comes from DriefCaseApplication
                // instead. This also covers a null abhaAddress2, which was just reset to "".
                if (abhaAddress2.trim().isEmpty()) {
                    memberId = DriefCaseApplication.getMemberId();
                }
                // The counter matches trimmed user ids ignoring case. It sizes cachedAbhaCard, so
                // every fill branch below must place exactly that many entries.
                for (int i = 0; i < abhaAddressDetails.size(); i++) {
                    if (abhaAddressDetails.get(i).getUserId().trim().equalsIgnoreCase(memberId)) {
                        counter++;
                    }

                    // Each entry's store write has its own try block, so one failed insert or
                    // update does not stop the rest of the loop. Every entry is written, not only
                    // the current member's.
                    try {
                        if (!abhaDatabase.isAbhaAddressExists(abhaAddressDetails.get(i).getUserId())) {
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
                if (hasHealthIdNumber) {
                    addAddressText.setVisibility(View.GONE);
                } else {
                    addAddressText.setVisibility(View.VISIBLE);
                }

                // Order sets the default choice, since slot 0 is used when nothing is selected.
                // The selected address comes first, then other addresses with a token, then
                // addresses with no token. For example, with selected "b", b (token), a (token)
                // and c (no token) give [b, a, c].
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
                    // Without pending tokens, addresses that have a health id number come before
                    // those that don't.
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

                if (cachedAbhaCard.length > 0) {
                    // An already selected address wins. After that comes a non-empty userGender,
                    // and last the first cached entry. The API endpoint gets the trimmed entry,
                    // while the displayed and selected value is also lower-cased.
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
                    abhaAddressText2.setVisibility(View.GONE);
                    shimmerLayout.setVisibility(View.GONE);
                    abhaAddressText.setVisibility(View.VISIBLE);


                    // Matches on the trimmed address ignoring case. If several entries match, the
                    // last one wins for the token, provider and ids.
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
                    // userMobile holds the token number here. An empty token clears the queued
                    // token and provider and hides the appointment card. A null token only hides
                    // the card.
                    if (userMobile != null) {
                        if (!userMobile.isEmpty()) {
                            String tokenDate = dateFormat.format(date);
                            try {
                                String[] dateNeww = DateUtils.reformatDate(dateFormat.format(date), "dd/MM/yyyy", "dd-MMM-yyyy").split("-");
                                String tokenDate1 = dateNeww[1] + " " + dateNeww[0] + " " + dateNeww[2];
                            } catch (Exception ignored) {
                                ignored.printStackTrace();
                            }
                            DriefCaseApplication.setQueueAbhaAddress(currentAbhaAddress);
                            DriefCaseApplication.setQueueTokenNumber(userMobile);
                            // The provider is stored only when it is non-empty, so an earlier
                            // provider value stays in that case.
                            if (providerName != null) {
                                if (!providerName.isEmpty()) {
                                    DriefCaseApplication.setQueueProvider(providerName);
                                }
                            }
                            showAppointmentToken();
                        } else {
                            DriefCaseApplication.setQueueTokenNumber("");
                            DriefCaseApplication.setQueueProvider("");
                            appointmentContainer.setVisibility(View.GONE);
                        }
                    } else {
                        appointmentContainer.setVisibility(View.GONE);
                    }

                    // The pending flag is cleared before use, so the picker opens at most once per
                    // request. It lists addresses with a null or empty health id number across all
                    // members.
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
                    currentAbhaAddress = "";
                    showAbhaAddressState();
                    DriefCaseApplication.setSelectedAbhaAddress("");
                    DriefCaseApplication.setApiEndpoint("");
                    DriefCaseApplication.setAbhaAddressAvailable(false);
                }
                // Runs for the empty array too, so the app-wide list is replaced even when the
                // member has no addresses.
                DriefCaseApplication.setAbhaAddresses(cachedAbhaCard);

            } else {
                currentAbhaAddress = "";
                showAbhaAddressState();
                DriefCaseApplication.setAbhaAddressAvailable(false);
                // The reset runs on a new single-thread executor, off the calling thread.
                Executors.newSingleThreadExecutor().execute(() -> {
                    resetPinCodeManager();
                });
            }


        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // Either pending flag opens the profile view, whatever happened above.
        if (DriefCaseApplication.isProfileUpdatePending() || DriefCaseApplication.isProfileSetupPending()) {
            presenter.showProfileView(true, false);
        }


        // The flag is removed from the arguments so the ABHA details screen opens only once per
        // argument bundle.
        if (getArguments() != null && getArguments().getBoolean("openAbhaCardAfterKyc", false)) {
            Bundle args = getArguments();
            args.remove("openAbhaCardAfterKyc");
            AbhaDetailsFragment abhaDetailsFragment = new AbhaDetailsFragment();
            AppNavigationActivity.getInstance().replaceFragment(abhaDetailsFragment);

        }
    }


    private void requestUserProfile(String accessToken, GetUserProfileDetailsRequestModel requestModel, String abhaAddress2, int patientId, String fName) {
        ApiClient.forUrl("").withToken("").getUserProfileDetails(abhaAddress2, accessToken, requestModel)
                .enqueue(new ProfileDetailsCallback(this,requestModel));
    }

    /**
     * Rebuilds the address state from the local store, keyed by abhaAddress2.
     */
    private void loadAbhaAddresses() {
        abhaAddressTokens = abhaDatabase.getMemberDetails(abhaAddress2);
        if (!abhaAddressTokens.isEmpty()) {
            // When tokens are pending, each stored row is rewritten with an empty queue token.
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
            // Sized to the full list. In both branches each address goes to its own index, so the
            // list order is kept. With a health id number, the two passes together fill every
            // slot. Otherwise, entries with an empty address leave their slot null.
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
            // Only slot 0 is checked before the state is treated as available.
            if (cachedAbhaCard[0] != null) {
                for (int i = 0; i < abhaAddressTokens.size(); i++) {
                    // Exact comparison here, unlike the trimmed, case-insensitive match used when
                    // loading from the server.
                    if (abhaAddressTokens.get(i).getAbhaAddress().equals(currentAbhaAddress)) {
                        userMobile = abhaAddressTokens.get(i).getQueueToken();
                    }
                }
                DriefCaseApplication.setAbhaAddressAvailable(true);
                // An existing selection is kept; the first cached address, trimmed and
                // lower-cased, is used only when none is set.
                if (DriefCaseApplication.getSelectedAbhaAddress().isEmpty()) {
                    DriefCaseApplication.setSelectedAbhaAddress(cachedAbhaCard[0].trim().toLowerCase());
                    currentAbhaAddress = cachedAbhaCard[0].trim().toLowerCase();
                } else {
                    currentAbhaAddress = DriefCaseApplication.getSelectedAbhaAddress();
                }
                abhaAddressText.setText(currentAbhaAddress);
                abhaAddressText2.setVisibility(View.GONE);
                shimmerLayout.setVisibility(View.GONE);
                abhaAddressText.setVisibility(View.VISIBLE);
                DriefCaseApplication.setSelectedAbhaAddress(currentAbhaAddress);
            }
            // A null token leaves the appointment card and the queued values as they are.
            if(userMobile!=null){
                if(!userMobile.isEmpty()){
                    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                    Date date = new Date();
                    String tokenDate = dateFormat.format(date);
                    try {
                        String[] dateNeww = DateUtils.reformatDate(dateFormat.format(date), "dd/MM/yyyy", "dd-MMM-yyyy").split("-");
                        String tokenDate1 = dateNeww[1] + " " + dateNeww[0] + " " + dateNeww[2];
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                    DriefCaseApplication.setQueueTokenNumber(userMobile);
                    // The provider is stored even when empty, unlike the server path.
                    DriefCaseApplication.setQueueProvider(providerName);
                    showAppointmentToken();
                }else{
                    DriefCaseApplication.setQueueTokenNumber("");
                    DriefCaseApplication.setQueueProvider("");
                    appointmentContainer.setVisibility(View.GONE);
                }
            }


        } else {
            AppUtils.logMessage(TAG, "Abha address not found");
            currentAbhaAddress = "";
            showAbhaAddressState();
            DriefCaseApplication.setSelectedAbhaAddress("");
            DriefCaseApplication.setApiEndpoint("");
            DriefCaseApplication.setAbhaAddressAvailable(false);
            if (completeKycPending) {
                completeKycPending = false;
                onAbhaNumberChecked("");
            }
        }
    }

    /**
     * Each tap is logged to CleverTap and Firebase before the dialog opens.
     */
    private void onLanguageIconClicked(View view) {
        clevertapClient.d0(EVENT_CHANGE_LANGUAGE_ICON_CLICKED);
        analytics.logEvent("dfc3_dsb_change_language_icon_clicked", new Bundle());
        AppNavigationActivity.getInstance().showChangeLanguageDialog();
    }

    private void onWhatsAppClicked(View view) {
        analytics.logEvent("dfc3_dsb_whatsapp_clicked", new Bundle());
        clevertapClient.d0(EVENT_WHATSAPP_CLICKED);
        if (isWhatsAppInstalled()) {
            try {
                Intent whatsAppIntent = new Intent(Intent.ACTION_VIEW);
                // Restricting the intent to the WhatsApp package keeps the link from opening in a
                // browser. A launch failure falls through to the toast.
                whatsAppIntent.setPackage("com.whatsapp");
                String whatsAppUrl = "https://api.whatsapp.com/send?phone=+910000000000";
                whatsAppIntent.setData(Uri.parse(whatsAppUrl));
                startActivity(whatsAppIntent);
            } catch (Exception ignore) {
                ignore.printStackTrace();
                // The cast assumes context is an Activity.
                ToastHelper.getInstance().showToast((Activity) context, getString(R.string.unable_to_launch_whatsapp));
            }
        } else {
            ToastHelper.getInstance().showToast((Activity) context, getString(R.string.Whatsapp_is_not_installed_on_your_phone));
        }


    }

    /**
     * The handler is created once and reused. Each call posts refreshRunnable again after the
     * configured interval, converted from seconds to milliseconds, for example 5 gives 5000 ms.
     * The no-argument Handler binds to the calling thread's looper.
     */
    private void setupRecyclerView() {
        bannerAdapter = new ServiceListAdapter(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(bannerAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(refreshRunnable, DriefCaseApplication.getRefreshIntervalSeconds() * 1000L);
    }

    private void onProfileIconClicked(View view) {
        analytics.logEvent("dfc3_dsb_user_profile_icon_clicked", new Bundle());
        clevertapClient.d0(EVENT_USER_PROFILE_ICON_CLICKED);
        presenter.showProfileView(false, false);
    }

    /**
     * Rebuilds one dot per page. A count of zero or less leaves the container empty and keeps the
     * old bannerIndicators array.
     */
    private void setupPageIndicator(int count) {
        dotsContainer.removeAllViews();
        if (count <= 0) {
            return;
        }
        bannerIndicators = new ImageView[count];
        int dotSize = dpToPx(8);
        // Each dot gets half the spacing on each side, so 6 dp becomes 3 dp per side, which puts 6
        // dp between neighbouring 8 dp dots.
        int spacing = dpToPx(6);

        for (int i = 0; i < count; i++) {
            ImageView indicator = new ImageView(context);
            indicator.setImageDrawable(
                    oK.getDrawable(context, R.drawable.default_dot)
            );

            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(dotSize, dotSize);
            params.setMargins(spacing / 2, 0, spacing / 2, 0);

            dotsContainer.addView(indicator, params);
            bannerIndicators[i] = indicator;
        }

        // Marks the first page as current once all dots exist.
        updatePrimaryDots(0);
    }

    private void onFamilyMemberNameClicked(View view) {
        analytics.logEvent("dfc3_dsb_family_member_name_clicked", new Bundle());
        clevertapClient.d0(EVENT_VIEW_ABHA_DETAILS_CLICKED);
        presenter.showProfileView(false, false);
    }



}

/*
 * Runs the ABHA screen for the selected ABHA address across three tabs: the card image; the
 * consent, locker, subscription and authorization requests; and the linked health providers. Most
 * actions need an ABHA token (xToken). dispatchTokenAction looks one up, refreshAbhaToken
 * regenerates an expired one, and showOtpVerification falls back to an OTP dialog. Each of these
 * carries an integer action code so the action can resume: 0 card, 1 Wallet profile, 3 edit
 * profile, 5 consent PIN, 6 re-KYC, 7 save PDF, 8 WhatsApp, 9 unlink. Card and profile answers are
 * cached in app files behind a 19-character timestamp and fetched again once older than the
 * configured interval. The profile feeds a Google Wallet pass, and static lists share consent and
 * provider data with other screens.
 */
package unnamed;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import com.google.gson.Gson;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.ChangeConsentPinActivity;
import apps.driefcase.com.activity.ConsentRequestDetail;
import apps.driefcase.com.activity.LinkProviderActivity;
import apps.driefcase.com.model.AbhaAddressAbhaNumber;
import apps.driefcase.com.model.AbhaAddressDetails;
import apps.driefcase.com.model.AbhaCardSendAndSavePdfRequest;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.ConsentRequestList;
import apps.driefcase.com.model.CreateConsentPinRequest;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.GetAbhaProfileRequest;
import apps.driefcase.com.model.GetAbhaTokenRequest;
import apps.driefcase.com.model.GetPhrAbhaCardRequest;
import apps.driefcase.com.model.HipId;
import apps.driefcase.com.model.LinkAbhaAddressRequest;
import apps.driefcase.com.model.LinkAbhaNumberInitRequest;
import apps.driefcase.com.model.LockerSetupRequestModel;
import apps.driefcase.com.model.LoginWithAbhaNumberRequestModel;
import apps.driefcase.com.model.PatientInfoResponse;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;
import apps.driefcase.com.model.RekycGenerateOtpRequest;
import apps.driefcase.com.model.SubscriptionsRequest;
import apps.driefcase.com.model.UpdateHealthIdNumberRequest;
import apps.driefcase.com.model.UserAuthorizationRequestModel;
import apps.driefcase.com.model.UserConsentDetailModel;
import apps.driefcase.com.model.UserConsentModel;
import apps.driefcase.com.model.UserConsentResponse;
import apps.driefcase.com.model.V3PhrProfileResponse;
import apps.driefcase.com.model.WhatsAppOptInRequestModel;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.pay.Pay;
import com.google.android.gms.pay.PayClient;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The non-lifecycle overrides, onProvidersLoaded, showConsentList and onHipSelected, receive
 * results from objects built with this fragment as their listener: the provider manager, the
 * consent loader and the provider list adapter. Fields are filled by lifecycle methods and network
 * callbacks, and the static members below outlive any one instance.
 */
public class AbhaDetailsFragment extends Fragment implements ProviderListCallback, ConsentResultListener {
    /**
     * Consent opened in the detail screen. showConsentList sets it just before starting
     * ConsentRequestDetail, which can read it through getSelectedConsent. Because it is static, it
     * outlives this fragment and is shared by every instance.
     */
    private static ConsentItem selectedConsent;
    /**
     * Provider detail map from the last onProvidersLoaded call. Being static, it stays null until
     * providers have loaded once in the process.
     */
    static HashMap providerMap;
    /**
     * Replaced as a whole by onHipSelected with the list its caller passes in. Anyone still
     * holding the old reference keeps the old list.
     */
    public static ArrayList hipList = new ArrayList<>();
    /**
     * Pending and approved lists are rebuilt as new objects on every splitConsentRequests call.
     * References handed out earlier by the getters keep their old contents rather than seeing the
     * new split.
     */
    static ArrayList pendingRequests = new ArrayList<>();
    static ArrayList approvedRequests = new ArrayList<>();
    /**
     * Copy of approvedRequests taken in showConsentList, or whatever list was last set through
     * setApprovedConsents.
     */
    static ArrayList approvedConsents = new ArrayList<>();
    ViewPager viewPager;
    /**
     * Loads consent requests for an address and answers through showConsentList. load is called
     * from the requests tab, from loadTabContent, and after result codes 7777 and 6060.
     */
    ConsentRequestLoader consentLoader;
    /**
     * True when the ABHA account already has a consent PIN, as reported by applyPatientInfo or set
     * by onConsentPinCreated. Action 5 uses it to choose ChangeConsentPinActivity over the create
     * dialog; it starts false.
     */
    private boolean consentPinSet;
    /**
     * Text for the consent PIN entry in the settings sheet. It starts as the change label and
     * becomes the create label when the patient info shows no PIN.
     */
    private String consentPinLabel;
    /**
     * Create-PIN dialog. showConsentPinDialog replaces it on every call, and onConsentPinCreated
     * dismisses whichever one is current.
     */
    private Dialog consentPinDialog;
    private CardView settingsCardView;
    private CardView abhaCardView;
    /**
     * Set from the isViewAbhaCardFromAppShortcuts argument. When true, the spinner's selection
     * callback skips loading tab content, because the shortcut path loads the card itself with the
     * token from the arguments.
     */
    private boolean openedFromShortcut;
    /**
     * Google Pay client, used to check Wallet availability and to save the pass with request code
     * 999.
     */
    private PayClient payClient;
    /**
     * Shown only after a pass has been built and Wallet is known to be supported. Several paths
     * test it for GONE to decide whether the profile for the pass still has to be loaded.
     */
    private ImageView addToWalletButton;
    private LinearLayout actionButtonsLayout;
    private LinearLayout kycErrorLayout;
    private LinearLayout adViewParent;
    private TextView kycErrorText;
    Context context;
    private TextView completeKycText;
    TabLayout tabsLayout;
    /**
     * Re-KYC intent. Action 6 adds the ABHA token as x_token_kyc and starts it; within this class
     * it is assigned only through setKycIntent.
     */
    private Intent kycIntent;
    ImageView abhaCardImage;
    private View rootView;
    /**
     * Open OTP dialog, if any. showOtpVerification opens nothing while this is non-null, so it is
     * reset when a token arrives, on cancel, and on every main-tab change. onStop only hides the
     * dialog.
     */
    OtpDialog otpVerifier;
    /**
     * Guards loadAdBanner so one fragment instance adds at most one AdView. It is set before the
     * view is added and never reset.
     */
    private boolean adLoaded;
    /**
     * Currently selected ABHA address. The spinner stores it lower-cased. It keys the cache file
     * names, the pending-request map entries and the server requests made here.
     */
    String abhaAddress;
    private String adUnitId;
    LinearLayout saveToHealthLockerLayout;
    ImageView shareImage;
    /**
     * OTP helper for the link flow, created once by startSmsHelper. handleActivityResult feeds it
     * SMS text for request codes 1002 and 1004.
     */
    private ProgressIndicator smsCodeHelper;
    ImageView settingsIcon;
    /**
     * Same kind of helper for the re-KYC flow, created once by startSmsHelperAlt and fed by the
     * same SMS results.
     */
    private ProgressIndicator smsCodeHelperAlt;
    ImageView whatsAppIcon;
    RelativeLayout abhaCardLayout;
    RelativeLayout requestsView;
    RelativeLayout providersView;
    private FirebaseAnalytics analytics;
    private CleverTapAPI clevertap;
    /**
     * Card image decoded from the cached Base64 text. The share icon sends it as PNG, and it can
     * also be read or replaced through the static accessors.
     */
    private Bitmap abhaCardBitmap;
    private Spinner abhaAddressSpinner;
    /**
     * Addresses shown in the spinner, taken from the application's cached keys. A spinner position
     * indexes this array directly.
     */
    private String[] abhaAddresses;
    private FloatingActionButton addProviderButton;
    private HealthDataProviderList providerManager;
    ProviderListAdapter providerListAdapter;
    private ExpandableListView providerList;
    private RelativeLayout noProvidersLayout;
    TabLayout requestTabs;
    boolean cardLoading = false;
    /**
     * ABHA number paired with abhaAddress; empty means none is known. An empty number hides re-KYC
     * and unlink in the settings sheet, and it makes displayAbhaCardImage call
     * requestHealthIdUpdate after a card is drawn.
     */
    private String abhaNumber = "";
    /**
     * ABHA token for the selected address. Several checks treat null, empty, the literal "null" or
     * the bare word "Bearer" as no token. fetchAbhaProfile may store it with a "Bearer " prefix.
     */
    private String xToken = "";
    /**
     * Consent id passed in the arguments. showConsentList opens the detail screen for the request
     * carrying this id.
     */
    private String consentId = "";
    /**
     * Wallet pass JSON built by processProfileResponse and passed to savePasses. It is empty when
     * building failed.
     */
    private String walletJwt = "";
    /**
     * These profile fields are written by processProfileResponse and read only by
     * buildWalletPassJwt. Some of them are normalised in place there.
     */
    private String address = "";
    private String districtCode = "";
    private String districtName = "";
    private String dateOfBirth = "";
    private String gender = "";
    private String mobileNumber = "";
    private String name = "";
    private String stateName = "";
    private String stateCode = "";
    /**
     * Set by the first checkConsentPinExists call and cleared only by onConsentPinCreated. The
     * patient-info request therefore goes out at most once until a PIN is created.
     */
    private boolean consentPinRequested = false;
    /**
     * Transaction id from the last startSmsHelper or startSmsHelperAlt call, readable and writable
     * through the static accessors.
     */
    private String smsCode = "";

    /**
     * The static getters below hand the live shared objects to other screens rather than copies,
     * so callers see later in-place changes but not replacements.
     */
    public static ArrayList getHipList() {
        return hipList;
    }

    public static ConsentItem getSelectedConsent() {
        return selectedConsent;
    }

    public static HashMap getProviderMap() {
        return providerMap;
    }

    public static ArrayList getApprovedRequests() {
        return approvedRequests;
    }

    public static void setSelectedConsent(ConsentItem consentItem) {
        AbhaDetailsFragment.selectedConsent = consentItem;
    }

    public static ArrayList getApprovedConsents() {
        return approvedConsents;
    }

    public static ArrayList getPendingRequests() {
        return pendingRequests;
    }

    /**
     * Replaces the shared reference. showConsentList overwrites it again with a copy of
     * approvedRequests on its next run.
     */
    public static void setApprovedConsents(ArrayList consents) {
        AbhaDetailsFragment.approvedConsents = consents;
    }

    /**
     * Inflates the view, creates the three main tabs and the address spinner, then picks the first
     * view to show from the arguments. The card-tab click handlers are attached by
     * showAbhaCardView, and the main-tab listener is attached later in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigns context and applies the locale in one expression. Every later line that reads
        // this.context depends on this assignment coming first.
        AppConstants.applyAppLocale(this.context = getContext());
        // Marks the app as syncing while this screen is alive; onStop clears the flag again.
        DriefCaseApplication.setSyncing(true);
        this.payClient = Pay.getClient(this.context);
        this.analytics = FirebaseAnalytics.getInstance(this.context);
        this.clevertap = CleverTapAPI.getDefaultInstance(this.context);
        this.consentPinLabel = this.context.getString(R.string.change_consent_pin);
        this.rootView = inflater.inflate(R.layout.abha_details_fragment, container, false);
        this.tabsLayout = rootView.findViewById(R.id.tabsLayout);
        // The tab order fixes the positions used elsewhere: 0 card, 1 requests, 2 providers. The
        // onResume listener, loadTabContent and the argument handling below all rely on these
        // positions.
        this.tabsLayout.addTab(tabsLayout.newTab().setText(getString(R.string.abha)));
        this.tabsLayout.addTab(tabsLayout.newTab().setText(getString(R.string.requests)));
        this.tabsLayout.addTab(tabsLayout.newTab().setText(getString(R.string.providers)));
        this.addToWalletButton = rootView.findViewById(R.id.addToGoogleWalletButton);
        this.adViewParent = rootView.findViewById(R.id.adViewParent);

        // Runs only after adViewParent has been found, because the banner is added into it.
        loadAdBanner();

        addToWalletButton.setOnClickListener(this::onAddToWalletClick);

        // Bold face for the main tab labels; the tab listener in onResume applies it again after
        // each change.
        applyTabTypeface(tabsLayout, DriefCaseApplication.getBoldTypeface());
        abhaCardImage = rootView.findViewById(R.id.ivAbhaCard);
        ((TextView) rootView.findViewById(R.id.tvSaveToDocument)).setTypeface(DriefCaseApplication.getBoldTypeface());
        this.saveToHealthLockerLayout = rootView.findViewById(R.id.saveToHL);
        whatsAppIcon = rootView.findViewById(R.id.sendAbhaToWhatsApp);
        this.shareImage = rootView.findViewById(R.id.imgShare);
        this.abhaAddressSpinner = rootView.findViewById(R.id.abhaAddressSpinner);
        this.settingsIcon = rootView.findViewById(R.id.settings);
        this.abhaCardLayout = rootView.findViewById(R.id.abhaCardLayout);
        this.requestsView = rootView.findViewById(R.id.requestsDetailsView);
        this.providersView = rootView.findViewById(R.id.providersView);
        this.settingsCardView = rootView.findViewById(R.id.settingsCardView);
        this.abhaCardView = rootView.findViewById(R.id.abhaCardView);
        this.addProviderButton = rootView.findViewById(R.id.addProvider);
        this.kycErrorLayout = rootView.findViewById(R.id.kycIncompleteErrorLayout);
        this.actionButtonsLayout = rootView.findViewById(R.id.actionButtonsLayout);
        this.kycErrorText = rootView.findViewById(R.id.tvKycIncompleteError);
        this.completeKycText = rootView.findViewById(R.id.tvCompleteKyc);

        addProviderButton.setOnClickListener(this::onAddProviderClick);
        ((TextView) rootView.findViewById(R.id.linkProvider)).setOnClickListener(this::onLinkProviderClick);
        this.noProvidersLayout = rootView.findViewById(R.id.noProvidersLayout);
        this.providerList = rootView.findViewById(R.id.providerList);
        // Both receive this fragment as their listener, so provider results arrive in
        // onProvidersLoaded and consent results in showConsentList.
        this.providerManager = new ProviderManagerImpl(this.context, this);
        this.consentLoader = new ConsentRequestLoaderImpl(this.getContext(), this);
        this.requestTabs = rootView.findViewById(R.id.tabLayout);
        this.viewPager = rootView.findViewById(R.id.viewPager);

        ((ImageView) rootView.findViewById(R.id.downArrow)).setOnClickListener(this::onCaretDownClick);
        // The starting address is the one last shown on the dashboard. The spinner listener writes
        // it back whenever the selection changes.
        this.abhaAddress = DriefCaseApplication.getHealthIdOnDashboard();
        this.abhaAddresses = DriefCaseApplication.getCachedKeys();

        // Pairs each address of the current app user with its ABHA number. The list is captured by
        // the spinner listener below, which repeats the lookup on every selection.
        ArrayList numbers = new ArrayList<>();
        try {
            for (int i = 0; i < DriefCaseApplication.getItemList().size(); ++i) {
                // Only entries whose user id equals the app user id, ignoring case, are kept;
                // entries of other user ids are skipped.
                if (((AbhaAddressDetails) DriefCaseApplication.getItemList().get(i)).getUserId().equalsIgnoreCase(DriefCaseApplication.getAppUserId())) {
                    AbhaAddressAbhaNumber aaNumber = new AbhaAddressAbhaNumber();
                    aaNumber.setAbhaAddress(((AbhaAddressDetails) DriefCaseApplication.getItemList().get(i)).getAbhaAddress());
                    aaNumber.setAbhaNumber(((AbhaAddressDetails) DriefCaseApplication.getItemList().get(i)).getHealthIDNumber());
                    numbers.add(aaNumber);
                }
            }

            // There is no break, so when the same address appears twice the last entry's number
            // wins. With no match, abhaNumber stays empty.
            for (int i = 0; i < numbers.size(); ++i) {
                if (((AbhaAddressAbhaNumber) numbers.get(i)).getAbhaAddress().equalsIgnoreCase(this.abhaAddress)) {
                    this.abhaNumber = ((AbhaAddressAbhaNumber) numbers.get(i)).getAbhaNumber();
                }
            }
        } catch (Exception e) {
            // A failure here, such as a null item list, leaves abhaNumber empty. The card still
            // loads, and parseHealthIdNumber can fill the number from the token later.
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }

        try {
            // Adapter over abhaAddresses that uses the regular face for dropdown rows and the
            // medium face at 18 sp for the closed spinner.
            ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this.context, android.R.layout.simple_spinner_item, this.abhaAddresses) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    TextView itemView = (TextView) super.getDropDownView(position, convertView, parent);
                    itemView.setTypeface(DriefCaseApplication.getRegularTypeface());
                    return itemView;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View itemView = super.getView(position, convertView, parent);
                    TextView tv = (TextView) itemView;
                    tv.setTypeface(DriefCaseApplication.getMediumTypeface());
                    tv.setTextSize(18.0F);
                    return itemView;
                }
            };
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.abhaAddressSpinner.setAdapter(spinnerArrayAdapter);
            this.abhaAddressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Switching address drops the old number and token, so nothing belonging to
                    // the previous address is sent for the new one. The number is then looked up
                    // again in numbers.
                    AbhaDetailsFragment.this.abhaNumber = "";
                    AbhaDetailsFragment.this.xToken = "";
                    // Lower-cased before it is stored, so the dashboard id, the API endpoint and
                    // every key built from abhaAddress use lower case from here on.
                    AbhaDetailsFragment.this.abhaAddress = AbhaDetailsFragment.this.abhaAddresses[position].toLowerCase();
                    DriefCaseApplication.setHealthIdOnDashboard(AbhaDetailsFragment.this.abhaAddress);
                    // The endpoint is set from the address. createConsentPin later reads it back
                    // to find the cached token in the pending-request map.
                    DriefCaseApplication.setApiEndpoint(AbhaDetailsFragment.this.abhaAddress);

                    for (int i = 0; i < numbers.size(); ++i) {
                        if (((AbhaAddressAbhaNumber) numbers.get(i)).getAbhaAddress().equalsIgnoreCase(AbhaDetailsFragment.this.abhaAddress)) {
                            AbhaDetailsFragment.this.abhaNumber = ((AbhaAddressAbhaNumber) numbers.get(i)).getAbhaNumber();
                        }
                    }

                    // In shortcut mode the card was already loaded from the arguments, so no tab
                    // content is loaded from a selection here.
                    if (!AbhaDetailsFragment.this.openedFromShortcut) {
                        // Loads whatever the selected main tab shows for the new address. With
                        // xToken just cleared, tab 0 shows the cached card or ends in
                        // dispatchTokenAction with action 0.
                        AbhaDetailsFragment.this.loadTabContent(AbhaDetailsFragment.this.abhaAddress, AbhaDetailsFragment.this.abhaNumber, AbhaDetailsFragment.this.tabsLayout.getSelectedTabPosition());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Moves the spinner to the stored address. The comparison is exact, so it matches only
            // when the stored address has the same case as the cached key.
            if (!abhaAddress.isEmpty()) {
                for (int i = 0; i < this.abhaAddressSpinner.getCount(); ++i) {
                    if (this.abhaAddressSpinner.getItemAtPosition(i).equals(this.abhaAddress)) {
                        this.abhaAddressSpinner.setSelection(i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The arguments choose the entry point. It is either an app shortcut carrying its own
        // token, or a deep link into the providers or requests tab, with consentId kept for
        // showConsentList.
        if (this.getArguments() != null) {
            this.openedFromShortcut = this.getArguments().getBoolean("isViewAbhaCardFromAppShortcuts", false);
            if (this.openedFromShortcut) {
                this.xToken = this.getArguments().getString("xToken");
                this.abhaAddress = this.getArguments().getString("abhaAddress");
                this.abhaNumber = this.getArguments().getString("abhaNumber");
                this.loadAbhaCard(this.abhaAddress, this.abhaNumber, this.xToken);
            } else {
                this.consentId = this.getArguments().getString("consentId");
                if (this.getArguments().getBoolean("openProviders", false)) {
                    // Selecting a tab here runs no tab listener yet, because onResume adds it
                    // later, so the matching view is shown explicitly.
                    this.tabsLayout.getTabAt(2).select();
                    this.showProvidersView();
                } else if (this.getArguments().getBoolean("openRequests", false)) {
                    this.tabsLayout.getTabAt(1).select();
                    this.showRequestsView();
                } else {
                    this.showAbhaCardView();
                }
            }
        } else {
            // Without arguments the card tab is shown; its content comes from the spinner's first
            // selection callback.
            this.showAbhaCardView();
        }

        return this.rootView;
    }

    /**
     * Handles a pending auto-sync, applies fonts to the whole view again, and registers the
     * main-tab listener.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Auto-sync is a one-shot request. The card view is shown and both flags are cleared, so
        // the next resume does not repeat it.
        if (DriefCaseApplication.isAutoSyncEnabled()) {
            this.showAbhaCardView();
            DriefCaseApplication.setAutoSyncEnabled(false);
            DriefCaseApplication.setDataSyncing(false);
        }

        try {
            AppConstants.applyFontRecursively((ViewGroup) this.rootView.findViewById(R.id.parent));
        } catch (Exception e) {
            AppUtils.logMessage("ViewGroup", "ViewGroup error:" + e.getMessage());
        }

        // Every branch clears otpVerifier first, so the newly shown tab can open its own OTP
        // dialog; showOtpVerification refuses while the field is set.
        this.tabsLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    AbhaDetailsFragment.this.otpVerifier = null;
                    AbhaDetailsFragment.this.showAbhaCardView();
                } else if (tab.getPosition() == 1) {
                    // showRequestsView adds the Request and Approved sub-tabs each time it runs,
                    // so they are removed first to keep only one pair.
                    AbhaDetailsFragment.this.requestTabs.removeAllTabs();
                    AbhaDetailsFragment.this.otpVerifier = null;
                    AbhaDetailsFragment.this.showRequestsView();
                } else {
                    AbhaDetailsFragment.this.otpVerifier = null;
                    AbhaDetailsFragment.this.showProvidersView();
                }

                AbhaDetailsFragment.this.applyTabTypeface(AbhaDetailsFragment.this.tabsLayout, DriefCaseApplication.getBoldTypeface());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Hides an open OTP dialog without clearing otpVerifier, then ends the syncing state begun in
     * onCreateView.
     */
    @Override
    public void onStop() {
        super.onStop();
        OtpDialog verifier = this.otpVerifier;
        if (verifier != null && verifier.dialogOpen) {
            verifier.hide();
        }

        DriefCaseApplication.setSyncing(false);
    }

    /**
     * Shows the ABHA card for an address, preferring the file cache, and then checks whether a
     * consent PIN exists. The cache file <address>.txt holds a 19-character timestamp in the
     * "yyyy-MM-dd HH:mm:ss" pattern, followed by the card data that displayAbhaCardFromCache
     * reads.
     */
    public void loadAbhaCard(String abhaAddress, String abhaNumber, String xTokenGIV) {
        this.xToken = xTokenGIV;
        this.cardLoading = false;
        this.abhaNumber = abhaNumber;

        try {
            // displayAbhaCardFromCache hides this loader when a cached image decodes.
            LoaderManager.instance(this.context).show();
            String fileName = abhaAddress + ".txt";
            String cachedContents = this.readCachedFile(fileName);
            // An auto-sync request ignores the cache and goes straight to getHealthIdCard.
            if (cachedContents == null || DriefCaseApplication.isAutoSyncEnabled()) {
                cachedContents = "";
            }

            // A literal "null" written into the file counts as no cache.
            if (!cachedContents.isEmpty() && !cachedContents.equalsIgnoreCase("null")) {
                // Text shorter than 19 characters makes substring throw, and the catch below
                // fetches from the server instead.
                String oldCacheTime = cachedContents.substring(0, 19);
                AppUtils.logMessage("AbhaDetailsFragment", "Abha card Old cache time: " + oldCacheTime);
                // Example: a timestamp 45 minutes old gives minutesDiff 45. With an interval of
                // 30, the cached card is shown and then fetched again; with an interval of 60,
                // only the cached card is shown.
                int minutesDiff = DateUtils.getMinutesRemainder(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"), oldCacheTime, "yyyy-MM-dd HH:mm:ss");
                AppUtils.logMessage("AbhaDetailsFragment", "Abha card Cache time difference: " + minutesDiff);
                String oldCacheResponse = cachedContents.substring(19);
                AppUtils.logMessage("AbhaDetailsFragment", "Abha card Old cache Response: " + oldCacheResponse);
                this.displayAbhaCardFromCache(oldCacheResponse, this.xToken);
                // The profile is needed only to build the Wallet pass, so it loads while the
                // Wallet feature is on and the button is still hidden.
                if (DriefCaseApplication.isGoogleWalletEnabled() && this.addToWalletButton.getVisibility() == View.GONE) {
                    this.loadCachedAbhaProfile();
                }

                // A cached card is always shown first, even when stale. A fresh fetch starts only
                // once the cache is more than getAbhaCardCacheInterval() minutes old.
                if (minutesDiff > DriefCaseApplication.getAbhaCardCacheInterval()) {
                    this.getHealthIdCard(abhaAddress, this.xToken);
                }
            } else {
                this.getHealthIdCard(abhaAddress, this.xToken);
            }
        } catch (Exception e) {
            // Any failure while reading or parsing the cache falls back to a server fetch.
            this.getHealthIdCard(abhaAddress, this.xToken);
        }

        // Usability test for the token: null, empty, "null" or a bare "Bearer" skips the consent
        // PIN check.
        if (this.xToken != null && !this.xToken.isEmpty() && !this.xToken.equalsIgnoreCase("null") && !this.xToken.trim().equalsIgnoreCase("Bearer")) {
            // Snapshot of the token, since another flow may replace xToken before the app token
            // refresh answers.
            String currentXToken = this.xToken;
            // AuthTokenManager.refreshToken hands back a token, a response code and a message.
            // Only the token is used, together with the ABHA token captured above.
            new AuthTokenManager(this.context, (token, responseCode, message) -> {
                this.checkConsentPinExistsFor(currentXToken, token, responseCode, message);
            }).refreshToken();
        }
    }

    /**
     * Receives the provider groups, builds a new adapter each time, and switches between the list
     * and the empty state.
     */
    @Override
    public void onProvidersLoaded(ArrayList groups, HashMap childMap, HashMap detailMap, ArrayList parentList) {
        // Stored statically so other screens can read the details through getProviderMap.
        AbhaDetailsFragment.providerMap = detailMap;
        ProviderListAdapter adapter = this.providerListAdapter = new ProviderListAdapter(this.context, groups, childMap, detailMap, parentList, this);
        this.providerList.setAdapter(adapter);

        // A null or empty group list hides both the list and the add button and shows the
        // empty-state layout.
        if (groups != null) {
            if (groups.isEmpty()) {
                this.providerList.setVisibility(View.GONE);
                this.addProviderButton.setVisibility(View.GONE);
                this.noProvidersLayout.setVisibility(View.VISIBLE);
            } else {
                this.providerList.setVisibility(View.VISIBLE);
                this.addProviderButton.setVisibility(View.VISIBLE);
            }
        } else {
            this.providerList.setVisibility(View.GONE);
            this.addProviderButton.setVisibility(View.GONE);
            this.noProvidersLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows consent data for the selected address. It splits the data into pending and approved
     * lists, opens a deep-linked consent when its id is found, and attaches a pager over both
     * lists.
     */
    @Override
    public void showConsentList(UserConsentResponse responseModel) {
        try {
            this.splitConsentRequests(responseModel);

            // The loop runs over the page of requests in getRequests(). The first
            // request whose id equals consentId opens its detail screen with request code 7777;
            // handleActivityResult answers that code by reloading the list.
            for (int i = 0; i < responseModel.getConsents().getRequests().size(); ++i) {
                // A null consentId matches nothing, since equals(null) is false. A request with a
                // null id throws, and the catch then skips the pager set-up as well.
                if (((UserConsentDetailModel) responseModel.getConsents().getRequests().get(i)).getId().equals(this.consentId)) {
                    AppUtils.logMessage("ABHA matched", "ABHA matched");
                    ConsentItem item = new ConsentItem();
                    item.setConsentType(true);
                    item.setConsentDetail((UserConsentDetailModel) responseModel.getConsents().getRequests().get(i));
                    setSelectedConsent(item);
                    // Started through the activity, so the result for code 7777 is delivered to
                    // the activity, not to this fragment.
                    Intent intent = new Intent(this.context, ConsentRequestDetail.class);
                    ((Activity) this.context).startActivityForResult(intent, 7777);
                    break;
                }
            }

            // A separate copy, so later replacement of approvedRequests does not change
            // approvedConsents.
            approvedConsents = new ArrayList<>(approvedRequests);
            AppUtils.logMessage("AbhaDetailsFragment", "setConsentList(): userConsentRequestList.size(): " + pendingRequests.size());
            // The page count comes from the current request-tab count. With the two tabs from
            // showRequestsView the pager gets two pages, and with none it gets none. getActivity()
            // is null once the fragment is detached, which throws into the catch.
            ConsentPagerAdapter adapter = new ConsentPagerAdapter(this.context, this.getActivity().getSupportFragmentManager(), this.requestTabs.getTabCount(), pendingRequests, approvedRequests);
            // The tabs are linked to the pager before the adapter is set.
            this.requestTabs.setupWithViewPager(this.viewPager);
            this.viewPager.setAdapter(adapter);
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Sorts every request kind in the response into pendingRequests or approvedRequests by status.
     * REQUESTED, compared without case, means pending; any other status, whatever it is, goes to
     * approved.
     */
    public void splitConsentRequests(UserConsentResponse responseModel) {
        // Fresh lists are created first, so even a parse that fails immediately leaves no entries
        // from an earlier response.
        pendingRequests = new ArrayList<>();
        approvedRequests = new ArrayList<>();

        try {
            int i;
            UserConsentModel consents = responseModel.getConsents();
            // Example: consent statuses REQUESTED, GRANTED and DENIED give one pending and two
            // approved items, and itemCount ends at 1.
            if (consents != null && !responseModel.getConsents().getRequests().isEmpty()) {
                int itemCount = 0;
                for (i = 0; i < responseModel.getConsents().getRequests().size(); ++i) {
                    ConsentItem item = new ConsentItem();
                    item.setConsentType(true);
                    item.setConsentDetail((UserConsentDetailModel) responseModel.getConsents().getRequests().get(i));
                    // The period and requester are built only for the log lines below. A request
                    // without a permission, date range or requester throws and stops the whole
                    // split at that entry.
                    String consentPeriod = ((UserConsentDetailModel) responseModel.getConsents().getRequests().get(i)).getPermission().getDateRange().getFrom() + " TO " + ((UserConsentDetailModel) responseModel.getConsents().getRequests().get(i)).getPermission().getDateRange().getTo();
                    String requesterName = ((UserConsentDetailModel) responseModel.getConsents().getRequests().get(i)).getRequester().getName();
                    // Consent and locker statuses are trimmed before comparing, but subscription
                    // and authorization statuses are not. So " REQUESTED" with a leading space
                    // counts as pending only for the first two kinds.
                    if (((UserConsentDetailModel) responseModel.getConsents().getRequests().get(i)).getStatus().trim().equalsIgnoreCase("REQUESTED")) {
                        AppUtils.logMessage("AbhaDetailsFragment", "requester: " + requesterName + " | Consent: period: " + consentPeriod);
                        pendingRequests.add(item);
                        ++itemCount;
                    } else {
                        AppUtils.logMessage("AbhaDetailsFragment", "Approved Consent Request: requester: " + requesterName + " | Consent: period: " + consentPeriod);
                        approvedRequests.add(item);
                    }
                }

                AppUtils.logMessage("AbhaDetailsFragment", "Total consent Requested: " + itemCount);
            }

            if (responseModel.getLockerSetups() != null && !responseModel.getLockerSetups().getRequests().isEmpty()) {
                for (i = 0; i < responseModel.getLockerSetups().getRequests().size(); ++i) {
                    ConsentItem item = new ConsentItem();
                    item.setLockerType(true);
                    item.setLockerSetup((LockerSetupRequestModel) responseModel.getLockerSetups().getRequests().get(i));
                    // Locker setups are sorted by the status of their subscription object, not by
                    // a status of their own.
                    if (((LockerSetupRequestModel) responseModel.getLockerSetups().getRequests().get(i)).getSubscription().getStatus().trim().equalsIgnoreCase("REQUESTED")) {
                        pendingRequests.add(item);
                    } else {
                        approvedRequests.add(item);
                    }
                }
            }

            if (responseModel.getSubscriptions() != null && !responseModel.getSubscriptions().getRequests().isEmpty()) {
                for (i = 0; i < responseModel.getSubscriptions().getRequests().size(); ++i) {
                    ConsentItem item = new ConsentItem();
                    item.setSubscriptionType(true);
                    item.setSubscriptionRequest((SubscriptionsRequest) responseModel.getSubscriptions().getRequests().get(i));
                    if (((SubscriptionsRequest) responseModel.getSubscriptions().getRequests().get(i)).getStatus().equalsIgnoreCase("REQUESTED")) {
                        pendingRequests.add(item);
                    } else {
                        approvedRequests.add(item);
                    }
                }
            }

            AppUtils.logMessage("AbhaDetailsFragment", "responseModel.getAuthorization(): " + responseModel.getAuthorization());
            AppUtils.logMessage("AbhaDetailsFragment", "responseModel.getAuthorization().getRequests().size(): " + responseModel.getAuthorization().getRequests().size());
            if (responseModel.getAuthorization() != null && !responseModel.getAuthorization().getRequests().isEmpty()) {
                // Each kind sets its own type flag on ConsentItem together with its payload, so
                // one list can mix all four kinds.
                for (i = 0; i < responseModel.getAuthorization().getRequests().size(); ++i) {
                    ConsentItem item = new ConsentItem();
                    item.setAuthorizationType(true);
                    item.setAuthorizationRequest((UserAuthorizationRequestModel) responseModel.getAuthorization().getRequests().get(i));
                    if (((UserAuthorizationRequestModel) responseModel.getAuthorization().getRequests().get(i)).getStatus().equalsIgnoreCase("REQUESTED")) {
                        pendingRequests.add(item);
                    } else {
                        approvedRequests.add(item);
                    }
                }
            }
        } catch (Exception e) {
            // An exception keeps whatever was added before it, so one bad entry can leave the
            // lists partly filled.
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Asks Google Pay whether the Wallet API is available, passing argument 2 as given. Success
     * goes to onGoogleWalletAvailability and failure to onGoogleWalletError.
     */
    private void checkGooglePayAvailability() {
        this.payClient.getPayApiAvailabilityStatus(2).addOnSuccessListener((availabilityStatus) -> {
            this.onGoogleWalletAvailability(availabilityStatus);
        }).addOnFailureListener((e) -> {
            this.onGoogleWalletError(e);
        });
    }

    private void onGoogleWalletAvailability(Integer availabilityStatus) {
        // Status 0 shows the button and records support in the secure preferences, so
        // processProfileResponse skips this check on later loads. Any other status hides the
        // button, records no support and shows a toast.
        if (availabilityStatus.intValue() == 0) {
            this.addToWalletButton.setVisibility(View.VISIBLE);

            try {
                DriefCaseApplication.getSecurePrefs().edit().putBoolean("AddToGoogleWalletSupported", true).apply();
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }

            this.analytics.logEvent("add_to_google_wallet_btn_visible", new Bundle());
            this.clevertap.pushEvent("Add to Google Wallet Button Visible");
            // The card-refreshing flag triggers an automatic save, logged as a deep-link call. It
            // is cleared first, so the save happens once.
            if (DriefCaseApplication.isCardRefreshing()) {
                DriefCaseApplication.setCardRefreshing(false);
                Bundle params = new Bundle();
                params.putString("ABHAAddress", abhaAddress);
                params.putString("ABHANumber", this.abhaNumber);
                HashMap props = new HashMap<>();
                props.put("ABHAAddress", abhaAddress);
                props.put("ABHANumber", this.abhaNumber);
                this.analytics.logEvent("add_to_google_wallet_called_by_deeplink", params);
                this.clevertap.pushEvent("Add to Google Wallet Called By Deeplink", props);
                // Request code 999 is the code handleActivityResult checks for the save result.
                this.payClient.savePasses(this.walletJwt, (Activity) this.context, 999);
            }
        } else {
            this.addToWalletButton.setVisibility(View.GONE);

            try {
                DriefCaseApplication.getSecurePrefs().edit().putBoolean("AddToGoogleWalletSupported", false).apply();
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }

            ToastHelper.getInstance().show((Activity) this.context, this.context.getString(R.string.google_wallet_device_unsupported_error));
            this.analytics.logEvent("add_to_google_wallet_btn_not_visible", new Bundle());
            this.clevertap.pushEvent("Add to Google Wallet Button Not Visible");
        }
    }

    /**
     * A failed availability check hides the button but writes no preference, unlike an unsupported
     * status. The check therefore runs again on the next profile load.
     */
    private void onGoogleWalletError(Exception e) {
        this.addToWalletButton.setVisibility(View.GONE);
        ToastHelper.getInstance().show((Activity) this.context, this.context.getString(R.string.google_wallet_play_services_error));
        this.analytics.logEvent("add_to_google_wallet_btn_not_visible", new Bundle());
        this.clevertap.pushEvent("Add to Google Wallet Button Not Visible");
    }

    /**
     * Adds a medium-rectangle banner when the in-app ad configuration has an enabled entry of the
     * card banner type. The first matching entry wins; a missing configuration or one without a
     * match shows no ad.
     */
    private void loadAdBanner() {
        boolean adUnitFound = false;
        try {
            if (DriefCaseApplication.getInAppAdConfigs() != null) {
                JSONArray adConfigs = DriefCaseApplication.getInAppAdConfigs();
                for (int i = 0; i < adConfigs.length(); i++) {
                    JSONObject adConfig = adConfigs.getJSONObject(i);
                    if (adConfig.getString("ad_banner_unit_type").equalsIgnoreCase("adbanner.abhacard.banner.size250")
                            && adConfig.getBoolean("is_enabled")) {
                        this.adUnitId = adConfig.getString("ad_unit_id");
                        adUnitFound = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            // A parse error in the configuration returns before any view is added.
            return;
        }
        if (!adUnitFound) {
            return;
        }

        try {
            // adLoaded is set before the view is added, so even a failed load counts and this
            // instance creates no second banner.
            if (!this.adLoaded) {
                this.adLoaded = true;
                BaseAdView adView = new AdView(this.context);
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adView.setAdUnitId(this.adUnitId);
                this.adViewParent.addView(adView);
                adView.loadAd(new AdRequest.Builder().build());
                // The parent is hidden when loading fails and shown when the ad loads or opens.
                // Until one of these fires, it keeps its layout visibility.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        super.onAdFailedToLoad(error);
                        AppUtils.logMessage("MenuListFragment", "onAdFailedToLoad: " + error.getMessage());
                        AbhaDetailsFragment.this.adViewParent.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        AbhaDetailsFragment.this.adViewParent.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        AbhaDetailsFragment.this.adViewParent.setVisibility(View.VISIBLE);
                    }
                });
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            this.adViewParent.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the Wallet pass as JSON text from the profile fields. It holds a private generic pass
     * with a QR code of the profile, four text rows, images and an appointment link, wrapped in a
     * save-to-wallet envelope. Any exception gives "".
     */
    private String buildWalletPassJwt() {
        try {
            String issuerId = DriefCaseApplication.getGoogleWalletIssuerId();
            String passObjectId = DriefCaseApplication.getGoogleWalletPassObjectId();
            // The object id uses the part of the address before "@"; for example, "abc@xyz" gives
            // the id issuerId.passObjectId.abc. An address without "@" throws here and yields "".
            String objectSuffix = this.abhaAddress.substring(0, this.abhaAddress.indexOf("@"));
            String ticketObjectId = issuerId + "." + passObjectId + "." + objectSuffix;
            // The QR value is the profile as a JSON string. abhaNumber is left out when empty,
            // while the state and district codes are sent even when empty.
            JSONObject barcode = new JSONObject();
            barcode.put("name", this.name);
            barcode.put("gender", this.gender);
            barcode.put("dateOfBirth", this.dateOfBirth);
            barcode.put("mobile", this.mobileNumber);
            // A null number, state code or district code is normalised to "" in the field itself,
            // so later readers of the field also see "".
            if (this.abhaNumber == null) {
                this.abhaNumber = "";
            }

            if (!this.abhaNumber.isEmpty()) {
                barcode.put("abhaNumber", this.abhaNumber);
            }

            barcode.put("abhaAddress", this.abhaAddress);
            if (this.stateCode == null) {
                this.stateCode = "";
            }

            barcode.put("statelgd", this.stateCode);
            barcode.put("state", this.stateName);
            if (this.districtCode == null) {
                this.districtCode = "";
            }

            barcode.put("distlgd", this.districtCode);
            barcode.put("district", this.districtName);
            barcode.put("address", this.address);
            JSONObject barcodeDetails = new JSONObject();
            barcodeDetails.put("type", "qrCode");
            barcodeDetails.put("value", barcode.toString());
            JSONObject logoDetails = new JSONObject();
            // Header, title label and title are localized text objects, each with a single "en"
            // value.
            logoDetails.put("sourceUri", (new JSONObject()).put("uri", DriefCaseApplication.getProgramIconUrl()));
            JSONObject headerData = (new JSONObject()).put("defaultValue", (new JSONObject()).put("language", "en").put("value", DriefCaseApplication.getProgramName()));
            JSONObject titleLabel = (new JSONObject()).put("defaultValue", (new JSONObject()).put("language", "en").put("value", "ABHA Card"));
            JSONObject title = (new JSONObject()).put("defaultValue", (new JSONObject()).put("language", "en").put("value", this.name));
            // The rows appear in this order: ABHA number (or "--" when empty), date of birth, ABHA
            // address, gender.
            JSONArray textDetails = new JSONArray();
            JSONObject row2LeftJSON = new JSONObject();
            row2LeftJSON.put("id", "row2left");
            row2LeftJSON.put("header", "ABHA Number");
            if (this.abhaNumber == null) {
                this.abhaNumber = "";
            }

            if (!this.abhaNumber.isEmpty()) {
                row2LeftJSON.put("body", this.abhaNumber);
            } else {
                row2LeftJSON.put("body", "--");
            }

            JSONObject row2RightJSON = new JSONObject();
            row2RightJSON.put("id", "row2right");
            row2RightJSON.put("header", "Date of Birth");
            row2RightJSON.put("body", this.dateOfBirth);
            JSONObject row3LeftJSON = new JSONObject();
            row3LeftJSON.put("id", "row3left");
            row3LeftJSON.put("header", "ABHA Address");
            row3LeftJSON.put("body", this.abhaAddress);
            // Gender codes are turned into words in the field itself: "M" gives "Male", "F" gives
            // "Female", and any other value gives "Others".
            if (this.gender.equalsIgnoreCase("M")) {
                this.gender = "Male";
            } else if (this.gender.equalsIgnoreCase("F")) {
                this.gender = "Female";
            } else {
                this.gender = "Others";
            }

            JSONObject row3RightJSON = new JSONObject();
            row3RightJSON.put("id", "row3right");
            row3RightJSON.put("header", "Gender");
            row3RightJSON.put("body", this.gender);
            textDetails.put(row2LeftJSON);
            textDetails.put(row2RightJSON);
            textDetails.put(row3LeftJSON);
            textDetails.put(row3RightJSON);
            JSONObject heroImageJo = new JSONObject();
            heroImageJo.put("sourceUri", (new JSONObject()).put("uri", DriefCaseApplication.getNhaThemeIconUrl()));
            JSONObject cardLogoJo = new JSONObject();
            cardLogoJo.put("uri", "https://assets.service.example/images/google-wallet/ic_poweredby.png");
            cardLogoJo.put("description", "Promo Image");
            JSONObject cardLogoUriJo = new JSONObject();
            cardLogoUriJo.put("sourceUri", cardLogoJo);
            JSONObject cardImage = new JSONObject();
            cardImage.put("mainImage", cardLogoUriJo);
            JSONArray cardImageArr = new JSONArray();
            cardImageArr.put(cardImage);
            // The app link data points to a web page that carries the address as its id parameter,
            // with a fixed display text.
            JSONObject webUrl = new JSONObject();
            webUrl.put("uri", "https://www.service.example/route-action/gw-book-appointment?id=" + this.abhaAddress);
            webUrl.put("description", "Web link for booking an appointment");
            JSONObject webLink = new JSONObject();
            webLink.put("targetUri", webUrl);
            JSONObject linkData = new JSONObject();
            linkData.put("appTarget", webLink);
            JSONObject appTarget = new JSONObject();
            appTarget.put("packageName", "apps.driefcase.com");
            new JSONObject().put("appTarget", appTarget);
            JSONObject webAppLinkInfo = new JSONObject();
            webAppLinkInfo.put("webAppLinkInfo", linkData);
            JSONObject displayTextValue = new JSONObject();
            displayTextValue.put("value", "Book an appointment");
            displayTextValue.put("language", "en");
            JSONObject displayText = new JSONObject();
            displayText.put("defaultValue", displayTextValue);
            webAppLinkInfo.put("displayText", displayText);
            // The pass object gathers every part built above; background colour and type are fixed
            // values.
            JSONObject object = new JSONObject();
            object.put("id", ticketObjectId);
            object.put("headerLogo", logoDetails);
            object.put("header", headerData);
            object.put("title", title);
            object.put("titleLabel", titleLabel);
            object.put("textModulesData", textDetails);
            object.put("barcode", barcodeDetails);
            object.put("imageModulesData", cardImageArr);
            object.put("heroImage", heroImageJo);
            object.put("hexBackgroundColor", "#ffffff");
            object.put("type", "GENERIC_PRIVATE_PASS_TYPE_UNSPECIFIED");
            object.put("appLinkData", webAppLinkInfo);
            JSONObject genericPasses = new JSONObject();
            genericPasses.put("genericPrivatePasses", new JSONArray().put(object));
            JSONObject genericJsonObject = new JSONObject();
            // Envelope fields: issuer, audience "google", type "savetowallet", issue time, an
            // empty origins list, and the pass under payload.
            genericJsonObject.put("iss", "wallet-issuer@service.example");
            genericJsonObject.put("aud", "google");
            genericJsonObject.put("typ", "savetowallet");
            // Issue time in whole seconds: 12,345,678 ms gives 12,345.
            genericJsonObject.put("iat", System.currentTimeMillis() / 1000L);
            genericJsonObject.put("origins", new JSONArray());
            genericJsonObject.put("payload", genericPasses);
            AppUtils.logMessage("AbhaDetailsFragment", "Final JSON: " + genericJsonObject);
            return genericJsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // The empty result is what processProfileResponse treats as a failed build, which
            // hides the button.
            return "";
        }
    }

    /**
     * Loads the ABHA profile for the Wallet pass. It uses the cache file
     * AbhaProfileResponse_<address>.txt, which also starts with a 19-character timestamp.
     */
    public void loadCachedAbhaProfile() {
        String fileName = "AbhaProfileResponse_" + this.abhaAddress + ".txt";
        String cachedResponse = this.readCachedFile(fileName);
        if (cachedResponse == null) {
            cachedResponse = "";
        }

        // A cached body containing "Invalid" is ignored, so a stored token error is not replayed
        // and a fresh fetch runs instead.
        if (!cachedResponse.isEmpty() && !cachedResponse.equalsIgnoreCase("null") && !cachedResponse.contains("Invalid")) {
            String oldCacheTime = cachedResponse.substring(0, 19);
            AppUtils.logMessage("AbhaDetailsFragment", "All services Old cache time: " + oldCacheTime);
            int minutesDiff = DateUtils.getMinutesRemainder(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"), oldCacheTime, "yyyy-MM-dd HH:mm:ss");
            AppUtils.logMessage("AbhaDetailsFragment", "All services Cache time difference: " + minutesDiff);
            String oldCacheResponse = cachedResponse.substring(19);
            AppUtils.logMessage("AbhaDetailsFragment", "All services Old cache Response: " + oldCacheResponse);
            // true marks the data as cached, so a parse failure leads to a server fetch rather
            // than an error toast.
            this.processProfileResponse(oldCacheResponse, true);
            // A stale cache is still applied, then fetched again after an app token refresh once
            // its age passes the card cache interval.
            if (minutesDiff > DriefCaseApplication.getAbhaCardCacheInterval()) {
                new AuthTokenManager(this.context, (token, responseCode, message) -> {
                    this.retryFetchAbhaProfile(token, responseCode, message);
                }).refreshToken();
            }
            return;
        }
        // Without a usable cache, the profile is fetched right away.
        new AuthTokenManager(this.context, (token, responseCode, message) -> {
            this.retryFetchAbhaProfileAlt(token, responseCode, message);
        }).refreshToken();
    }

    /**
     * Creates the consent PIN for the address stored as the API endpoint, and needs network. The
     * ABHA token comes from the pending-request map entry for the trimmed endpoint, or is "" when
     * there is none.
     */
    public void createConsentPin(String token, String newPassword) {
        try {
            if (NetworkUtils.isNetworkAvailable()) {
                LoaderManager.instance().show();
                CreateConsentPinRequest await = new CreateConsentPinRequest();
                await.setPin(newPassword);
                String healthId = DriefCaseApplication.getApiEndpoint();
                Hashtable pendingRequestMap = DriefCaseApplication.getPendingRequestMap();
                // A null endpoint throws on trim, and the outer catch prints the exception.
                String xTokenFromCacheHealthId = pendingRequestMap.get(healthId.trim()) != null
                        ? ((CheckUserLoginStatusResponse) pendingRequestMap.get(healthId.trim())).getAccessToken() : "";
                AppUtils.logMessage("AbhaDetailsFragment", "createConsentPin Req");
                String logStreamName = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
                DateUtils.formatNow("HH:mm:ss");
                // forToken receives the request as JSON before the call is built. The log stream
                // name joins the mobile number with the day and month.
                CmApiFactory.create("").forToken((new Gson()).toJson(await)).createConsentPin(token, logStreamName, xTokenFromCacheHealthId, await).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        LoaderManager.instance().hide();
                        if (t instanceof SocketTimeoutException) {
                            ToastHelper.getInstance().show((Activity) AbhaDetailsFragment.this.context, AbhaDetailsFragment.this.context.getResources().getString(R.string.reading_time_out_error));
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        LoaderManager.instance().hide();

                        try {
                            AppUtils.logMessage("AbhaDetailsFragment", "createConsentPin Reps: response.code(): " + response.code());
                            AppUtils.logMessage("AbhaDetailsFragment", "createConsentPin Reps: response.body(): " + (String) response.body());
                            // Only HTTP 204 counts as created. Any other answer just hides the
                            // loader and leaves the dialog open.
                            if (response.isSuccessful() && response.code() == 204) {
                                AbhaDetailsFragment.this.onConsentPinCreated();
                            }
                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                        }
                    }
                });
                return;
            }
            // Reached only when there is no network.
            ToastHelper.getInstance().show((Activity) this.context, this.context.getResources().getString(R.string.alert_network_error));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the card from the server when the token is usable; otherwise dispatchTokenAction looks
     * one up with action 0.
     */
    private void getHealthIdCard(String abhaAddress, String xToken) {
        this.xToken = xToken;
        if (xToken == null) {
            this.xToken = "";
        }

        // A bare "Bearer" is a prefix without a token and counts as none here.
        if (!this.xToken.isEmpty() && !this.xToken.trim().equalsIgnoreCase("Bearer")) {
            // Starts the profile load for the Wallet pass next to the card request while the
            // button is still hidden.
            if (DriefCaseApplication.isGoogleWalletEnabled() && this.addToWalletButton.getVisibility() == View.GONE) {
                this.loadCachedAbhaProfile();
            }
            // The transaction id, log stream name and request time are fixed now and passed on to
            // AbhaCardCallback with the request.
            String txnId = UUID.randomUUID().toString();
            String logStreamName = AppUtils.buildLogStreamName();
            GetPhrAbhaCardRequest request = new GetPhrAbhaCardRequest();
            request.setXToken(this.xToken);
            // Two snapshots of the token go to the callback, so later changes to xToken do not
            // reach it.
            String requestXToken = this.xToken;
            AppUtils.logMessage("AbhaCardAdapter", "getHealthIdCard Req: " + (new Gson()).toJson(request));
            String callbackXToken = this.xToken;
            String reqTime = DateUtils.formatNow("HH:mm:ss");

            new AuthTokenManager(this.context, (token, responseCode, message) -> {
                this.sendAbhaCardRequest(logStreamName, request, abhaAddress, txnId, reqTime, callbackXToken, requestXToken, token, responseCode, message);
            }).refreshToken();
            return;
        }
        this.dispatchTokenAction(abhaAddress, this.abhaNumber, 0);
    }

    /**
     * Runs after the app token refresh. The card request is sent with that token, and the ABHA
     * token travels inside the request.
     */
    private void sendAbhaCardRequest(String logStreamName, GetPhrAbhaCardRequest request, String abhaAddress, String txnId, String reqTime, String callbackXToken, String requestXToken, String token, int responseCode, String message) {
        CmApiFactory.create("").forToken("").getPhrAbhaCard(token, logStreamName, request, abhaAddress).enqueue(new AbhaCardCallback(this, txnId, request, reqTime, logStreamName, abhaAddress, callbackXToken, requestXToken));
    }

    /**
     * Sizes the card container, shows the image (cropped when it looks padded), and reveals the
     * action buttons. The finally block runs even when drawing fails and asks the server for the
     * ABHA number when none is known.
     */
    public void displayAbhaCardImage(boolean cardCropped) {
        try {
            int height = this.abhaCardBitmap.getHeight();
            // Corner colours are sampled by scaling. The left sample is 100 by 50, and its pixel
            // at (90, 40) is read.
            Bitmap leftSample = Bitmap.createScaledBitmap(this.abhaCardBitmap, 100, 50, true);
            int colorAtLeft = leftSample.getPixel(leftSample.getWidth() - 10, leftSample.getHeight() - 10);
            leftSample.recycle();
            // The right sample is height minus 100 pixels wide. A bitmap 100 pixels tall or less
            // gives a width of 0 or less, createScaledBitmap throws, and the catch skips the
            // remaining display steps.
            Bitmap rightSample = Bitmap.createScaledBitmap(this.abhaCardBitmap, height - 100, 50, true);
            int colorAtRight = rightSample.getPixel(rightSample.getWidth() - 10, rightSample.getHeight() - 10);
            rightSample.recycle();
            AppUtils.logMessage("AbhaCardAdapter", "Color at left: " + String.format("#%06X", colorAtLeft & 0xffffff));
            AppUtils.logMessage("AbhaCardAdapter", "Color at right: " + String.format("#%06X", 0xffffff & colorAtRight));
            // Converts 300 dp (cropped) or 500 dp to pixels, rounding with +0.5. At density 2.0,
            // 300 gives 600 px and 500 gives 1000 px.
            int px = (int) ((cardCropped ? 300 : 500) * this.getResources().getDisplayMetrics().density + 0.5F);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.abhaCardView.getLayoutParams();
            params.height = px;
            this.abhaCardView.setLayoutParams(params);
            // When both sampled corners are opaque white, the card is treated as padded and only
            // the 600-colorAtLeft-wide strip starting at x = 400 is shown.
            if (colorAtLeft == Color.WHITE && colorAtRight == Color.WHITE) {
                Matrix matrix = new Matrix();
                matrix.postScale(0.5F, 0.5F);
                // Cropping needs a bitmap at least 1000 pixels wide, because it takes 600 columns
                // from x = 400; a narrower one throws into the catch.
                Bitmap resizedBitmap = Bitmap.createBitmap(this.abhaCardBitmap, 400, 0, 600, height);
                this.abhaCardImage.setImageBitmap(resizedBitmap);
            } else {
                this.abhaCardImage.setImageBitmap(this.abhaCardBitmap);
            }

            // On success the KYC error is hidden, and the save, share and WhatsApp controls are
            // shown.
            this.kycErrorLayout.setVisibility(View.GONE);
            this.actionButtonsLayout.setVisibility(View.VISIBLE);
            this.saveToHealthLockerLayout.setVisibility(View.VISIBLE);
            this.abhaCardImage.setVisibility(View.VISIBLE);
            // Fills abhaNumber from the token's claims when the token belongs to this address.
            this.parseHealthIdNumber(this.xToken, this.abhaAddress);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after an exception. An unknown number triggers requestHealthIdUpdate.
            if (this.abhaNumber == null) {
                this.abhaNumber = "";
            }

            if (this.abhaNumber.isEmpty()) {
                this.requestHealthIdUpdate();
            }
        }
    }

    /**
     * Asks the server to save the card as a PDF for the user. The body is read as an ErrorModel: a
     * positive error code shows its message, otherwise responseData is shown as the confirmation
     * text.
     */
    public void saveAbhaCardAsPdf(String token, String abhaAddress) {
        try {
            LoaderManager.instance(this.context).show();
            AbhaCardSendAndSavePdfRequest request = new AbhaCardSendAndSavePdfRequest();
            request.setAbhaAddress(abhaAddress);
            request.setUserID(DriefCaseApplication.getAppUserId());
            request.setXToken(this.xToken);
            AppUtils.logMessage("AbhaCardAdapter", "saveAbhaCardInPdf request: " + (new Gson()).toJson(request));
            String logStreamName = DriefCaseApplication.getMobileNumber() + "_" + DateUtils.formatNow("ddMM");
            // The ABHA token goes both into the request body and as a separate argument of the
            // call.
            CmApiFactory.create("").forToken("").saveAbhaCardPdf(token, logStreamName, this.xToken, request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    LoaderManager.instance(AbhaDetailsFragment.this.context).hide();
                    ToastHelper.getInstance().show((Activity) AbhaDetailsFragment.this.context, AbhaDetailsFragment.this.context.getString(R.string.something_went_wrong_in_response));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    DateUtils.formatNow("HH:mm:ss");
                    LoaderManager.instance(AbhaDetailsFragment.this.context).hide();
                    if (response.isSuccessful()) {
                        AppUtils.logMessage("AbhaCardAdapter", "saveAbhaCardInPdf response: " + (String) response.body());
                        if (response.body() != null) {
                            ErrorModel errorModel = (new Gson()).fromJson((String) response.body(), ErrorModel.class);
                            // Zero or a negative code counts as success here.
                            if (errorModel.getErrorCode() > 0) {
                                ToastHelper.getInstance().show((Activity) AbhaDetailsFragment.this.context, errorModel.getErrorMessage());
                                return;
                            }
                            ToastHelper.getInstance().show((Activity) AbhaDetailsFragment.this.context, errorModel.getResponseData());
                        }
                    } else {
                        ToastHelper.getInstance().show((Activity) AbhaDetailsFragment.this.context, AbhaDetailsFragment.this.context.getString(R.string.something_went_wrong_in_response));
                    }
                }
            });
        } catch (Exception e) {
            // Only failures before the call is queued reach this catch, so the loader is hidden
            // here too.
            LoaderManager.instance(this.context).hide();
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Shows the loader, refreshes the app token, then sends the WhatsApp opt-in.
     * ConfirmLinkCallback receives the address given here.
     */
    public void sendWhatsAppOptIn(WhatsAppOptInRequestModel request, String healthID) {
        LoaderManager.instance(this.context).show();
        String logStreamName = DriefCaseApplication.getMobileNumber() + "_" + DateUtils.formatNow("ddMM");
        new AuthTokenManager(this.context, (token, responseCode, message) -> {
            this.sendWhatsAppOptInRequest(logStreamName, request, healthID, token, responseCode, message);
        }).refreshToken();
    }

    private void sendWhatsAppOptInRequest(String logStreamName, WhatsAppOptInRequestModel request, String healthID, String token, int responseCode, String message) {
        CmApiFactory.create("").forToken("").whatsAppOptIn(token, logStreamName, request).enqueue(new ConfirmLinkCallback(this, healthID));
    }

    /**
     * Requests the card image for WhatsApp. Unlike the PDF request, the body carries no token, and
     * the ABHA token is passed only as an argument.
     */
    public void shareAbhaCardToWhatsApp(String token, String abhaAddress) {
        try {
            LoaderManager.instance(this.context).show();
            AbhaCardSendAndSavePdfRequest request = new AbhaCardSendAndSavePdfRequest();
            request.setAbhaAddress(abhaAddress);
            request.setUserID(DriefCaseApplication.getAppUserId());
            AppUtils.logMessage("AbhaCardAdapter", "shareAbhaCardToWhatsApp request: " + (new Gson()).toJson(request));
            String logStreamName = DriefCaseApplication.getMobileNumber() + "_" + DateUtils.formatNow("ddMM");
            CmApiFactory.create("").forToken("").shareAbhaProfileImage(token, logStreamName, this.xToken, request).enqueue(new ShareAbhaCardCallback(this, abhaAddress));
        } catch (Exception e) {
            LoaderManager.instance(this.context).hide();
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Asks for the patient info of the ABHA account to learn whether a consent PIN exists.
     * applyPatientInfo then updates the flag and label.
     */
    public void checkConsentPinExists(String token, String xToken) {
        // The guard is set before sending and is not reset on failure, so a failed check is not
        // retried until onConsentPinCreated clears it.
        if (!this.consentPinRequested) {
            this.consentPinRequested = true;
            AppUtils.logMessage("AbhaDetailsFragment", "isConsentPinExists Req");
            final String logStreamName = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            final String reqTime = DateUtils.formatNow("HH:mm:ss");
            final String txId = UUID.randomUUID().toString();
            CmApiFactory.create("").forToken("").getPatientInfo(token, logStreamName, xToken).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    if (t instanceof SocketTimeoutException) {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", txId, "cm/get/patientInfo", xToken, reqTime, "", "", ""), logStreamName);
                        ToastHelper.getInstance().show((Activity) AbhaDetailsFragment.this.context, AbhaDetailsFragment.this.context.getResources().getString(R.string.reading_time_out_error));
                    }

                    LoaderManager.instance().hide();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    String resTime = DateUtils.formatNow("HH:mm:ss");
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", txId, "cm/get/patientInfo", xToken, reqTime, String.valueOf(response.code()), (String) response.body(), resTime), logStreamName);
                    AppUtils.logMessage("AbhaDetailsFragment", "isConsentPinExists Reps: response.code(): " + response.code());
                    AppUtils.logMessage("AbhaDetailsFragment", "isConsentPinExists Reps: response.body(): " + (String) response.body());

                    try {
                        // A parsed response with an error field is ignored and leaves the PIN flag
                        // as it was. Only a body that parses to nothing shows a toast.
                        if (response.isSuccessful()) {
                            PatientInfoResponse patientInfoResponse = (new Gson()).fromJson((String) response.body(), PatientInfoResponse.class);
                            AppUtils.logMessage("AbhaDetailsFragment", "isConsentPinExists Resp: " + (new Gson()).toJson(patientInfoResponse));
                            if (patientInfoResponse != null) {
                                if (patientInfoResponse.getError() == null) {
                                    AbhaDetailsFragment.this.applyPatientInfo(patientInfoResponse);
                                }
                            } else {
                                ToastHelper.getInstance().show((Activity) AbhaDetailsFragment.this.context, AbhaDetailsFragment.this.context.getString(R.string.Patient_information_not_received_from_ABHA_server));
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Adapts the AuthTokenManager callback. Code and message are ignored, and the two tokens are
     * passed in the opposite order.
     */
    private void checkConsentPinExistsFor(String xToken, String token, int responseCode, String errorMessage) {
        this.checkConsentPinExists(token, xToken);
    }

    /**
     * Handles results for request codes 1002 and 1004 (SMS codes), 7777 and 6060 (consent screens)
     * and 999 (Wallet save). Other codes are ignored. Being public rather than an override, it
     * runs only when something calls it.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 1002 && requestCode != 1004) {
            // 7777 is the consent detail started in showConsentList. Either code reloads the
            // consent list for the current address.
            if (requestCode == 7777 || requestCode == 6060) {
                this.consentLoader.load(this.abhaAddress, new ConsentRequestList());
                return;
            }
            // RESULT_OK confirms the save. Any other result except 2 with data, such as a cancel,
            // does nothing.
            if (requestCode == 999) {
                Bundle params = new Bundle();
                params.putString("ABHAAddress", this.abhaAddress);
                params.putString("ABHANumber", this.abhaNumber);
                HashMap props = new HashMap<>();
                props.put("ABHAAddress", this.abhaAddress);
                props.put("ABHANumber", this.abhaNumber);
                // Result 2 with data carries the wallet error text.
                if (resultCode == Activity.RESULT_OK) {
                    // A successful save is logged to both analytics services and confirmed with a
                    // toast.
                    this.analytics.logEvent("abha_card_added_to_google_wallet", params);
                    this.clevertap.pushEvent("ABHA card added to Google Wallet", props);
                    ToastHelper.getInstance().show((Activity) this.context, this.context.getString(R.string.abha_card_saved_to_wallet));
                    return;
                }
                if (resultCode == 2 && data != null) {
                    String errorText = data.getStringExtra("extra_api_error_message");
                    ToastHelper.getInstance().show((Activity) this.context, errorText);
                    AppUtils.logMessage("AbhaDetailsFragment", "Pass save error: " + errorText);
                    this.analytics.logEvent("abha_card_failed_to_save_in_gw", params);
                    this.clevertap.pushEvent("ABHA card failed to save in Google Wallet", props);
                }
            }
        } else if (data != null) {
            // The SMS text under the Play services SMS retriever key goes to each OTP UI that
            // currently exists.
            String smsMessage = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
            OtpDialog verifier = this.otpVerifier;
            if (verifier != null) {
                verifier.onOtpReceived(smsMessage);
            }

            ProgressIndicator helper = this.smsCodeHelper;
            if (helper != null) {
                helper.setOtpFromSms(smsMessage);
            }

            ProgressIndicator helperAlt = this.smsCodeHelperAlt;
            if (helperAlt != null) {
                helperAlt.setOtpFromSms(smsMessage);
            }
        }
    }

    /**
     * Opens the linked documents for the chosen provider, passing the address, the current ABHA
     * token and the app user id.
     */
    @Override
    public void onHipSelected(HipId selectedHip, ArrayList hipList) {
        // Kept statically, so the next screen can read the list through getHipList.
        AbhaDetailsFragment.hipList = hipList;
        Bundle params = new Bundle();
        params.putString("hipName", selectedHip.getName());
        params.putString("hipId", selectedHip.getId());
        params.putString("healthId", this.abhaAddress);
        params.putString("xAuthToken", this.xToken);
        params.putString("memberId", DriefCaseApplication.getAppUserId());
        DriefCaseApplication.setHealthIdOnDashboard(this.abhaAddress);
        Fragment fragment = new LinkedDocumentListFragment();
        fragment.setArguments(params);
        AppNavigationActivity.getInstance().replaceFragment(fragment);
    }

    // Fetches a stored ABHA token and runs the requested action; falls back to OTP verification.
    private void dispatchTokenAction(String healthId, String healthIdNumber, int action) {
        // Codes 2 and 4 have no branch once a token is found. Every failed lookup, missing token
        // or refused token type ends in showOtpVerification with the same action.
        LoaderManager.instance(this.context).show();
        GetAbhaTokenRequest request = new GetAbhaTokenRequest();
        // The lookup is keyed by ABHA address; fetchRekycToken sends an ABHA number through the
        // same field.
        request.setABHAAddress(healthId);
        String txnId = UUID.randomUUID().toString();
        String logStreamName = DriefCaseApplication.getMobileNumber() + "_" + DateUtils.formatNow("ddMM");
        String reqTime = DateUtils.formatNow("HH:mm:ss");
        try {
            // The AbhaTokenApi answer is JSON that may hold ABHAToken and ABHARefreshToken.
            AbhaTokenApi.create("").forToken("").getAbhaToken(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    String resTime = DateUtils.formatNow("HH:mm:ss");
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", txnId, "lambda/AbhaToken/Get", (new Gson()).toJson(request), reqTime, String.valueOf(response.code()), (String) response.body(), resTime), logStreamName);
                    LoaderManager.instance(AbhaDetailsFragment.this.context).hide();
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                JSONObject responseObject = new JSONObject((String) response.body());
                                if (responseObject.has("ABHAToken")) {
                                    // Decoding the token payload uses java.util.Base64, which is
                                    // available from API 26; older devices go straight to OTP.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        AbhaDetailsFragment.this.xToken = responseObject.getString("ABHAToken");
                                        // The payload is the second dot-separated segment. Its
                                        // system and typ claims decide which flows accept the
                                        // token.
                                        String[] chunks = AbhaDetailsFragment.this.xToken.split("\\.");
                                        JSONObject jwtPayload = new JSONObject(AbhaDetailsFragment.this.decodeBase64Url(chunks[1]));
                                        String systemType = jwtPayload.getString("system");
                                        String tokenType = jwtPayload.getString("typ");
                                        // Actions 2 to 6 and 9 need an ABHA-A transaction token;
                                        // any other token sends them to OTP. Example: action 5
                                        // with an ABHA-N token opens OTP, while action 7 with the
                                        // same token continues.
                                        if (!AbhaDetailsFragment.this.isAbhaATransaction(systemType, tokenType)) {
                                            if (action > 1 && action < 7 || action == 9) {
                                                AbhaDetailsFragment.this.showOtpVerification(healthId, healthIdNumber, action);
                                                return;
                                            }
                                        }
                                        long expiry = jwtPayload.getLong("exp");
                                        // An expired ABHA-A token is regenerated from the refresh
                                        // token. For actions 0, 1, 7 and 8, an expired token of
                                        // any kind is regenerated the same way.
                                        if (System.currentTimeMillis() / 1000L > expiry) {
                                            AbhaDetailsFragment.this.refreshAbhaToken(responseObject, healthId, healthIdNumber, action);
                                            return;
                                        }
                                        // Only ABHA-A transaction tokens are stored in the pending
                                        // request map, keyed by ABHA address. openLinkProvider and
                                        // createConsentPin read tokens back from that map.
                                        // Readers of that map reuse a token while its stamp is at
                                        // most 28 whole minutes old, so a token with less than 29
                                        // minutes left is stamped 29 minutes before its exp.
                                        if (AbhaDetailsFragment.this.isAbhaATransaction(systemType, tokenType)) {
                                            // Example: with 60 minutes left the stamp is now; with
                                            // 10 minutes left it is 19 minutes ago, which leaves 9
                                            // minutes of reuse.
                                            String formattedDate = DateUtils.formatDate(new Date(Math.min(System.currentTimeMillis(), (expiry - 29 * 60) * 1000)), "dd-MM-yyyy HH:mm");
                                            Hashtable pendingMap = DriefCaseApplication.getPendingRequestMap();
                                            CheckUserLoginStatusResponse loginStatusResponse = new CheckUserLoginStatusResponse();
                                            loginStatusResponse.setAccessTokenDtm(formattedDate);
                                            loginStatusResponse.setAccessToken(AbhaDetailsFragment.this.xToken);
                                            pendingMap.put(healthId, loginStatusResponse);
                                        }
                                        // Actions 0 and 1 accept ABHA-A or ABHA-N transaction
                                        // tokens; any other kind, for example a token whose typ is
                                        // not Transaction, needs OTP.
                                        if (action == 0) {
                                            if (!AbhaDetailsFragment.this.isAbhaATransaction(systemType, tokenType) && !AbhaDetailsFragment.this.isAbhaNTransaction(systemType, tokenType)) {
                                                AbhaDetailsFragment.this.showOtpVerification(healthId, healthIdNumber, action);
                                            } else {
                                                AbhaDetailsFragment.this.loadAbhaCard(healthId, healthIdNumber, AbhaDetailsFragment.this.xToken);
                                            }
                                        } else if (action == 1) {
                                            if (!AbhaDetailsFragment.this.isAbhaATransaction(systemType, tokenType) && !AbhaDetailsFragment.this.isAbhaNTransaction(systemType, tokenType)) {
                                                AbhaDetailsFragment.this.showOtpVerification(healthId, healthIdNumber, action);
                                            } else {
                                                AbhaDetailsFragment.this.loadCachedAbhaProfile();
                                            }
                                        } else if (action == 3) {
                                            // Action 3 refreshes the app token and then fetches
                                            // the profile for editing through fetchUserProfile.
                                            new AuthTokenManager(AbhaDetailsFragment.this.context, (token, responseCode, message) -> {
                                                AbhaDetailsFragment.this.fetchUserProfile(token, AbhaDetailsFragment.this.xToken);
                                            }).refreshToken();
                                        } else if (action == 5) {
                                            if (AbhaDetailsFragment.this.consentPinSet) {
                                                Intent intent = new Intent(AbhaDetailsFragment.this.context, ChangeConsentPinActivity.class);
                                                intent.putExtra("healthId", AbhaDetailsFragment.this.abhaAddress);
                                                AbhaDetailsFragment.this.startActivity(intent);
                                            } else {
                                                AbhaDetailsFragment.this.showConsentPinDialog();
                                            }
                                        } else if (action == 6) {
                                            // Action 6 uses kycIntent as set through setKycIntent,
                                            // adding the new token before starting it.
                                            AbhaDetailsFragment.this.kycIntent.putExtra("x_token_kyc", AbhaDetailsFragment.this.xToken);
                                            AbhaDetailsFragment.this.context.startActivity(AbhaDetailsFragment.this.kycIntent);
                                        } else if (action == 7) {
                                            new AuthTokenManager(AbhaDetailsFragment.this.context, (token, responseCode, message) -> {
                                                AbhaDetailsFragment.this.saveAbhaCardAsPdf(token, AbhaDetailsFragment.this.abhaAddress);
                                            }).refreshToken();
                                        } else if (action == 8) {
                                            new AuthTokenManager(AbhaDetailsFragment.this.context, (token, responseCode, message) -> {
                                                AbhaDetailsFragment.this.shareAbhaCardToWhatsApp(token, AbhaDetailsFragment.this.abhaAddress);
                                            }).refreshToken();
                                        } else if (action == 9) {
                                            AbhaDetailsFragment.this.generateOtpForUnlink();
                                        }
                                        // For actions below 6 with a usable token, the consent PIN
                                        // check follows. checkConsentPinExists sends it only while
                                        // its guard is clear.
                                        if (AbhaDetailsFragment.this.xToken != null && action < 6 && !AbhaDetailsFragment.this.xToken.isEmpty()
                                                && !AbhaDetailsFragment.this.xToken.equalsIgnoreCase("null")
                                                && !AbhaDetailsFragment.this.xToken.trim().equalsIgnoreCase("Bearer")) {
                                            new AuthTokenManager(AbhaDetailsFragment.this.context, (token, responseCode, message) -> {
                                                AbhaDetailsFragment.this.checkConsentPinExists(token, AbhaDetailsFragment.this.xToken);
                                            }).refreshToken();
                                            return;
                                        }
                                    } else {
                                        // Below API 26 the token cannot be decoded, so OTP is
                                        // used.
                                        AbhaDetailsFragment.this.showOtpVerification(healthId, healthIdNumber, action);
                                    }
                                } else {
                                    // A successful body without ABHAToken asks for OTP as well.
                                    AbhaDetailsFragment.this.showOtpVerification(healthId, healthIdNumber, action);
                                }
                                return;
                            } catch (Exception e) {
                                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                                AbhaDetailsFragment.this.showOtpVerification(healthId, healthIdNumber, action);
                                return;
                            }
                        }
                        // A successful call with an empty body also leads to OTP.
                        AbhaDetailsFragment.this.showOtpVerification(healthId, healthIdNumber, action);
                        return;
                    }
                    // A non-success HTTP answer leads to OTP.
                    AbhaDetailsFragment.this.showOtpVerification(healthId, healthIdNumber, action);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    // Timeouts are logged; every failure hides the loader and opens OTP.
                    if (t instanceof SocketTimeoutException) {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", txnId, "lambda/AbhaToken/Get", (new Gson()).toJson(request), reqTime, "", "", ""), logStreamName);
                    }
                    LoaderManager.instance(AbhaDetailsFragment.this.context).hide();
                    AbhaDetailsFragment.this.showOtpVerification(healthId, healthIdNumber, action);
                }
            });
        } catch (Exception e) {
            // Reached only when building or queuing the call fails; only a log line is written.
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    // Shows the OTP dialog and runs the requested action once a token was obtained.
    private void showOtpVerification(String healthId, String healthIdNumber, int action) {
        // Nothing happens when a dialog is already open, there is no network, or the address is
        // null; the caller gets no feedback in these cases.
        if (this.otpVerifier == null && NetworkUtils.isNetworkAvailable() && healthId != null) {
            (this.otpVerifier = new OtpDialog(this.context, healthId, new AbhaLoadListener() {
                @Override
                public void onAuthTokenReceived(String token) {
                    // The OTP token becomes the fragment's token before the action runs, so later
                    // reads of xToken use it.
                    AbhaDetailsFragment.this.xToken = token;
                    // Actions 0 and 1 both load the card with the new token; actions 2 and 4 only
                    // store it.
                    if (action != 0 && action != 1) {
                        if (action == 3) {
                            new AuthTokenManager(AbhaDetailsFragment.this.context, (authToken, responseCode, message) -> {
                                AbhaDetailsFragment.this.fetchUserProfile(authToken, token);
                            }).refreshToken();
                        } else if (action == 5) {
                            if (AbhaDetailsFragment.this.consentPinSet) {
                                Intent intent = new Intent(AbhaDetailsFragment.this.context, ChangeConsentPinActivity.class);
                                intent.putExtra("healthId", healthId);
                                AbhaDetailsFragment.this.startActivity(intent);
                            } else {
                                AbhaDetailsFragment.this.showConsentPinDialog();
                            }
                        } else if (action == 6) {
                            AbhaDetailsFragment.this.kycIntent.putExtra("x_token_kyc", AbhaDetailsFragment.this.xToken);
                            AbhaDetailsFragment.this.context.startActivity(AbhaDetailsFragment.this.kycIntent);
                        } else if (action == 7) {
                            new AuthTokenManager(AbhaDetailsFragment.this.context, (authToken, responseCode, message) -> {
                                AbhaDetailsFragment.this.saveAbhaCardAsPdf(authToken, healthId);
                            }).refreshToken();
                        } else if (action == 8) {
                            new AuthTokenManager(AbhaDetailsFragment.this.context, (authToken, responseCode, message) -> {
                                AbhaDetailsFragment.this.shareAbhaCardToWhatsApp(authToken, healthId);
                            }).refreshToken();
                        } else if (action == 9) {
                            AbhaDetailsFragment.this.generateOtpForUnlink();
                        }
                    } else {
                        AbhaDetailsFragment.this.loadAbhaCard(healthId, healthIdNumber, token);
                    }
                    // Cleared after the action, so a later request can open a new dialog.
                    AbhaDetailsFragment.this.otpVerifier = null;
                }

                @Override
                public void onOtpCancelled(String transactionId) {
                    AbhaDetailsFragment.this.otpVerifier = null;
                }
            })).show();
        }
    }

    /**
     * Remembers the transaction id and opens the non-dismissible link OTP helper once. Later calls
     * only update the id, and the message stays from the first call.
     */
    private void startSmsHelper(String message, String transactionId) {
        this.smsCode = transactionId;
        if (this.smsCodeHelper == null) {
            (this.smsCodeHelper = new ProgressIndicator(this.context, new LinkAbhaVerifyOtpListener(this))).setDismissible(false);
            this.smsCodeHelper.show();
            this.smsCodeHelper.setMessage(message);
        }
    }

    /**
     * Same as startSmsHelper, but for re-KYC; the helper's listener is bound to the given address.
     */
    private void startSmsHelperAlt(String abhaAddress, String message, String transactionId) {
        this.smsCode = transactionId;
        if (this.smsCodeHelperAlt == null) {
            (this.smsCodeHelperAlt = new ProgressIndicator(this.context, new RekycVerifyOtpListener(this, abhaAddress))).setDismissible(false);
            this.smsCodeHelperAlt.show();
            this.smsCodeHelperAlt.setMessage(message);
        }
    }

    /**
     * These three adapters of the AuthTokenManager callback ignore code and message and fetch the
     * profile with the app token.
     */
    private void retryFetchAbhaProfile(String token, int responseCode, String errorMessage) {
        this.fetchAbhaProfile(token);
    }

    private void retryFetchAbhaProfileAlt(String token, int responseCode, String errorMessage) {
        this.fetchAbhaProfile(token);
    }

    /**
     * Used when cached profile data fails to parse in processProfileResponse.
     */
    private void retryFetchAbhaProfileOnError(String token, int responseCode, String errorMessage) {
        this.fetchAbhaProfile(token);
    }

    /**
     * Fetches the ABHA profile for the Wallet pass, caches it with a timestamp, and applies it.
     */
    private void fetchAbhaProfile(String token) {
        // Adds the "Bearer " prefix once: "a.b.c" becomes "Bearer a.b.c", and a token already
        // starting with Bearer is left alone. The change is stored in xToken itself.
        if (!this.xToken.startsWith("Bearer") && !this.xToken.isEmpty()) {
            this.xToken = "Bearer " + this.xToken;
        }

        // A token that is only the prefix counts as none, and the token is then looked up with
        // action 1.
        if (!this.xToken.trim().equalsIgnoreCase("Bearer") && !this.xToken.isEmpty()) {
            GetAbhaProfileRequest request = new GetAbhaProfileRequest();
            request.setXToken(this.xToken);
            String logStreamName = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            // The default call is the PHR profile at the fixed base URL, kept for ABHA-A tokens;
            // other token kinds switch to getAbhaProfile.
            Call call = CmApiFactory.create("https://cm.service.example/").forToken("").getPhrProfile(token, logStreamName, "", "", request);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    // Splitting "Bearer a.b.c" on dots still gives the payload as the second part,
                    // so the prefix does not disturb decoding.
                    String[] chunks = this.xToken.split("\\.");
                    JSONObject jwtPayload = new JSONObject(this.decodeBase64Url(chunks[1]));
                    if (!this.isAbhaATransaction(jwtPayload.getString("system"), jwtPayload.getString("typ"))) {
                        call = CmApiFactory.create("").forToken("").getAbhaProfile(token, AppUtils.buildLogStreamName(), request);
                    }
                } catch (Exception e) {
                    // Any decode failure keeps the default call.
                    e.printStackTrace();
                }
            }

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    if (t instanceof SocketTimeoutException) {
                        ToastHelper.getInstance().show((Activity) AbhaDetailsFragment.this.context, AbhaDetailsFragment.this.context.getResources().getString(R.string.reading_time_out_error));
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    AppUtils.logMessage("ABDMUserProfileImpl", "getABDMUserProfile Reps: response.body(): " + (String) response.body());
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            String date = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
                            // The cache file gets the current time in the 19-character pattern
                            // followed by the raw body, which is the layout loadCachedAbhaProfile
                            // expects.
                            AbhaDetailsFragment.this.writeCacheFile(date + (String) response.body(), "AbhaProfileResponse_" + AbhaDetailsFragment.this.abhaAddress + ".txt");
                            // false: a parse failure of fresh data shows an error instead of
                            // starting another fetch.
                            AbhaDetailsFragment.this.processProfileResponse((String) response.body(), false);
                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                            ToastHelper.getInstance().show((Activity) AbhaDetailsFragment.this.context, AbhaDetailsFragment.this.context.getString(R.string.something_went_wrong_in_response));
                        }
                    }
                }
            });
            return;
        }
        this.dispatchTokenAction(this.abhaAddress, this.abhaNumber, 1);
    }

    /**
     * Applies a cached or fresh profile answer to the Wallet pass. The body is an ErrorModel whose
     * responseData holds the profile JSON.
     */
    private void processProfileResponse(String responseBody, boolean retryOnTokenFailure) {
        ErrorModel errorModel = (new Gson()).fromJson(responseBody, ErrorModel.class);
        // Any positive error code deletes the profile cache. Messages containing "Invalid" or
        // "invalid" count as token problems and start a token lookup with action 1; other messages
        // are shown.
        if (errorModel != null && errorModel.getErrorCode() > 0) {
            AppUtils.deleteFile(this.context, "AbhaProfileResponse_" + this.abhaAddress + ".txt");
            if (!errorModel.getErrorMessage().contains("Invalid") && !errorModel.getErrorMessage().contains("invalid")) {
                ToastHelper.getInstance().show((Activity) this.context, errorModel.getErrorMessage());
                return;
            }
            this.dispatchTokenAction(this.abhaAddress, this.abhaNumber, 1);
            return;
        }
        try {
            // A null errorModel throws here and is handled by the catch like any parse failure.
            V3PhrProfileResponse profileResponse = (new Gson()).fromJson(errorModel.getResponseData(), V3PhrProfileResponse.class);
            String yob = profileResponse.getYearOfBirth();
            String dayOfBirth = profileResponse.getDayOfBirth();
            String monthOfBirth = profileResponse.getMonthOfBirth();
            String dob;
            // Example: day "5", month "3" and a year give "05-03-" followed by the year. With no
            // day, or the text "null", only the year is used. A present day with a null month
            // throws into the catch.
            if (dayOfBirth != null && !dayOfBirth.isEmpty() && !dayOfBirth.equalsIgnoreCase("null")) {
                if (dayOfBirth.length() == 1) {
                    dayOfBirth = "0" + dayOfBirth;
                }

                if (monthOfBirth.length() == 1) {
                    monthOfBirth = "0" + monthOfBirth;
                }

                dob = dayOfBirth + "-" + monthOfBirth + "-" + profileResponse.getYearOfBirth();
            } else {
                dob = yob;
            }

            this.address = profileResponse.getAddress();
            this.districtCode = profileResponse.getDistrictCode();
            this.districtName = profileResponse.getDistrictName();
            this.dateOfBirth = dob;
            this.gender = profileResponse.getGender();
            this.mobileNumber = profileResponse.getMobile();
            this.name = profileResponse.getName();
            this.stateName = profileResponse.getStateName();
            this.stateCode = profileResponse.getStateCode();
            // An empty build result hides the button and shows a toast.
            if ((this.walletJwt = this.buildWalletPassJwt()).isEmpty()) {
                ToastHelper.getInstance().show((Activity) this.context, "Failed to collect data for Google Wallet");
                this.addToWalletButton.setVisibility(View.GONE);
                return;
            }
            AppUtils.logMessage("AbhaDetailsFragment", "ABHACardUnsignedJwt: " + this.walletJwt);
            // Without the stored supported flag, the Wallet check runs and decides the button;
            // with the flag, the button is shown directly.
            if (!DriefCaseApplication.getSecurePrefs().getBoolean("AddToGoogleWalletSupported", false)) {
                this.checkGooglePayAvailability();
                return;
            }
            this.addToWalletButton.setVisibility(View.VISIBLE);
            this.analytics.logEvent("add_to_google_wallet_btn_visible", new Bundle());
            this.clevertap.pushEvent("Add to Google Wallet Button Visible");
            // Same one-shot automatic save as in onGoogleWalletAvailability.
            if (DriefCaseApplication.isCardRefreshing()) {
                DriefCaseApplication.setCardRefreshing(false);
                Bundle params = new Bundle();
                params.putString("ABHAAddress", this.abhaAddress);
                params.putString("ABHANumber", this.abhaNumber);
                HashMap props = new HashMap<>();
                props.put("ABHAAddress", this.abhaAddress);
                props.put("ABHANumber", this.abhaNumber);
                this.analytics.logEvent("add_to_google_wallet_called_by_deeplink", params);
                this.clevertap.pushEvent("Add to Google Wallet Called By Deeplink", props);
                this.payClient.savePasses(this.walletJwt, (Activity) this.context, 999);
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            // Cached data that fails to parse leads to a fresh fetch after an app token refresh;
            // fresh data that fails shows an error.
            if (retryOnTokenFailure) {
                new AuthTokenManager(this.context, (token, responseCode, message) -> {
                    this.retryFetchAbhaProfileOnError(token, responseCode, message);
                }).refreshToken();
            } else {
                ToastHelper.getInstance().show((Activity) this.context, this.context.getString(R.string.something_went_wrong_in_response));
            }
        }
    }

    /**
     * True only for system "ABHA-N" with typ "Transaction", ignoring case. Null arguments give
     * false through the catch.
     */
    private boolean isAbhaNTransaction(String systemType, String tokenType) {
        try {
            if (systemType.equalsIgnoreCase("ABHA-N") && tokenType.equalsIgnoreCase("Transaction")) {
                return true;
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }

        return false;
    }

    /**
     * True only for system "ABHA-A" with typ "Transaction", ignoring case. Null arguments give
     * false through the catch.
     */
    private boolean isAbhaATransaction(String systemType, String tokenType) {
        try {
            if (systemType.equalsIgnoreCase("ABHA-A") && tokenType.equalsIgnoreCase("Transaction")) {
                return true;
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }

        return false;
    }

    // The cached card string ends with "HALF" or another 4-char marker after the Base64 image.
    private void displayAbhaCardFromCache(String oldCacheResponse, String xToken) {
        try {
            // Closes an open OTP dialog first, since a card is about to be shown.
            OtpDialog verifier = this.otpVerifier;
            if (verifier != null && verifier.dialogOpen) {
                verifier.hide();
            }

            if (!oldCacheResponse.isEmpty()) {
                // The marker "HALF" means a cropped card, which gets the 300 dp container height;
                // any other marker gets 500 dp.
                boolean cardCropped = oldCacheResponse.substring(oldCacheResponse.length() - 4).equals("HALF");
                // Flag 0 is Base64.DEFAULT. Text shorter than 4 characters makes substring throw,
                // and the catch fetches from the server.
                byte[] decodedString = Base64.decode(oldCacheResponse.substring(0, oldCacheResponse.length() - 4), 0);
                // Image data that decodes to no bitmap returns without a server fetch.
                if ((this.abhaCardBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length)) != null) {
                    LoaderManager.instance(this.context).hide();
                    this.displayAbhaCardImage(cardCropped);
                }
                return;
            }
            // Empty cache text fetches from the server.
            this.getHealthIdCard(this.abhaAddress, xToken);
        } catch (Exception e) {
            this.getHealthIdCard(this.abhaAddress, xToken);
        }
    }

    /**
     * Writes the bitmap as ABHACard.png in the cache directory, replacing the previous file. It
     * then opens a share chooser with a read grant through the app's FileProvider authority. A
     * null bitmap throws and is only logged.
     */
    public void shareAbhaCardImage(Bitmap bitmapImage) {
        try {
            String filename = "ABHACard";
            File file = new File(context.getCacheDir(), filename + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            file.setReadable(true, false);
            Uri uri = FileProvider.getUriForFile(context, "apps.driefcase.com.provider", file);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/png");

            context.startActivity(Intent.createChooser(shareIntent, "Share Image"));
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Called after HTTP 204. It closes the dialog, marks the PIN as set, clears the check guard
     * and restores the change label.
     */
    private void onConsentPinCreated() {
        Dialog dialog = consentPinDialog;
        if (dialog != null) {
            dialog.dismiss();
        }

        consentPinSet = true;
        consentPinRequested = false;
        consentPinLabel = getResources().getString(R.string.change_consent_pin);
        ToastHelper.getInstance().show(getActivity(), getResources().getString(R.string.Consent_pin_created));
    }

    /**
     * Maps hasTransactionPin onto the flag and onto the label shown in the settings sheet.
     */
    private void applyPatientInfo(PatientInfoResponse patientInfoResponse) {
        if (!patientInfoResponse.isHasTransactionPin()) {
            consentPinLabel = getString(R.string.create_consent_pin);
            consentPinSet = false;
            return;
        }

        consentPinLabel = getResources().getString(R.string.change_consent_pin);
        consentPinSet = true;
    }

    /**
     * Takes the ABHA number from the token's claims when phrAddress matches the address, ignoring
     * case. An empty or "null" number clears abhaNumber whatever the address; a missing phrAddress
     * throws and leaves it unchanged. Below API 26 it does nothing.
     */
    private void parseHealthIdNumber(String accessToken, String healthId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The split runs outside the try, so a null token throws into the catch of
            // displayAbhaCardImage.
            String[] chunks = accessToken.split("\\.");
            try {
                JSONObject claims = new JSONObject(this.decodeBase64Url(chunks[1]));
                String healthIdNumber = claims.optString("healthIdNumber");
                String phrAddress = claims.getString("phrAddress");
                if (healthIdNumber.isEmpty() || healthIdNumber.equalsIgnoreCase("null")) {
                    this.abhaNumber = "";
                    return;
                }
                if (healthId.equalsIgnoreCase(phrAddress)) {
                    this.abhaNumber = healthIdNumber;
                }
            } catch (Exception e) {
                AppUtils.logMessage("AbhaDetailsFragment", "Error: " + e.getMessage());
            }
        }
    }

    private void onConsentPinCancelClick(View v) {
        this.consentPinDialog.dismiss();
    }

    /**
     * Checks in order that both fields are filled, that both are exactly 4 characters long, and
     * that they are equal after trimming; the first failure shows its toast. Only a valid pair
     * refreshes the app token and creates the PIN.
     */
    private void onConsentPinSubmitClick(EditText edtConsentPin, EditText edtConfirmConsentPin, View v) {
        if (edtConsentPin.getText().toString().trim().isEmpty()) {
            ToastHelper.getInstance().show((Activity) this.context, this.getString(R.string.Please_enter_create_pin));
        } else if (edtConfirmConsentPin.getText().toString().trim().isEmpty()) {
            ToastHelper.getInstance().show((Activity) this.context, this.getString(R.string.Please_enter_confirm_pin));
        } else if (edtConsentPin.getText().toString().length() != 4) {
            ToastHelper.getInstance().show((Activity) this.context, this.getString(R.string.Please_enter_valid_4_digit_create_pin));
        } else if (edtConfirmConsentPin.getText().toString().length() != 4) {
            ToastHelper.getInstance().show((Activity) this.context, this.getString(R.string.Please_enter_valid_4_digit_confirm_pin));
        } else if (!edtConsentPin.getText().toString().trim().equals(edtConfirmConsentPin.getText().toString().trim())) {
            ToastHelper.getInstance().show((Activity) this.context, "Create pin and Confirm pin not match");
        } else {
            String sPassword = edtConsentPin.getText().toString().trim();
            AppUtils.logMessage("ABDMUserProfileFragment", "verifyConsentPin");
            new AuthTokenManager(this.context, (token, responseCode, message) -> {
                this.retryVerifyConsentPin(sPassword, token, responseCode, message);
            }).refreshToken();
        }
    }

    private void retryVerifyConsentPin(String consentPin, String userToken, int responseCode, String errorMessage) {
        this.createConsentPin(userToken, consentPin);
    }

    /**
     * Shows only the card tab and attaches its click handlers again on each call.
     */
    private void showAbhaCardView() {
        this.providersView.setVisibility(View.GONE);
        this.requestsView.setVisibility(View.GONE);
        this.settingsIcon.setVisibility(View.VISIBLE);
        this.abhaCardLayout.setVisibility(View.VISIBLE);
        this.settingsCardView.setVisibility(View.VISIBLE);
        this.saveToHealthLockerLayout.setOnClickListener(this::onSaveToHealthLockerClick);
        this.whatsAppIcon.setOnClickListener(this::onWhatsAppClick);
        this.shareImage.setOnClickListener(this::onShareAbhaCardClick);
        this.settingsIcon.setOnClickListener(this::onSettingsIconClick);
    }

    /**
     * Shows the requests tab, rebuilds its two sub-tabs and pager links, then shows cached consent
     * data or loads it.
     */
    private void showRequestsView() {
        this.abhaCardLayout.setVisibility(View.GONE);
        this.providersView.setVisibility(View.GONE);
        this.settingsIcon.setVisibility(View.GONE);
        this.settingsCardView.setVisibility(View.GONE);
        this.requestsView.setVisibility(View.VISIBLE);
        // Added on every call; the main-tab listener in onResume removes the old ones first.
        this.requestTabs.addTab(this.requestTabs.newTab().setText(getString(R.string.Request)));
        this.requestTabs.addTab(this.requestTabs.newTab().setText(getString(R.string.Approved)));
        this.applyTabTypeface(this.requestTabs, DriefCaseApplication.getBoldTypeface());
        // 0 is TabLayout.GRAVITY_FILL.
        this.requestTabs.setTabGravity(0);
        this.requestTabs.setupWithViewPager(this.viewPager);
        // Page changes move the tab selection, and tab selection moves the page.
        this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.requestTabs));
        this.requestTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AbhaDetailsFragment.this.viewPager.setCurrentItem(tab.getPosition());
                AbhaDetailsFragment.this.applyTabTypeface(AbhaDetailsFragment.this.requestTabs, DriefCaseApplication.getBoldTypeface());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        try {
            // The application cache map is keyed by address and holds the last
            // UserConsentResponse. With no map, no entry or an entry of another type, the loader
            // fetches instead.
            if (DriefCaseApplication.getCacheMap() != null) {
                UserConsentResponse responseModel = (UserConsentResponse) DriefCaseApplication.getCacheMap().get(this.abhaAddress);
                if (responseModel != null) {
                    this.showConsentList(responseModel);
                } else {
                    this.consentLoader.load(this.abhaAddress, new ConsentRequestList());
                }
            } else {
                this.consentLoader.load(this.abhaAddress, new ConsentRequestList());
            }
        } catch (Exception e) {
            this.consentLoader.load(this.abhaAddress, new ConsentRequestList());
        }
    }

    /**
     * Shows the providers tab. fetchAbhaCardToken(true) gets a token and then loads the provider
     * list.
     */
    private void showProvidersView() {
        this.abhaCardLayout.setVisibility(View.GONE);
        this.requestsView.setVisibility(View.GONE);
        this.settingsIcon.setVisibility(View.GONE);
        this.providersView.setVisibility(View.VISIBLE);
        this.settingsCardView.setVisibility(View.GONE);
        fetchAbhaCardToken(true);
    }

    /**
     * Walks the TabLayout's view tree: child 0 holds one view per tab, and every TextView inside a
     * tab view gets the typeface.
     */
    private void applyTabTypeface(TabLayout tabLayoutGIV, Typeface typeface) {
        for (int i = 0; i < tabLayoutGIV.getTabCount(); ++i) {
            TabLayout.Tab tab = tabLayoutGIV.getTabAt(i);
            if (tab != null) {
                ViewGroup vg = (ViewGroup) tabLayoutGIV.getChildAt(0);
                View tabView = vg.getChildAt(i);
                if (tabView instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) tabView;

                    for (int j = 0; j < viewGroup.getChildCount(); ++j) {
                        View tabChildView = viewGroup.getChildAt(j);
                        if (tabChildView instanceof TextView) {
                            ((TextView) tabChildView).setTypeface(typeface);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a new full-screen create-PIN dialog on each call. Submit validates the input and
     * creates the PIN.
     */
    public void showConsentPinDialog() {
        this.consentPinDialog = new Dialog(this.context);
        // Feature 1 is Window.FEATURE_NO_TITLE.
        this.consentPinDialog.requestWindowFeature(1);
        this.consentPinDialog.setContentView(R.layout.consent_pin_layout);
        this.consentPinDialog.getWindow().setBackgroundDrawableResource(R.color.black_transperent_light);
        AppConstants.applyFontRecursively((ViewGroup) this.consentPinDialog.findViewById(R.id.parent));
        View tvCancel = (TextView) this.consentPinDialog.findViewById(R.id.tvCancel);
        View tvSubmit = (TextView) this.consentPinDialog.findViewById(R.id.tvSubmit);
        EditText edtCreateConsentPin = this.consentPinDialog.findViewById(R.id.etCreateConsentPin);
        EditText edtConfirmCon = this.consentPinDialog.findViewById(R.id.etConfirmConsentPin);
        tvCancel.setOnClickListener(this::onConsentPinCancelClick);
        tvSubmit.setOnClickListener((v) -> {
            this.onConsentPinSubmitClick(edtCreateConsentPin, edtConfirmCon, v);
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = this.consentPinDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        // -1 is MATCH_PARENT, so the dialog fills the window in both directions.
        lp.width = -1;
        lp.height = -1;
        window.setAttributes(lp);
        this.consentPinDialog.show();
    }

    /**
     * Logs the click and saves the pass built by processProfileResponse; the result comes back
     * with code 999.
     */
    private void onAddToWalletClick(View view) {
        Bundle params = new Bundle();
        params.putString("ABHAAddress", this.abhaAddress);
        params.putString("ABHANumber", this.abhaNumber);
        HashMap props = new HashMap<>();
        props.put("ABHAAddress", this.abhaAddress);
        props.put("ABHANumber", this.abhaNumber);
        this.analytics.logEvent("add_to_google_wallet_button_clicked", params);
        this.clevertap.pushEvent("Add to Google Wallet Button Clicked", props);
        this.payClient.savePasses(this.walletJwt, (Activity) this.context, 999);
    }

    /**
     * With a token, the app token is refreshed and the PDF is requested directly. Without one,
     * dispatchTokenAction gets a token with action 7.
     */
    private void onSaveToHealthLockerClick(View view) {
        Bundle params = new Bundle();
        params.putString("AbhaAddress", this.abhaAddress);
        HashMap props = new HashMap<>();
        props.put("AbhaAddress", this.abhaAddress);
        this.analytics.logEvent("dfc3_save_to_health_locker_btn_clicked", params);
        this.clevertap.pushEvent("DFC3 Save to Health Locker Button Clicked", props);
        if (this.xToken == null) {
            this.xToken = "";
        }
        if (!this.xToken.isEmpty()) {
            new AuthTokenManager(this.context, (token, responseCode, message) -> {
                this.retrySaveAbhaCardAsPdf(token, responseCode, message);
            }).refreshToken();
            return;
        }
        this.dispatchTokenAction(this.abhaAddress, this.abhaNumber, 7);
    }

    private void retrySaveAbhaCardAsPdf(String token, int responseCode, String errorMessage) {
        this.saveAbhaCardAsPdf(token, this.abhaAddress);
    }

    /**
     * Shares the bitmap currently shown. Before any card has loaded it is null, and the share only
     * logs an error.
     */
    private void onShareAbhaCardClick(View view) {
        Bundle params = new Bundle();
        params.putString("AbhaAddress", this.abhaAddress);
        HashMap props = new HashMap<>();
        props.put("AbhaAddress", this.abhaAddress);
        this.analytics.logEvent("dfc3_share_abha_card_icon_clicked", params);
        this.clevertap.pushEvent("DFC3 Share ABHA Card Icon Clicked", props);
        this.shareAbhaCardImage(this.abhaCardBitmap);
    }

    /**
     * With a token, the app token is refreshed and the card is sent to WhatsApp directly. Without
     * one, dispatchTokenAction gets a token with action 8.
     */
    private void onWhatsAppClick(View view) {
        Bundle params = new Bundle();
        params.putString("AbhaAddress", this.abhaAddress);
        HashMap props = new HashMap<>();
        props.put("AbhaAddress", this.abhaAddress);
        this.analytics.logEvent("dfc3_send_abha_whatsapp_icon_clicked", params);
        this.clevertap.pushEvent("DFC3 Send ABHA Card WhatsApp Icon Clicked", props);
        if (this.xToken == null) {
            this.xToken = "";
        }
        if (!this.xToken.isEmpty()) {
            new AuthTokenManager(this.context, (token, responseCode, message) -> {
                this.retryShareAbhaCardToWhatsApp(token, responseCode, message);
            }).refreshToken();
            return;
        }
        this.dispatchTokenAction(this.abhaAddress, this.abhaNumber, 8);
    }

    private void retryShareAbhaCardToWhatsApp(String token, int responseCode, String errorMessage) {
        this.shareAbhaCardToWhatsApp(token, this.abhaAddress);
    }

    /**
     * Logs the click to both analytics services before opening the sheet.
     */
    private void onSettingsIconClick(View view) {
        this.analytics.logEvent("dfc3_abha_details_settings_icon_clicked", new Bundle());
        this.clevertap.pushEvent("DFC3 ABHA Details Settings Icon Clicked");
        this.showAbhaSettingsOptions();
    }

    /**
     * Opens the settings sheet. Each option handler receives the other five options plus itself,
     * resets their backgrounds, highlights the chosen one and closes the sheet.
     */
    private void showAbhaSettingsOptions() {
        final BottomSheetDialog abhaSettingsBottomSheet = new BottomSheetDialog(this.context);
        abhaSettingsBottomSheet.setContentView(R.layout.abha_settings_options);
        AppConstants.applyFontRecursively((ViewGroup) abhaSettingsBottomSheet.findViewById(R.id.parent));
        TextView tvMyProfile = abhaSettingsBottomSheet.findViewById(R.id.tvMyProfile);
        TextView edtProfile = abhaSettingsBottomSheet.findViewById(R.id.tvEditProfile);
        TextView tvDeLinkAbhaNumber = abhaSettingsBottomSheet.findViewById(R.id.tvDeLinkAbhaNumber);
        TextView tvReKyc = abhaSettingsBottomSheet.findViewById(R.id.tvReKyc);
        TextView tvChangeConsentPin = abhaSettingsBottomSheet.findViewById(R.id.tvChangeConsentPin);
        // The consent PIN option is hidden unless document upload is enabled.
        if (!DriefCaseApplication.isDocumentUploadEnabled()) {
            tvChangeConsentPin.setVisibility(View.GONE);
        }

        tvChangeConsentPin.setText(this.consentPinLabel);
        TextView tvLinkAbhaAddress = abhaSettingsBottomSheet.findViewById(R.id.tvLinkAbhaAddress);
        View tvCancel = (TextView) abhaSettingsBottomSheet.findViewById(R.id.tvCancel);
        // Re-KYC and unlink need an ABHA number, so both are hidden when it is empty.
        if (this.abhaNumber.isEmpty()) {
            tvReKyc.setVisibility(View.GONE);
            tvDeLinkAbhaNumber.setVisibility(View.GONE);
        }

        tvMyProfile.setOnClickListener((view) -> {
            this.onMyProfileClick(edtProfile, tvChangeConsentPin, tvLinkAbhaAddress, tvDeLinkAbhaNumber, tvReKyc, tvMyProfile, abhaSettingsBottomSheet, view);
        });
        edtProfile.setOnClickListener((view) -> {
            this.onEditProfileClick(tvMyProfile, tvChangeConsentPin, tvLinkAbhaAddress, tvDeLinkAbhaNumber, tvReKyc, edtProfile, abhaSettingsBottomSheet, view);
        });
        tvReKyc.setOnClickListener((view) -> {
            this.onRekycClick(tvMyProfile, edtProfile, tvChangeConsentPin, tvDeLinkAbhaNumber, tvLinkAbhaAddress, tvReKyc, abhaSettingsBottomSheet, view);
        });
        tvDeLinkAbhaNumber.setOnClickListener((view) -> {
            this.onUnlinkAbhaClick(tvMyProfile, edtProfile, tvChangeConsentPin, tvLinkAbhaAddress, tvReKyc, tvDeLinkAbhaNumber, abhaSettingsBottomSheet, view);
        });
        tvChangeConsentPin.setOnClickListener((view) -> {
            this.onChangeConsentPinClick(tvMyProfile, edtProfile, tvLinkAbhaAddress, tvDeLinkAbhaNumber, tvReKyc, tvChangeConsentPin, abhaSettingsBottomSheet, view);
        });
        tvLinkAbhaAddress.setOnClickListener((view) -> {
            this.onLinkAbhaAddressClick(tvMyProfile, edtProfile, tvChangeConsentPin, tvDeLinkAbhaNumber, tvReKyc, tvLinkAbhaAddress, abhaSettingsBottomSheet, view);
        });
        tvCancel.setOnClickListener((v) -> {
            abhaSettingsBottomSheet.dismiss();
        });
        abhaSettingsBottomSheet.show();
    }

    /**
     * Opens the profile screen with the address, the number and whether a consent PIN exists; no
     * token is needed.
     */
    private void onMyProfileClick(TextView option1, TextView option2, TextView option3, TextView option4, TextView option5, TextView selectedOption, BottomSheetDialog dialog, View v) {
        Bundle params = new Bundle();
        params.putString("AbhaAddress", this.abhaAddress);
        HashMap props = new HashMap<>();
        props.put("AbhaAddress", this.abhaAddress);
        this.analytics.logEvent("dfc3_abha_settings_my_profile_clicked", params);
        this.clevertap.pushEvent("DFC3 ABHA Settings My Profile Clicked", props);
        option1.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        option2.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        option3.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        option4.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        option5.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        selectedOption.setBackground(this.context.getResources().getDrawable(R.drawable.light_blue_bg_box));
        dialog.dismiss();
        Fragment fragment = new AbhaProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("healthId", this.abhaAddress);
        bundle.putString("healthIdNumber", this.abhaNumber);
        bundle.putBoolean("isUserHasConsentPin", this.consentPinSet);
        fragment.setArguments(bundle);
        AppNavigationActivity.getInstance().replaceFragment(fragment);
    }

    /**
     * Editing needs a profile fetched with a token, so it goes through dispatchTokenAction with
     * action 3.
     */
    private void onEditProfileClick(TextView option1, TextView option2, TextView option3, TextView option4, TextView option5, TextView selectedOption, BottomSheetDialog dialog, View v) {
        Bundle params = new Bundle();
        params.putString("AbhaAddress", this.abhaAddress);
        HashMap props = new HashMap<>();
        props.put("AbhaAddress", this.abhaAddress);
        this.analytics.logEvent("dfc3_abha_settings_edit_profile_clicked", params);
        this.clevertap.pushEvent("DFC3 ABHA Settings Edit Profile Clicked", props);
        option1.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        option2.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        option3.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        option4.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        option5.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        selectedOption.setBackground(this.context.getResources().getDrawable(R.drawable.light_blue_bg_box));
        dialog.dismiss();
        this.dispatchTokenAction(this.abhaAddress, this.abhaNumber, 3);
    }

    /**
     * Starts re-KYC. An ABHA-N transaction token generates the OTP at once. Other tokens, and any
     * token on devices below API 26, log in with the ABHA number instead. Without a token, the
     * number's own stored token is looked up.
     */
    private void onRekycClick(TextView option1, TextView option2, TextView option3, TextView option4, TextView option5, TextView selectedOption, BottomSheetDialog dialog, View v) {
        Bundle params = new Bundle();
        params.putString("AbhaAddress", this.abhaAddress);
        HashMap props = new HashMap<>();
        props.put("AbhaAddress", this.abhaAddress);
        this.analytics.logEvent("dfc3_abha_setgs_rekyc_click", params);
        this.clevertap.pushEvent("DFC3 ABHA Settings ReKYC Verification Clicked", props);
        option1.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        option2.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        option3.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        option4.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        option5.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        selectedOption.setBackground(this.context.getResources().getDrawable(R.drawable.light_blue_bg_box));
        dialog.dismiss();
        if (this.xToken == null) {
            this.xToken = "";
        }

        // A token that cannot be decoded is only printed, and nothing further happens.
        if (!this.xToken.isEmpty()) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String[] chunks = this.xToken.split("\\.");
                    JSONObject jwtPayload = new JSONObject(this.decodeBase64Url(chunks[1]));
                    if (this.isAbhaNTransaction(jwtPayload.getString("system"), jwtPayload.getString("typ"))) {
                        this.generateRekycOtp(this.xToken);
                        return;
                    }
                    new AuthTokenManager(this.context, (token, responseCode, message) -> {
                        this.retryLoginWithAbhaNumberFallback(token, responseCode, message);
                    }).refreshToken();
                    return;
                }
                new AuthTokenManager(this.context, (token, responseCode, message) -> {
                    this.retryLoginWithAbhaNumber(token, responseCode, message);
                }).refreshToken();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        this.fetchRekycToken(this.abhaNumber);
    }

    /**
     * Starts unlinking the ABHA number. An expired token logs in with the number, and an ABHA-A
     * transaction token requests the unlink OTP directly. Anything else, including no token or an
     * old device, goes through dispatchTokenAction with action 9.
     */
    private void onUnlinkAbhaClick(TextView option1, TextView option2, TextView option3, TextView option4, TextView option5, TextView selectedOption, BottomSheetDialog dialog, View v) {
        Bundle params = new Bundle();
        params.putString("AbhaAddress", this.abhaAddress);
        HashMap props = new HashMap<>();
        props.put("AbhaAddress", this.abhaAddress);
        this.analytics.logEvent("dfc3_abha_setgs_unlink_abha_number_click", params);
        this.clevertap.pushEvent("DFC3 ABHA Settings Unlink ABHA Number Clicked", props);
        option1.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        option2.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        option3.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        option4.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        option5.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        selectedOption.setBackground(this.context.getResources().getDrawable(R.drawable.light_blue_bg_box));
        dialog.dismiss();
        if (this.xToken == null) {
            this.xToken = "";
        }

        if (!this.xToken.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    String[] chunks = this.xToken.split("\\.");
                    JSONObject jwtPayload = new JSONObject(this.decodeBase64Url(chunks[1]));
                    String systemType = jwtPayload.optString("system");
                    String tokenType = jwtPayload.optString("typ");
                    // optLong returns 0 when exp is missing, so such a token counts as expired.
                    long tokenExpirySeconds = jwtPayload.optLong("exp");
                    if (System.currentTimeMillis() / 1000L > tokenExpirySeconds) {
                        new AuthTokenManager(this.context, (token, responseCode, message) -> {
                            this.retryLoginAfterTokenExpiry(token, responseCode, message);
                        }).refreshToken();
                        return;
                    }
                    if (this.isAbhaATransaction(systemType, tokenType)) {
                        this.generateOtpForUnlink();
                        return;
                    }
                    // Action 9 then sends any non-ABHA-A token to OTP.
                    this.dispatchTokenAction(this.abhaAddress, this.abhaNumber, 9);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            this.dispatchTokenAction(this.abhaAddress, this.abhaNumber, 9);
            return;
        }
        this.dispatchTokenAction(this.abhaAddress, this.abhaNumber, 9);
    }

    /**
     * Creating or changing the consent PIN needs a token, so it runs through action 5.
     */
    private void onChangeConsentPinClick(TextView option1, TextView option2, TextView option3, TextView option4, TextView option5, TextView selectedOption, BottomSheetDialog dialog, View v) {
        Bundle params = new Bundle();
        params.putString("AbhaAddress", this.abhaAddress);
        HashMap props = new HashMap<>();
        props.put("AbhaAddress", this.abhaAddress);
        this.analytics.logEvent("dfc3_abha_setgs_change_consent_pin_click", params);
        this.clevertap.pushEvent("DFC3 ABHA Settings Change Consent Pin Clicked", props);
        option1.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        option2.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        option3.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        option4.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        option5.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        selectedOption.setBackground(this.context.getResources().getDrawable(R.drawable.light_blue_bg_box));
        dialog.dismiss();
        this.dispatchTokenAction(this.abhaAddress, this.abhaNumber, 5);
    }

    /**
     * Opens the link screen in address mode with the app user id; no token is needed.
     */
    private void onLinkAbhaAddressClick(TextView option1, TextView option2, TextView option3, TextView option4, TextView option5, TextView selectedOption, BottomSheetDialog dialog, View v) {
        this.analytics.logEvent("dfc3_abha_settings_link_abha_clicked", new Bundle());
        this.clevertap.pushEvent("DFC3 ABHA Settings Link ABHA Address Clicked");
        option1.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        option2.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        option3.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        option4.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        option5.setBackground(this.context.getResources().getDrawable(R.drawable.white_bg_box));
        selectedOption.setBackground(this.context.getResources().getDrawable(R.drawable.light_blue_bg_box));
        dialog.dismiss();
        Fragment fragment = new LinkAbhaFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("linkAbhaAddress", true);
        bundle.putString("memberId", DriefCaseApplication.getAppUserId());
        fragment.setArguments(bundle);
        AppNavigationActivity.getInstance().replaceFragment(fragment);
    }

    /**
     * Fetches the profile for editing. The first parameter carries the token from
     * AuthTokenManager, and the second carries the ABHA token. Success opens the profile editor.
     */
    private void fetchUserProfile(String xToken, String userToken) {
        LoaderManager.instance(this.context).show();
        GetAbhaProfileRequest request = new GetAbhaProfileRequest();
        request.setXToken(userToken);
        Call call = CmApiFactory.create("").forToken("").getPhrProfile(xToken, AppUtils.buildLogStreamName(), "", "", request);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                String[] parts = userToken.split("\\.");
                JSONObject payloadObject = new JSONObject(this.decodeBase64Url(parts[1]));
                // Same switch as in fetchAbhaProfile: a non-ABHA-A token uses getAbhaProfile.
                if (!this.isAbhaATransaction(payloadObject.getString("system"), payloadObject.getString("typ"))) {
                    call = CmApiFactory.create("").forToken("").getAbhaProfile(xToken, AppUtils.buildLogStreamName(), request);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                LoaderManager.instance().hide();
            }

            @Override
            public void onResponse(Call call, Response response) {
                DateUtils.formatNow("HH:mm:ss");
                LoaderManager.instance(AbhaDetailsFragment.this.context).hide();
                if (response.isSuccessful()) {
                    AppUtils.logMessage("AbhaDetailsFragment", "User profile response: " + (String) response.body());
                    if (response.body() == null) {
                        ToastHelper.getInstance().show((Activity) AbhaDetailsFragment.this.context, AbhaDetailsFragment.this.context.getString(R.string.Users_ABHA_profile_not_found));
                    } else {
                        try {
                            ErrorModel errorRes = (new Gson()).fromJson((String) response.body(), ErrorModel.class);
                            // A positive error code shows its message; otherwise responseData is
                            // parsed as the profile.
                            if (errorRes != null && errorRes.getErrorCode() > 0) {
                                ToastHelper.getInstance().show((Activity) AbhaDetailsFragment.this.context, errorRes.getErrorMessage());
                            } else {
                                try {
                                    // A null errorRes throws here and ends in the generic error
                                    // toast.
                                    V3PhrProfileResponse phrProfileResponse = (new Gson()).fromJson(errorRes.getResponseData(), V3PhrProfileResponse.class);
                                    AbhaDetailsFragment.this.openProfileFragment(phrProfileResponse, userToken);
                                } catch (Exception e) {
                                    AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                                    ToastHelper.getInstance().show((Activity) AbhaDetailsFragment.this.context, AbhaDetailsFragment.this.context.getString(R.string.something_went_wrong_in_response));
                                }
                            }
                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                            ToastHelper.getInstance().show((Activity) AbhaDetailsFragment.this.context, AbhaDetailsFragment.this.context.getString(R.string.something_went_wrong_in_response));
                        }
                    }
                } else {
                    ToastHelper.getInstance().show((Activity) AbhaDetailsFragment.this.context, AbhaDetailsFragment.this.context.getString(R.string.Users_ABHA_profile_not_found));
                }
            }
        });
    }

    /**
     * Passes each profile field to AbdmProfileFragment as an argument, together with the ABHA
     * token and the app user id.
     */
    private void openProfileFragment(V3PhrProfileResponse profileResponse, String xToken) {
        Fragment fragment = new AbdmProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", profileResponse.getName());
        bundle.putString("healthId", this.abhaAddress);
        bundle.putString("xAuthToken", xToken);
        bundle.putString("gender", profileResponse.getGender());
        bundle.putString("districtCode", profileResponse.getDistrictCode());
        bundle.putString("stateCode", profileResponse.getStateCode());
        bundle.putString("pincode", profileResponse.getPincode());
        bundle.putString("birthYear", profileResponse.getYearOfBirth());
        bundle.putString("birthMonth", profileResponse.getMonthOfBirth());
        bundle.putString("birthDay", profileResponse.getDayOfBirth());
        bundle.putString("mobileNumber", profileResponse.getMobile());
        bundle.putString("firstName", profileResponse.getFirstName());
        bundle.putString("middleName", profileResponse.getMiddleName());
        bundle.putString("lastName", profileResponse.getLastName());
        bundle.putString("memberId", DriefCaseApplication.getAppUserId());
        bundle.putString("address", profileResponse.getAddress());
        bundle.putBoolean("isKycVerified", profileResponse.isKycVerified());
        // A non-empty profile photo is handed to the application class through
        // setSelectedSubscription.
        if (profileResponse.getProfilePhoto() != null && !profileResponse.getProfilePhoto().isEmpty()) {
            DriefCaseApplication.setSelectedSubscription(profileResponse.getProfilePhoto());
        }

        fragment.setArguments(bundle);
        AppNavigationActivity.getInstance().replaceFragment(fragment);
    }

    /**
     * Gets a usable ABHA-A token for the selected address, then either loads providers (linkFlow
     * true) or opens the link-provider screen. Every failure, and any token of another kind, opens
     * the link OTP dialog.
     */
    private void fetchAbhaCardToken(boolean linkFlow) {
        GetAbhaTokenRequest request = new GetAbhaTokenRequest();
        request.setABHAAddress(this.abhaAddress);
        final String txnId = UUID.randomUUID().toString();
        final String logStreamName = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        final String reqTime = DateUtils.formatNow("HH:mm:ss");

        try {
            AbhaTokenApi.create("").forToken("").getAbhaToken(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    if (t instanceof SocketTimeoutException) {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", txnId, "lambda/AbhaToken/Get", (new Gson()).toJson(request), reqTime, "", "", ""), logStreamName);
                    }

                    AbhaDetailsFragment.this.startAbhaLinkOtp(linkFlow);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    String resTime = DateUtils.formatNow("HH:mm:ss");
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", txnId, "lambda/AbhaToken/Get", (new Gson()).toJson(request), reqTime, String.valueOf(response.code()), (String) response.body(), resTime), logStreamName);
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                JSONObject responseObject = new JSONObject((String) response.body());
                                // From API 26 the token is decoded and checked; below it, only a
                                // refresh token is acted on.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (responseObject.has("ABHAToken")) {
                                        String jwt = responseObject.getString("ABHAToken");
                                        String[] jwtParts = jwt.split("\\.");
                                        JSONObject jwtPayloadObject = new JSONObject(AbhaDetailsFragment.this.decodeBase64Url(jwtParts[1]));
                                        String systemValue = jwtPayloadObject.getString("system");
                                        String typValue = jwtPayloadObject.getString("typ");
                                        // Only ABHA-A transaction tokens are used for provider
                                        // work.
                                        if (!AbhaDetailsFragment.this.isAbhaATransaction(systemValue, typValue)) {
                                            AbhaDetailsFragment.this.startAbhaLinkOtp(linkFlow);
                                            return;
                                        }
                                        long expiryTimestamp = jwtPayloadObject.getLong("exp");
                                        // An expired token is regenerated, and
                                        // LinkProviderTokenCallback continues with the same
                                        // linkFlow.
                                        if (System.currentTimeMillis() / 1000L > expiryTimestamp) {
                                            AbhaDetailsFragment.this.refreshAbhaTokenAndUpdate(responseObject, linkFlow);
                                            return;
                                        }
                                        // A token with less than 29 minutes left is stamped 29
                                        // minutes before its exp, so the 28-minute reuse of the
                                        // map's readers ends at its exp.
                                        String formattedDate = DateUtils.formatDate(new Date(Math.min(System.currentTimeMillis(), (expiryTimestamp - 29 * 60) * 1000)), "dd-MM-yyyy HH:mm");
                                        Hashtable pendingMap = DriefCaseApplication.getPendingRequestMap();
                                        CheckUserLoginStatusResponse loginStatusResponse = new CheckUserLoginStatusResponse();
                                        loginStatusResponse.setAccessTokenDtm(formattedDate);
                                        loginStatusResponse.setAccessToken(jwt);
                                        pendingMap.put(AbhaDetailsFragment.this.abhaAddress, loginStatusResponse);
                                        // The stored token also becomes the fragment's token for
                                        // later requests.
                                        AbhaDetailsFragment.this.xToken = jwt;
                                        if (linkFlow) {
                                            new AuthTokenManager(AbhaDetailsFragment.this.context, (token, responseCode, message) -> {
                                                AbhaDetailsFragment.this.providerManager.loadProviders(token, AbhaDetailsFragment.this.abhaAddress);
                                            }).refreshToken();
                                            return;
                                        }
                                        AbhaDetailsFragment.this.startActivity(new Intent(AbhaDetailsFragment.this.context, LinkProviderActivity.class));
                                    } else {
                                        // On API 26 and above, a body without ABHAToken leads to OTP.
                                        AbhaDetailsFragment.this.startAbhaLinkOtp(linkFlow);
                                    }
                                    return;
                                }
                                // Below API 26, the presence of a refresh token always leads to
                                // regeneration, whether or not the access token has expired.
                                if (responseObject.has("ABHARefreshToken")) {
                                    AbhaDetailsFragment.this.refreshAbhaTokenAndUpdate(responseObject, linkFlow);
                                    return;
                                }
                                AbhaDetailsFragment.this.startAbhaLinkOtp(linkFlow);
                                return;
                            } catch (Exception e) {
                                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                                AbhaDetailsFragment.this.startAbhaLinkOtp(linkFlow);
                                return;
                            }
                        }
                        AbhaDetailsFragment.this.startAbhaLinkOtp(linkFlow);
                        return;
                    }
                    AbhaDetailsFragment.this.startAbhaLinkOtp(linkFlow);
                }
            });
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            this.startAbhaLinkOtp(linkFlow);
        }
    }

    /**
     * Regenerates an expired ABHA token and resumes the action through RegenerateTokenCallback.
     */
    private void refreshAbhaToken(JSONObject responseObject, String healthId, String healthIdNumber, int action) {
        try {
            // A missing ABHARefreshToken throws before the loader is shown, and OTP verification
            // follows.
            String refreshToken = responseObject.getString("ABHARefreshToken");
            RegenerateAbhaTokenRequest regenerateRequest = new RegenerateAbhaTokenRequest();
            regenerateRequest.setRefreshToken(refreshToken);
            LoaderManager.instance(this.context).show();
            final String txnId = UUID.randomUUID().toString();
            final String logStreamName = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            final String reqTime = DateUtils.formatNow("HH:mm:ss");
            // The app token is refreshed first, and the regenerate call is sent with it.
            new AuthTokenManager(this.context, (token, responseCode, message) -> {
                this.sendRegenerateTokenRequest(logStreamName, regenerateRequest, txnId, reqTime, healthId, action, healthIdNumber, token, responseCode, message);
            }).refreshToken();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            this.showOtpVerification(healthId, healthIdNumber, action);
        }
    }

    /**
     * Same regeneration for the provider flow. When the refresh token cannot be read, the link OTP
     * opens.
     */
    private void refreshAbhaTokenAndUpdate(JSONObject responseObject, boolean linkFlow) {
        try {
            String refreshToken = responseObject.getString("ABHARefreshToken");
            RegenerateAbhaTokenRequest regenerateRequest = new RegenerateAbhaTokenRequest();
            regenerateRequest.setRefreshToken(refreshToken);
            LoaderManager.instance().show();
            final String txnId = UUID.randomUUID().toString();
            final String logStreamName = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            final String reqTime = DateUtils.formatNow("HH:mm:ss");
            new AuthTokenManager(this.context, (token, responseCode, message) -> {
                this.sendRegenerateTokenRequestAndNotify(logStreamName, regenerateRequest, txnId, reqTime, linkFlow, token, responseCode, message);
            }).refreshToken();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            this.startAbhaLinkOtp(linkFlow);
        }
    }

    /**
     * The link and add buttons lead to the same openLinkProvider flow after their own analytics
     * events.
     */
    private void onLinkProviderClick(View view) {
        this.analytics.logEvent("dfc3_link_provider_btn_clicked", new Bundle());
        this.clevertap.pushEvent("DFC3 Link Provider Button Clicked");
        this.openLinkProvider();
    }

    private void onAddProviderClick(View view) {
        this.analytics.logEvent("dfc3_add_provider_btn_clicked", new Bundle());
        this.clevertap.pushEvent("DFC3 Add Provider Button Clicked");
        this.openLinkProvider();
    }

    /**
     * Opens the link OTP dialog. Unlike showOtpVerification, it opens whether or not a dialog is
     * open and does not check the network; otpVerifier is cleared only by the main-tab listener.
     */
    private void startAbhaLinkOtp(boolean linkFlow) {
        (this.otpVerifier = new OtpDialog(this.context, this.abhaAddress, new AbhaLoadListener() {
            @Override
            public void onAuthTokenReceived(String token) {
                // With linkFlow, the providers load after an app token refresh; otherwise the
                // link-provider screen opens.
                if (linkFlow) {
                    new AuthTokenManager(AbhaDetailsFragment.this.context, (authToken, responseCode, message) -> {
                        AbhaDetailsFragment.this.providerManager.loadProviders(authToken, AbhaDetailsFragment.this.abhaAddress);
                    }).refreshToken();
                    return;
                }
                AbhaDetailsFragment.this.startActivity(new Intent(AbhaDetailsFragment.this.context, LinkProviderActivity.class));
            }

            @Override
            public void onOtpCancelled(String transactionId) {
            }
        })).show();
    }

    /**
     * Opens the link-provider screen when the pending-request map holds an unexpired token for the
     * address. Otherwise it fetches one with linkFlow false.
     */
    private void openLinkProvider() {
        if (this.abhaAddress != null && !this.abhaAddress.trim().isEmpty()) {
            boolean tokenValid = false;

            try {
                if (DriefCaseApplication.getPendingRequestMap().get(this.abhaAddress) != null) {
                    CheckUserLoginStatusResponse healthIdResponse = (CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(this.abhaAddress);
                    // The map's token replaces xToken even when it then turns out to be expired.
                    this.xToken = healthIdResponse.getAccessToken();
                    // Below API 26 the token cannot be checked, so tokenValid stays false and a
                    // fresh lookup runs.
                    if (this.xToken != null && !this.xToken.isEmpty() && !this.xToken.trim().equalsIgnoreCase("Bearer") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String[] chunks = this.xToken.split("\\.");
                        JSONObject claims = new JSONObject(this.decodeBase64Url(chunks[1]));
                        long expiryEpochSecond = claims.getLong("exp");
                        // A token is still valid at its exp second itself.
                        if (System.currentTimeMillis() / 1000L <= expiryEpochSecond) {
                            tokenValid = true;
                        }
                    }

                    if (tokenValid) {
                        this.startActivity(new Intent(this.context, LinkProviderActivity.class));
                    }
                }
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                tokenValid = false;
            }

            if (!tokenValid) {
                this.fetchAbhaCardToken(false);
            }
        } else {
            // A null or blank address asks the user to add one first.
            ToastHelper.getInstance().show((Activity) this.context, this.context.getResources().getString(R.string.Please_add_ABHA_address_first));
        }
    }

    /**
     * Looks up the token for an address after unlinking; GetAbhaTokenCallback stores whatever it
     * finds.
     */
    private void fetchAbhaTokenForAddress(String abhaAddress) {
        LoaderManager.instance().show();
        GetAbhaTokenRequest tokenRequest = new GetAbhaTokenRequest();
        tokenRequest.setABHAAddress(abhaAddress);

        try {
            AbhaTokenApi.create("").forToken("").getAbhaToken(tokenRequest).enqueue(new GetAbhaTokenCallback(this, abhaAddress));
        } catch (Exception e) {
            AppUtils.logMessage("AbhaDetailsFragment", "Error: " + e.getMessage());
        }
    }

    // Looks up the token for the given ABHA number and starts re-KYC when it belongs to an ABHA number.
    private void fetchRekycToken(String healthIdNumber) {
        LoaderManager.instance(this.context).show();
        GetAbhaTokenRequest request = new GetAbhaTokenRequest();
        // The ABHA number is sent in the address field of the lookup.
        request.setABHAAddress(healthIdNumber);
        String txnId = UUID.randomUUID().toString();
        String logStreamName = DriefCaseApplication.getMobileNumber() + "_" + DateUtils.formatNow("ddMM");
        String reqTime = DateUtils.formatNow("HH:mm:ss");
        try {
            AbhaTokenApi.create("").forToken("").getAbhaToken(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    if (t instanceof SocketTimeoutException) {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", txnId, "lambda/AbhaToken/Get", (new Gson()).toJson(request), reqTime, "", "", ""), logStreamName);
                    }
                    // A failed lookup logs in with the ABHA number after an app token refresh.
                    LoaderManager.instance(AbhaDetailsFragment.this.context).hide();
                    new AuthTokenManager(AbhaDetailsFragment.this.context, (token, responseCode, message) -> {
                        AbhaDetailsFragment.this.loginWithAbhaNumber(healthIdNumber, token);
                    }).refreshToken();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    String resTime = DateUtils.formatNow("HH:mm:ss");
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", txnId, "lambda/AbhaToken/Get", (new Gson()).toJson(request), reqTime, String.valueOf(response.code()), (String) response.body(), resTime), logStreamName);
                    LoaderManager.instance(AbhaDetailsFragment.this.context).hide();
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                JSONObject responseObject = new JSONObject((String) response.body());
                                // When a token is found, only a live ABHA-N transaction token
                                // starts the re-KYC OTP. An expired token, any other type or a
                                // device below API 26 logs in with the ABHA number, and so does a
                                // body without ABHAToken.
                                if (responseObject.has("ABHAToken")) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        // The looked-up token becomes xToken before it is checked,
                                        // so even an expired or non-ABHA-N token replaces the
                                        // previous one.
                                        AbhaDetailsFragment.this.xToken = responseObject.getString("ABHAToken");
                                        String[] chunks = AbhaDetailsFragment.this.xToken.split("\\.");
                                        JSONObject jwtPayload = new JSONObject(AbhaDetailsFragment.this.decodeBase64Url(chunks[1]));
                                        String systemType = jwtPayload.getString("system");
                                        String tokenType = jwtPayload.getString("typ");
                                        long expiry = jwtPayload.getLong("exp");
                                        if (System.currentTimeMillis() / 1000L > expiry) {
                                            new AuthTokenManager(AbhaDetailsFragment.this.context, (token, responseCode, message) -> {
                                                AbhaDetailsFragment.this.loginWithAbhaNumber(healthIdNumber, token);
                                            }).refreshToken();
                                            return;
                                        }
                                        if (AbhaDetailsFragment.this.isAbhaNTransaction(systemType, tokenType)) {
                                            AbhaDetailsFragment.this.generateRekycOtp(AbhaDetailsFragment.this.xToken);
                                            return;
                                        }
                                        new AuthTokenManager(AbhaDetailsFragment.this.context, (token, responseCode, message) -> {
                                            AbhaDetailsFragment.this.loginWithAbhaNumber(healthIdNumber, token);
                                        }).refreshToken();
                                        return;
                                    }
                                }
                                new AuthTokenManager(AbhaDetailsFragment.this.context, (token, responseCode, message) -> {
                                    AbhaDetailsFragment.this.loginWithAbhaNumber(healthIdNumber, token);
                                }).refreshToken();
                                return;
                            } catch (Exception e) {
                                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                                new AuthTokenManager(AbhaDetailsFragment.this.context, (token, responseCode, message) -> {
                                    AbhaDetailsFragment.this.loginWithAbhaNumber(healthIdNumber, token);
                                }).refreshToken();
                                return;
                            }
                        }
                        new AuthTokenManager(AbhaDetailsFragment.this.context, (token, responseCode, message) -> {
                            AbhaDetailsFragment.this.loginWithAbhaNumber(healthIdNumber, token);
                        }).refreshToken();
                        return;
                    }
                    new AuthTokenManager(AbhaDetailsFragment.this.context, (token, responseCode, message) -> {
                        AbhaDetailsFragment.this.loginWithAbhaNumber(healthIdNumber, token);
                    }).refreshToken();
                }
            });
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Sends the regenerate request with the app token. The callback carries the action, address
     * and number so it can resume.
     */
    private void sendRegenerateTokenRequest(String logStreamName, RegenerateAbhaTokenRequest tokenRequest, String txnId, String reqTime, String healthId, int action, String healthIdNumber, String userToken, int responseCode, String errorMessage) {
        CmApiFactory.create("").forToken("").regenerateAbhaToken(userToken, logStreamName, tokenRequest).enqueue(new RegenerateTokenCallback(this, txnId, tokenRequest, reqTime, logStreamName, healthId, action, healthIdNumber));
    }

    /**
     * Same request for the provider flow; the callback carries linkFlow instead of an action.
     */
    private void sendRegenerateTokenRequestAndNotify(String logStreamName, RegenerateAbhaTokenRequest tokenRequest, String txnId, String reqTime, boolean linkFlow, String userToken, int responseCode, String errorMessage) {
        CmApiFactory.create("").forToken("").regenerateAbhaToken(userToken, logStreamName, tokenRequest).enqueue(new LinkProviderTokenCallback(this, txnId, tokenRequest, reqTime, logStreamName, linkFlow));
    }

    /**
     * Opens the spinner as if it had been tapped.
     */
    private void onCaretDownClick(View view) {
        this.analytics.logEvent("dfc3_abha_address_caret_down_clicked", new Bundle());
        this.clevertap.pushEvent("DFC3 ABHA Address Caret Down Clicked");
        this.abhaAddressSpinner.performClick();
    }

    /**
     * Decodes a JWT segment with the URL-safe alphabet; the Java decoder accepts the missing
     * padding such segments have. It needs API 26, so each caller checks the version first.
     * Invalid characters throw IllegalArgumentException.
     */
    private String decodeBase64Url(String payload) {
        return new String(java.util.Base64.getUrlDecoder().decode(payload));
    }

    /**
     * Reads a file from the app's files directory as UTF-8. A missing file or a read error gives
     * "".
     */
    private String readCachedFile(String fileName) {
        String contents = "";
        try {
            String absolutePath = this.context.getFilesDir().getAbsolutePath();
            File file = new File(absolutePath, fileName);
            if (file.exists()) {
                BufferedSource source = Okio.buffer(Okio.source(file));
                contents = source.readUtf8();
                source.close();
                return contents;
            }
            return "";
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            return contents;
        }
    }

    /**
     * Replaces a file in the files directory: it deletes any old copy, creates the file again and
     * writes the text as UTF-8. If creation fails, nothing is written and no error is logged.
     */
    private void writeAbhaCardCache(String contents, String fileName) {
        try {
            String absolutePath = this.context.getFilesDir().getAbsolutePath();
            File file = new File(absolutePath, fileName);
            if (file.exists()) {
                file.delete();
            }
            if (file.createNewFile()) {
                BufferedSink sink = Okio.buffer(Okio.sink(file));
                try {
                    sink.writeUtf8(contents);
                } finally {
                    sink.close();
                }
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    /**
     * Same replacement as writeAbhaCardCache. It is used for the profile cache and through
     * writeCacheFileFor.
     */
    private void writeCacheFile(String contents, String fileName) {
        try {
            String absolutePath = this.context.getFilesDir().getAbsolutePath();
            File file = new File(absolutePath, fileName);
            if (file.exists()) {
                file.delete();
            }
            if (file.createNewFile()) {
                BufferedSink sink = Okio.buffer(Okio.sink(file));
                try {
                    sink.writeUtf8(contents);
                } finally {
                    sink.close();
                }
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Reloads the content of one main tab for an address: 0 the card, 1 consents from the cache
     * map or the loader, 2 a token and then providers. Any other position is passed to
     * dispatchTokenAction as an action code, unless the screen was opened from a shortcut.
     */
    public void loadTabContent(String abhaAddress, String abhaNumber, int tabPosition) {
        try {
            if (tabPosition == 0) {
                // Uses the current xToken, which the spinner has just cleared when this runs from
                // a selection.
                this.loadAbhaCard(abhaAddress, abhaNumber, this.xToken);
                return;
            }

            if (tabPosition == 1) {
                if (DriefCaseApplication.getCacheMap() != null) {
                    UserConsentResponse responseModel = (UserConsentResponse) DriefCaseApplication.getCacheMap().get(abhaAddress);
                    if (responseModel != null) {
                        this.showConsentList(responseModel);
                    } else {
                        this.consentLoader.load(abhaAddress, new ConsentRequestList());
                    }
                } else {
                    this.consentLoader.load(abhaAddress, new ConsentRequestList());
                }
                return;
            }

            if (tabPosition == 2) {
                this.fetchAbhaCardToken(true);
                return;
            }

            // Positions above 2 reach this line only when a caller passes them.
            if (!this.openedFromShortcut) {
                this.dispatchTokenAction(abhaAddress, abhaNumber, tabPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapts the AuthTokenManager callback to log in with the current ABHA number after an expired
     * token.
     */
    private void retryLoginAfterTokenExpiry(String token, int responseCode, String errorMessage) {
        this.loginWithAbhaNumber(this.abhaNumber, token);
    }

    /**
     * Requests a login OTP for the ABHA number at the fixed base URL. SearchAbhaCallback receives
     * the number twice, along with the request and its timing.
     */
    private void loginWithAbhaNumber(String healthIdNumber, String token) {
        try {
            LoaderManager.instance().show();
            LoginWithAbhaNumberRequestModel loginRequest = new LoginWithAbhaNumberRequestModel();
            loginRequest.setABHANumber(healthIdNumber);
            String logStreamName = AppUtils.buildLogStreamName();
            String reqTime = DateUtils.formatNow("HH:mm:ss");
            CmApiFactory.create("https://cm.service.example/").forToken("").generateAbhaNumberLoginOtp(token, logStreamName, loginRequest).enqueue(new SearchAbhaCallback(this, healthIdNumber, loginRequest, reqTime, logStreamName, healthIdNumber));
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Adapts the AuthTokenManager callback to log in with the current number, used below API 26.
     */
    private void retryLoginWithAbhaNumber(String token, int responseCode, String errorMessage) {
        this.loginWithAbhaNumber(this.abhaNumber, token);
    }

    /**
     * Adapts the AuthTokenManager callback to log in with the current number when the token is not
     * ABHA-N.
     */
    private void retryLoginWithAbhaNumberFallback(String token, int responseCode, String errorMessage) {
        this.loginWithAbhaNumber(this.abhaNumber, token);
    }

    /**
     * Builds a re-KYC OTP request with the ABHA token and the current ABHA number, refreshes the
     * app token, then sends it. GenerateRekycOtpCallback receives the ABHA token.
     */
    private void generateRekycOtp(String xToken) {
        LoaderManager.instance().show();
        RekycGenerateOtpRequest otpRequest = new RekycGenerateOtpRequest();
        otpRequest.setXToken(xToken);
        otpRequest.setABHANumber(this.abhaNumber);
        AppUtils.logMessage("AbhaDetailsFragment", "Generate OTP for Rekyc request: " + (new Gson()).toJson(otpRequest));
        new AuthTokenManager(this.context, (token, responseCode, message) -> {
            this.sendRekycOtpRequest(otpRequest, xToken, token, responseCode, message);
        }).refreshToken();
    }

    private void sendRekycOtpRequest(RekycGenerateOtpRequest otpRequest, String xToken, String userToken, int responseCode, String errorMessage) {
        CmApiFactory.create("").forToken("").generateRekycOtp(userToken, AppUtils.buildLogStreamName(), otpRequest).enqueue(new GenerateRekycOtpCallback(this, xToken));
    }

    /**
     * Starts unlinking by requesting an OTP over mobile for the current ABHA number.
     */
    private void generateOtpForUnlink() {
        LinkAbhaNumberInitRequest initRequest = new LinkAbhaNumberInitRequest();
        initRequest.setABHANumber(this.abhaNumber);
        // The request keeps the token as it is now, while sendLinkAbhaNumberOtp reads xToken again
        // when the app token arrives; the two match unless xToken changes in between.
        initRequest.setXToken(this.xToken);
        initRequest.setAuthMode("MOBILE");
        String txnId = UUID.randomUUID().toString();
        String logStreamName = DriefCaseApplication.getMobileNumber() + "_" + DateUtils.formatNow("ddMM");
        String reqTime = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logMessage("AbhaDetailsFragment", "Generate OTP for unlink ABHA request: " + (new Gson()).toJson(initRequest));
        new AuthTokenManager(this.context, (token, responseCode, message) -> {
            this.sendLinkAbhaNumberOtp(initRequest, txnId, reqTime, logStreamName, token, responseCode, message);
        }).refreshToken();
    }

    private void sendLinkAbhaNumberOtp(LinkAbhaNumberInitRequest initRequest, String txnId, String reqTime, String logStreamName, String token, int responseCode, String errorMessage) {
        // A new log stream name is built for the call itself, and the one made in
        // generateOtpForUnlink goes to the callback.
        CmApiFactory.create("").forToken("").generateAbhaNumberLinkOtp(token, AppUtils.buildLogStreamName(), initRequest, this.xToken).enqueue(new LinkAbhaOtpCallback(this, txnId, initRequest, reqTime, logStreamName));
    }

    /**
     * Verifies the unlink with the transaction id from the OTP step, after an app token refresh.
     */
    private void delinkAbhaNumber(String transactionId) {
        LoaderManager.instance().show();
        LinkAbhaAddressRequest delinkRequest = new LinkAbhaAddressRequest();
        delinkRequest.setTransactionId(transactionId);
        delinkRequest.setXToken(this.xToken);
        delinkRequest.setAction("DE_LINK");
        AppUtils.logMessage("AbhaDetailsFragment", "Delink ABHA request: " + (new Gson()).toJson(delinkRequest));
        new AuthTokenManager(this.context, (token, responseCode, message) -> {
            String userId = DriefCaseApplication.getMobileNumber();
            String logStreamName = DriefCaseApplication.getMobileNumber() + "_" + DateUtils.formatNow("ddMM");
            // The DE_LINK action is sent through the link-verify call with the ABHA token.
            Call call = CmApiFactory.create("").forToken("").verifyAbhaAddressLink(token, logStreamName, delinkRequest, this.xToken);
            String reqTime = DateUtils.formatNow("HH:mm:ss");
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    LoaderManager.instance().hide();
                    AppUtils.logMessage("AbhaDetailsFragment", "Delink ABHA response: " + (String) response.body());
                    String resTimestamp = DateUtils.formatNow("HH:mm:ss");
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", userId, "cm/v3/phr/profile/linkdelink/verify", (new Gson()).toJson(delinkRequest), reqTime, String.valueOf(response.code()), (String) response.body(), resTimestamp), logStreamName);
                    LoaderManager.instance().hide();
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            ErrorModel errorModel = (new Gson()).fromJson((String) response.body(), ErrorModel.class);
                            // Any non-zero error code, negative ones included, shows the server
                            // message.
                            if (errorModel.getErrorCode() != 0) {
                                ToastHelper.getInstance().show((Activity) AbhaDetailsFragment.this.context, errorModel.getErrorMessage());
                                return;
                            }

                            JSONObject jsonObject = new JSONObject(errorModel.getResponseData());
                            String resultMessage = AbhaDetailsFragment.this.context.getString(R.string.abha_number_delinked_successfully);
                            // Text files are deleted before the result is checked, so even a
                            // failed authResult clears them.
                            AppUtils.deleteTextFiles(AbhaDetailsFragment.this.context);
                            // The server message, when present, replaces the default success text.
                            if (jsonObject.has("message")) {
                                resultMessage = jsonObject.getString("message");
                            }

                            // Without an authResult field, nothing is shown.
                            if (jsonObject.has("authResult")) {
                                // On success a fresh token is fetched for the address, and the
                                // stored ABHA number is updated. updateHealthIdNumber passes
                                // resultMessage on to be shown when that update succeeds.
                                if (jsonObject.getString("authResult").equalsIgnoreCase("success")) {
                                    ToastHelper.getInstance().show((Activity) AbhaDetailsFragment.this.context, resultMessage);
                                    AbhaDetailsFragment.this.fetchAbhaTokenForAddress(AbhaDetailsFragment.this.abhaAddress);
                                    UpdateHealthIdNumberRequest updateHealthIdNumberRequest = new UpdateHealthIdNumberRequest();
                                    updateHealthIdNumberRequest.setABHAAddress(AbhaDetailsFragment.this.abhaAddress);
                                    AbhaDetailsFragment.this.updateHealthIdNumber(updateHealthIdNumberRequest, resultMessage);
                                    return;
                                }
                                ToastHelper.getInstance().show((Activity) AbhaDetailsFragment.this.context, resultMessage);
                            }
                        } catch (Exception e) {
                            AppUtils.logMessage("AbhaDetailsFragment", "Error: " + e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if (t instanceof SocketTimeoutException) {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", userId, "cm/v3/phr/profile/linkdelink/verify", "", "", "", "", ""), logStreamName);
                    }

                    LoaderManager.instance().hide();
                }
            });
        }).refreshToken();
    }

    /**
     * Sends an update-number request for the address when a card has shown no ABHA number. It
     * needs API 26 and network; otherwise it does nothing.
     */
    private void requestHealthIdUpdate() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && NetworkUtils.isNetworkAvailable()) {
                UpdateHealthIdNumberRequest updateHealthIdNumberRequest = new UpdateHealthIdNumberRequest();
                updateHealthIdNumberRequest.setABHAAddress(this.abhaAddress);
                LoaderManager.instance().show();
                AppUtils.logMessage("AbhaDetailsFragment", "Update abha number request: " + (new Gson()).toJson(updateHealthIdNumberRequest));
                new AuthTokenManager(this.context, (token, responseCode, message) -> {
                    this.sendAbhaNumberUpdate(updateHealthIdNumberRequest, token, responseCode, message);
                }).refreshToken();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendAbhaNumberUpdate(UpdateHealthIdNumberRequest updateHealthIdNumberRequest, String token, int responseCode, String errorMessage) {
        CmApiFactory.create("").forToken("").updateHealthIdNumber(token, AppUtils.buildLogStreamName(), updateHealthIdNumberRequest).enqueue(new UpdateAbhaNumberCallback(this));
    }

    /**
     * Second update route, used after unlinking. It targets the fixed base URL and hands the
     * success text to UpdateHealthIdCallback.
     */
    private void updateHealthIdNumber(UpdateHealthIdNumberRequest updateHealthIdNumberRequest, String resultMessage) {
        LoaderManager.instance().show();
        AppUtils.logMessage("AbhaDetailsFragment", "updateHealthIdNumber Req: " + (new Gson()).toJson(updateHealthIdNumberRequest));
        new AuthTokenManager(this.context, (token, responseCode, message) -> {
            this.sendHealthIdUpdateWithUrl(updateHealthIdNumberRequest, resultMessage, token, responseCode, message);
        }).refreshToken();
    }

    /**
     * The mobile number is used as the id in the callback's log lines.
     */
    private void sendHealthIdUpdateWithUrl(UpdateHealthIdNumberRequest updateHealthIdNumberRequest, String resultMessage, String token, int responseCode, String errorMessage) {
        String userId = DriefCaseApplication.getMobileNumber();
        String logStreamName = DriefCaseApplication.getMobileNumber() + "_" + DateUtils.formatNow("ddMM");
        Call call = CmApiFactory.create("https://cm.service.example/").forToken("").updateHealthIdNumber(token, logStreamName, updateHealthIdNumberRequest);
        String reqTime = DateUtils.formatNow("HH:mm:ss");
        call.enqueue(new UpdateHealthIdCallback(this, userId, updateHealthIdNumberRequest, reqTime, logStreamName, resultMessage));
    }

    /**
     * Handles the regenerate-token answer for dispatchTokenAction. Any failure opens OTP for the
     * same action; a new token is stored and the action resumes.
     */
    static class RegenerateTokenCallback implements Callback {
        final AbhaDetailsFragment fragment;
        /**
         * sendRegenerateTokenRequest passes the transaction id as requestTag, the request time as
         * requestCode, the log stream name as logTag and the ABHA number as mobileNumber.
         */
        final String requestTag;
        final RegenerateAbhaTokenRequest request;
        final String requestCode;
        final String logTag;
        final String abhaAddress;
        final int action;
        final String mobileNumber;

        RegenerateTokenCallback(AbhaDetailsFragment fragment, String requestTag, RegenerateAbhaTokenRequest request, String requestCode, String logTag, String abhaAddress, int action, String mobileNumber) {
            this.fragment = fragment;
            this.requestTag = requestTag;
            this.request = request;
            this.requestCode = requestCode;
            this.logTag = logTag;
            this.abhaAddress = abhaAddress;
            this.action = action;
            this.mobileNumber = mobileNumber;
        }

        /**
         * Used for action 3. It fetches the profile with the supplied value plus the fragment's
         * current token. code and message are ignored.
         */
        private void fetchProfileWithToken(String token, int code, String message) {
            AbhaDetailsFragment abhaFragment = this.fragment;
            AbhaDetailsFragment.fetchUserProfileFor(abhaFragment, token, AbhaDetailsFragment.getXToken(abhaFragment));
        }

        /**
         * Resumes action 7 by saving the PDF with a fresh app token.
         */
        private void saveCardAsPdfWithToken(String token, int code, String message) {
            AbhaDetailsFragment abhaFragment = this.fragment;
            abhaFragment.saveAbhaCardAsPdf(token, abhaFragment.abhaAddress);
        }

        /**
         * Resumes action 8 by sending the card to WhatsApp with a fresh app token.
         */
        private void shareCardToWhatsAppWithToken(String token, int code, String message) {
            AbhaDetailsFragment abhaFragment = this.fragment;
            abhaFragment.shareAbhaCardToWhatsApp(token, abhaFragment.abhaAddress);
        }

        @Override
        public void onFailure(Call call, Throwable throwable) {
            // Timeouts are logged, and every failure hides the loader and opens OTP.
            LoaderManager loader;
            if (throwable instanceof SocketTimeoutException) {
                AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", requestTag, "cm/v3/phr/profile/regenerateToken", new Gson().toJson(request), requestCode, "", "", ""), logTag);
            }
            loader = LoaderManager.from(this.fragment.context);
            loader.dismiss();
            AbhaDetailsFragment.startOtpVerificationFor(this.fragment, this.abhaAddress, this.mobileNumber, this.action);
        }

        @Override
        public void onResponse(Call call, Response response) {
            String timestamp = DateUtils.formatNow("HH:mm:ss");
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", requestTag, "cm/v3/phr/profile/regenerateToken", new Gson().toJson(request), requestCode, response.code() + "", "", timestamp), logTag);
            LoaderManager.from(this.fragment.context).dismiss();
            try {
                if (!response.isSuccessful()) {
                    AbhaDetailsFragment.startOtpVerificationFor(this.fragment, this.abhaAddress, this.mobileNumber, this.action);
                    return;
                }
                AppUtils.logMessage("AbhaDetailsFragment", "Regenerate abha token response code: " + response.code());
                if (response.body() == null) {
                    AbhaDetailsFragment.startOtpVerificationFor(this.fragment, this.abhaAddress, this.mobileNumber, this.action);
                    return;
                }
                // A Gson parse error lands in the outer catch and also opens OTP.
                ErrorModel errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
                if (errorModel.getErrorCode() != 0) {
                    AbhaDetailsFragment.startOtpVerificationFor(this.fragment, this.abhaAddress, this.mobileNumber, this.action);
                    return;
                }
                try {
                    JSONObject tokenData = new JSONObject(errorModel.getResponseData());
                    // Without a "token" key it also falls back to OTP.
                    if (tokenData.has("token")) {
                        AbhaDetailsFragment.setXToken(this.fragment, tokenData.getString("token"));
                        // The stamp is the current time, not the exp-based stamp used by
                        // dispatchTokenAction.
                        String dateTime = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                        Hashtable tokenMap = DriefCaseApplication.getPendingRequestMap();
                        CheckUserLoginStatusResponse checkUserLoginStatusResponse = new CheckUserLoginStatusResponse();
                        checkUserLoginStatusResponse.setAccessTokenDtm(dateTime);
                        checkUserLoginStatusResponse.setAccessToken(AbhaDetailsFragment.getXToken(this.fragment));
                        tokenMap.put(this.abhaAddress, checkUserLoginStatusResponse);
                        // Resume the action that needed the refreshed token
                        if (this.action == 0) {
                            // The ABHA number given to the callback is passed as the card's
                            // number.
                            this.fragment.loadAbhaCard(this.abhaAddress, this.mobileNumber, AbhaDetailsFragment.getXToken(this.fragment));
                        } else if (this.action == 1) {
                            this.fragment.loadCachedAbhaProfile();
                        } else if (this.action != 2) {
                            if (this.action == 3) {
                                new AuthTokenManager(this.fragment.context, (token, code, message) -> fetchProfileWithToken(token, code, message)).refreshToken();
                            } else if (this.action != 4) {
                                if (this.action == 5) {
                                    if (!AbhaDetailsFragment.isConsentPinSet(this.fragment)) {
                                        this.fragment.showConsentPinDialog();
                                    } else {
                                        Intent intent = new Intent(this.fragment.context, (Class<?>) ChangeConsentPinActivity.class);
                                        intent.putExtra("healthId", this.fragment.abhaAddress);
                                        this.fragment.startActivity(intent);
                                    }
                                    return;
                                }
                                if (this.action == 6) {
                                    AbhaDetailsFragment.getKycIntent(this.fragment).putExtra("x_token_kyc", AbhaDetailsFragment.getXToken(this.fragment));
                                    AbhaDetailsFragment abhaFragment = this.fragment;
                                    abhaFragment.context.startActivity(AbhaDetailsFragment.getKycIntent(abhaFragment));
                                    return;
                                } else if (this.action == 7) {
                                    new AuthTokenManager(this.fragment.context, (token, code, message) -> saveCardAsPdfWithToken(token, code, message)).refreshToken();
                                } else if (this.action == 8) {
                                    new AuthTokenManager(this.fragment.context, (token, code, message) -> shareCardToWhatsAppWithToken(token, code, message)).refreshToken();
                                } else if (this.action == 9) {
                                    AbhaDetailsFragment.generateOtpForUnlinkFor(this.fragment);
                                }
                            }
                        }
                    } else {
                        AbhaDetailsFragment.startOtpVerificationFor(this.fragment, this.abhaAddress, this.mobileNumber, this.action);
                    }
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                    AbhaDetailsFragment.startOtpVerificationFor(this.fragment, this.abhaAddress, this.mobileNumber, this.action);
                }
            } catch (Exception e) {
                AbhaDetailsFragment.startOtpVerificationFor(this.fragment, this.abhaAddress, this.mobileNumber, this.action);
            }
        }
    }

    /**
     * Handles the number update sent after unlinking. On error code 0 it shows the success text,
     * clears the application's item list and deletes the text files; other codes and failures only
     * hide the loader.
     */
    static class UpdateHealthIdCallback implements Callback {
        final AbhaDetailsFragment fragment;
        final String requestTag;
        final UpdateHealthIdNumberRequest request;
        final String requestCode;
        final String logTag;
        final String successMessage;

        UpdateHealthIdCallback(AbhaDetailsFragment fragment, String requestTag, UpdateHealthIdNumberRequest request, String requestCode, String logTag, String successMessage) {
            this.fragment = fragment;
            this.requestTag = requestTag;
            this.request = request;
            this.requestCode = requestCode;
            this.logTag = logTag;
            this.successMessage = successMessage;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", requestTag, "cm/v3/phr/profile/updatehealthidnumber", "", "", "", "", ""), logTag);
            }
            LoaderManager.getInstance().dismiss();
        }

        @Override
        public void onResponse(Call call, Response response) {
            String timestamp = DateUtils.formatNow("HH:mm:ss");
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", requestTag, "cm/v3/phr/profile/updatehealthidnumber", new Gson().toJson(request), requestCode, response.code() + "", (String) response.body(), timestamp), logTag);
            LoaderManager.getInstance().dismiss();
            AppUtils.logMessage("AbhaDetailsFragment", "updateHealthIdNumber Resp Code: " + response.code());
            AppUtils.logMessage("AbhaDetailsFragment", "updateHealthIdNumber Resp: " + ((String) response.body()));
            if (response.isSuccessful() && response.body() != null) {
                try {
                    ErrorModel errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
                    if (errorModel.getErrorCode() == 0) {
                        ToastHelper.getInstance().show((Activity) this.fragment.context, this.successMessage);
                        DriefCaseApplication.setItemList(null);
                        AppUtils.deleteTextFiles(this.fragment.context);
                    }
                } catch (Exception e) {
                    AppUtils.logMessage("AbhaDetailsFragment", "Error: " + e.getMessage());
                }
            }
        }
    }

    // Accessors for the callbacks of this screen that live in their own files.

    static String getXToken(AbhaDetailsFragment fragment) {
        // Returns the raw token, which may carry the "Bearer " prefix.
        return fragment.xToken;
    }

    static void setXToken(AbhaDetailsFragment fragment, String xToken) {
        fragment.xToken = xToken;
    }

    static Intent getKycIntent(AbhaDetailsFragment fragment) {
        return fragment.kycIntent;
    }

    static void setKycIntent(AbhaDetailsFragment fragment, Intent intent) {
        // The only way kycIntent is assigned in this class; action 6 needs it.
        fragment.kycIntent = intent;
    }

    static String getSmsCode(AbhaDetailsFragment fragment) {
        return fragment.smsCode;
    }

    static void setSmsCode(AbhaDetailsFragment fragment, String smsCode) {
        fragment.smsCode = smsCode;
    }

    static void generateRekycOtpFor(AbhaDetailsFragment fragment, String xToken) {
        fragment.generateRekycOtp(xToken);
    }

    static void startAbhaLinkOtpFor(AbhaDetailsFragment fragment, boolean linkFlow) {
        fragment.startAbhaLinkOtp(linkFlow);
    }

    static HealthDataProviderList getProviderManager(AbhaDetailsFragment fragment) {
        return fragment.providerManager;
    }

    static void delinkAbhaNumberFor(AbhaDetailsFragment fragment, String transactionId) {
        fragment.delinkAbhaNumber(transactionId);
    }

    static ProgressIndicator getSmsCodeHelper(AbhaDetailsFragment fragment) {
        return fragment.smsCodeHelper;
    }

    static void setSmsCodeHelper(AbhaDetailsFragment fragment, ProgressIndicator helper) {
        fragment.smsCodeHelper = helper;
    }

    static ProgressIndicator getSmsCodeHelperAlt(AbhaDetailsFragment fragment) {
        return fragment.smsCodeHelperAlt;
    }

    static void setSmsCodeHelperAlt(AbhaDetailsFragment fragment, ProgressIndicator helper) {
        fragment.smsCodeHelperAlt = helper;
    }

    static String getAbhaNumber(AbhaDetailsFragment fragment) {
        return fragment.abhaNumber;
    }

    static CardView getAbhaCardView(AbhaDetailsFragment fragment) {
        return fragment.abhaCardView;
    }

    static Bitmap getAbhaCardBitmap(AbhaDetailsFragment fragment) {
        return fragment.abhaCardBitmap;
    }

    static void setAbhaCardBitmap(AbhaDetailsFragment fragment, Bitmap bitmap) {
        fragment.abhaCardBitmap = bitmap;
    }

    static boolean isConsentPinSet(AbhaDetailsFragment fragment) {
        return fragment.consentPinSet;
    }

    static TextView getKycErrorText(AbhaDetailsFragment fragment) {
        return fragment.kycErrorText;
    }

    static LinearLayout getKycErrorLayout(AbhaDetailsFragment fragment) {
        return fragment.kycErrorLayout;
    }

    static TextView getCompleteKycText(AbhaDetailsFragment fragment) {
        return fragment.completeKycText;
    }

    static LinearLayout getActionButtonsLayout(AbhaDetailsFragment fragment) {
        return fragment.actionButtonsLayout;
    }

    static void startOtpVerificationFor(AbhaDetailsFragment fragment, String healthId, String healthIdNumber, int action) {
        // Goes through the guards of showOtpVerification, so it may open nothing.
        fragment.showOtpVerification(healthId, healthIdNumber, action);
    }

    static void dispatchTokenActionFor(AbhaDetailsFragment fragment, String healthId, String healthIdNumber, int action) {
        fragment.dispatchTokenAction(healthId, healthIdNumber, action);
    }

    static void fetchUserProfileFor(AbhaDetailsFragment fragment, String xToken, String userToken) {
        fragment.fetchUserProfile(xToken, userToken);
    }

    static void writeCacheFileFor(AbhaDetailsFragment fragment, String contents, String fileName) {
        fragment.writeCacheFile(contents, fileName);
    }

    static void generateOtpForUnlinkFor(AbhaDetailsFragment fragment) {
        fragment.generateOtpForUnlink();
    }

    static void startSmsHelperFor(AbhaDetailsFragment fragment, String message, String transactionId) {
        fragment.startSmsHelper(message, transactionId);
    }

    static void startSmsHelperAltFor(AbhaDetailsFragment fragment, String abhaAddress, String message, String transactionId) {
        fragment.startSmsHelperAlt(abhaAddress, message, transactionId);
    }

    /**
     * Answers the lambda AbhaToken lookup made after a change to the address: a token found for
     * the address is kept in the pending-request map and becomes the fragment's token.
     */
    static class GetAbhaTokenCallback implements Callback {
        final AbhaDetailsFragment fragment;
        final String abhaAddress;

        GetAbhaTokenCallback(AbhaDetailsFragment fragment, String abhaAddress) {
            this.fragment = fragment;
            this.abhaAddress = abhaAddress;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            LoaderManager.instance().hide();
        }

        /**
         * Stores the token with the current time as its stamp, without checking its type or
         * expiry. An unsuccessful or empty answer only hides the loader.
         */
        @Override
        public void onResponse(Call call, Response response) {
            LoaderManager.instance().hide();
            if (!response.isSuccessful() || response.body() == null) {
                return;
            }
            try {
                JSONObject responseObject = new JSONObject((String) response.body());
                if (responseObject.has("ABHAToken")) {
                    String token = responseObject.getString("ABHAToken");
                    CheckUserLoginStatusResponse tokenEntry = new CheckUserLoginStatusResponse();
                    tokenEntry.setAccessTokenDtm(DateUtils.formatNow("dd-MM-yyyy HH:mm"));
                    tokenEntry.setAccessToken(token);
                    // Keyed by the address given to the callback, which may differ from the
                    // fragment's current address by the time the answer arrives.
                    DriefCaseApplication.getPendingRequestMap().put(abhaAddress, tokenEntry);
                    fragment.xToken = token;
                }
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }
        }
    }
}

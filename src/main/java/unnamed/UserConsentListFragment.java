/*
 * Shows the consent, locker-setup, subscription and authorization requests of one ABHA address,
 * split into a Request tab and an Approved tab. onAttach refreshes the app token, and its callback
 * loads the address list, which HealthIdCallback puts into abhaAddresses and the spinner. A
 * spinner selection loads consents at once when the cached JWT has not expired. Otherwise it asks
 * the server for a token, regenerates an expired one, or falls back to the OTP dialog, and those
 * paths end in onAccessTokenReceived, which caches the token under the lowercased address and
 * calls consentPresenter.load. showConsentList sorts a loaded response into the static lists and
 * the pager.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.ConsentRequestDetail;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.ConsentRequestList;
import apps.driefcase.com.model.GetAbhaTokenRequest;
import apps.driefcase.com.model.GetUserAbhaAddressListRequest;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;
import apps.driefcase.com.model.UserConsentDetailModel;
import apps.driefcase.com.model.UserConsentResponse;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import apps.driefcase.com.model.ErrorModel;

public class UserConsentListFragment extends Fragment implements ConsentResultListener, AuthCallback, AbhaLoadListener {

    /**
     * Created in onCreateView with this fragment as its listener; each load call here needs
     * onCreateView to have run first.
     */
    ConsentRequestLoader consentPresenter;
    TabLayout tabLayout;
    ViewPager viewPager;

    RelativeLayout progressBar;
    Dialog progressDialog;
    Context context;

    /**
     * Filled by HealthIdCallback in server order and indexed by spinner position in the selection
     * listener.
     */
    String[] abhaAddresses;
    Spinner healthIdSpinner;
    SwipeRefreshLayout swipeRefresh=null;
    /**
     * The selected address, lowercased on selection and again in onAccessTokenReceived. It stays
     * null until the first selection, and while it is null refreshHealthIds fetches the address
     * list instead of consents.
     */
    String healthId=null;
    /**
     * Static, so these lists outlive this fragment and are shared through getConsentRequests.
     * buildConsentLists assigns new lists instead of clearing these, so a list fetched earlier
     * keeps its old items.
     */
    static ArrayList consentRequests = new ArrayList();
    static ArrayList approvedRequests = new ArrayList();
    static ArrayList consentList = new ArrayList();

    /**
     * The token last received or read from the cache; the selection listener sets it from the
     * cache even when that token turns out to be expired.
     */
    String accessToken = "";
    private FirebaseAnalytics analytics;
    private com.clevertap.android.sdk.CleverTapAPI clevertapInstance;

    /**
     * Held so that an SMS passed back through handleActivityResult can reach the open OTP dialog.
     */
    private OtpDialog abhaLoginHelper;
    /**
     * handleActivityResult hands the SMS extra to the OTP dialog only for this request code.
     */
    private final int smsRequestCode = 1002;
    private boolean approveConsent = false;

    /**
     * Swipe-to-refresh is disabled in onCreateView until a token is in hand; this turns it on and
     * sends each pull to refreshHealthIds. swipeRefresh must already be bound by onCreateView.
     */
    private void setupSwipeRefresh() {
        swipeRefresh.setEnabled(true);
        swipeRefresh.setOnRefreshListener(() -> refreshHealthIds());
    }

    /**
     * The fallback when the token paths fail. The dialog is given healthId and this fragment.
     * Nothing happens before onAttach has set context.
     */
    void startAbhaLogin() {
        if (context != null) {
            abhaLoginHelper = new OtpDialog(context, healthId, this);
            abhaLoginHelper.show();
        }
    }

    /**
     * Asks the backend for the token it holds for healthId. A usable token is stamped and cached
     * before onAccessTokenReceived runs, and an expired one goes to regenerateAbhaToken. A missing
     * token, network failures and parse errors end in startAbhaLogin. The request id and start
     * time are fixed here so that the log line written in the callback matches this request.
     */
    private void fetchAbhaToken() {
        GetAbhaTokenRequest request = new GetAbhaTokenRequest();
        request.setABHAAddress(healthId);
        String requestId = UUID.randomUUID().toString();
        // The log stream is the mobile number plus the day and month, so each day's lines share
        // one stream.
        String logStreamName = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        String startTime = DateUtils.formatNow("HH:mm:ss");
        try {
            AbhaTokenApi.create("").getService("").getAbhaToken(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    String endTime = DateUtils.formatNow("HH:mm:ss");
                    AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", requestId, "lambda/AbhaToken/Get", new Gson().toJson(request),
                            startTime, String.valueOf(response.code()), "", endTime), logStreamName);
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            JSONObject json = new JSONObject((String) response.body());
                            // java.util.Base64 needs API 26, so older devices skip decoding and
                            // only try the refresh token; with no "ABHARefreshToken" present, the
                            // method returns without starting a login.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (json.has("ABHAToken")) {
                                    String token = json.getString("ABHAToken");
                                    // A JWT is header.payload.signature, and parts[1] is the
                                    // payload. A token with no dot throws here, and the catch
                                    // starts the OTP login.
                                    String[] parts = token.split("\\.");
                                    JSONObject payloadJson = new JSONObject(decodeBase64Url(parts[1]));
                                    String system = payloadJson.getString("system");
                                    // Tokens issued by another system need a fresh login
                                    if (!isAbhaSystemName(system)) {
                                        startAbhaLogin();
                                        return;
                                    }
                                    long exp = payloadJson.getLong("exp");
                                    // exp is in epoch seconds, so the clock is divided down before
                                    // comparing. A token exactly at exp still counts as usable,
                                    // matching the selection listener's check.
                                    if (System.currentTimeMillis() / 1000L > exp) {
                                        regenerateAbhaToken(json);
                                        return;
                                    }
                                    // Other screens reuse the token while its stamp is at most
                                    // 28 whole minutes old, so a token with less than 29 minutes
                                    // left is stamped 29 minutes before its exp.
                                    String accessTokenDtm = DateUtils.formatDate(new Date(Math.min(System.currentTimeMillis(), (exp - 29 * 60) * 1000)), "dd-MM-yyyy HH:mm");
                                    // This entry is keyed by healthId as it stands.
                                    // onAccessTokenReceived stores it again under the lowercased
                                    // id, with the same stamp.
                                    Hashtable tokenMap = DriefCaseApplication.getPendingRequestMap();
                                    CheckUserLoginStatusResponse loginStatus = new CheckUserLoginStatusResponse();
                                    loginStatus.setAccessTokenDtm(accessTokenDtm);
                                    loginStatus.setAccessToken(token);
                                    tokenMap.put(healthId, loginStatus);
                                    onAccessTokenReceived(token);
                                } else {
                                    startAbhaLogin();
                                }
                            } else if (json.has("ABHARefreshToken")) {
                                regenerateAbhaToken(json);
                            }
                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                            startAbhaLogin();
                        }
                        return;
                    }
                    startAbhaLogin();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    // Timeouts get their own log line, and every failure then falls back to the
                    // OTP login.
                    if (t instanceof SocketTimeoutException) {
                        AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", requestId, "lambda/AbhaToken/Get", "", "", "", "", ""), logStreamName);
                    }
                    startAbhaLogin();
                }
            });
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            startAbhaLogin();
        }
    }

    /**
     * Java's URL decoder accepts the unpadded segments that JWTs use, and the bytes become a
     * String in the platform default charset. Callers check for API 26 first, where
     * java.util.Base64 becomes available.
     */
    private String decodeBase64Url(String payload) {
        return new String(Base64.getUrlDecoder().decode(payload));
    }

    /**
     * Compares case-insensitively, so "abha-a" passes. A null name throws inside the try and
     * returns false, which sends fetchAbhaToken to the OTP login.
     */
    private boolean isAbhaSystemName(String name) {
        try {
            return name.equalsIgnoreCase("ABHA-A");
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns whichever list buildConsentLists last assigned; a later build does not change a list
     * that was already returned.
     */
    public static ArrayList getConsentRequests() {
        return consentRequests;
    }

    /**
     * Pull-to-refresh handler: reloads consents for the selected address, or refetches the address
     * list if none has been selected yet.
     */
    private void refreshHealthIds() {
        if (healthId != null) {
            ConsentRequestList consentRequests = new ConsentRequestList();
            consentPresenter.load(healthId, consentRequests);
        } else {
            loadHealthIds();
        }
    }

    /**
     * Back goes to the navigation activity's initial fragment while that activity has a live
     * instance; otherwise it starts the activity.
     */
    private void onBackClicked(View v) {
        if (AppNavigationActivity.getInstance() != null) {
            AppNavigationActivity.getInstance().showInitialFragment();
        } else {
            Intent loginIntent = new Intent(context, AppNavigationActivity.class);
            startActivity(loginIntent);
        }
    }

    /**
     * Same behaviour as onBackClicked. onCreateView installs this one last, so it is the listener
     * that runs.
     */
    private void onBackClickedAlt(View v) {
        if (AppNavigationActivity.getInstance() != null) {
            AppNavigationActivity.getInstance().showInitialFragment();
        } else {
            Intent loginIntent = new Intent(context, AppNavigationActivity.class);
            startActivity(loginIntent);
        }
    }

    /**
     * Runs after AuthTokenManager supplies its token. HealthIdCallback fills abhaAddresses
     * and the spinner. An exception from enqueue is only logged.
     */
    private void fetchAbhaAddresses(GetUserAbhaAddressListRequest request, String token, int errorCode, String errorMessage) {
        String finalMobileNumber = AppUtils.buildLogStreamName();
        Call fetchApi =
                AbhaAddressApiFactory.create("")
                        .withBody(new Gson().toJson(request))
                        .fetch(token, finalMobileNumber, request);

        try {
            fetchApi.enqueue(new HealthIdCallback(this));
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * A missing "ABHARefreshToken" throws before the loader is shown, and the OTP login
     * starts. RegenerateTokenCallback hides the loader on every reply.
     */
    private void regenerateAbhaToken(JSONObject json) {
        try {
            String refreshToken = json.getString("ABHARefreshToken");
            RegenerateAbhaTokenRequest request = new RegenerateAbhaTokenRequest();
            request.setRefreshToken(refreshToken);
            LoaderManager.getInstance().show();

            String requestId = UUID.randomUUID().toString();
            String startTime = DateUtils.formatNow("HH:mm:ss");
            String finalMobileNumber = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            // Two calls run in a row: AuthTokenManager first refreshes the app token, then
            // regenerateToken sends the ABHA refresh token with it. The id, start time and stream
            // name are captured now so that the callback's log line pairs with this request.
            new AuthTokenManager(context, (token, errorCode, errorMessage) -> {
                regenerateToken(finalMobileNumber, request, requestId, startTime, token, errorCode, errorMessage);
            }).refreshToken();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            startAbhaLogin();
        }
    }

    /**
     * The regenerated token reaches onAccessTokenReceived through RegenerateTokenCallback, which
     * falls back to startAbhaLogin on any failure and hides the loader that regenerateAbhaToken
     * showed.
     */
    private void regenerateToken(String finalMobileNumber, RegenerateAbhaTokenRequest request, String requestId, String startTime, String token, int errorCode, String errorMessage) {
        Call api = ApiClient2.create("")
                .withBaseUrl("")
                .regenerateAbhaToken(token, finalMobileNumber, request);

        api.enqueue(new RegenerateTokenCallback(this, requestId, request, startTime, finalMobileNumber));
    }

    /**
     * Stored in AbhaDetailsFragment's static holder, not in selectedConsent below; showConsentList
     * sets it just before starting ConsentRequestDetail.
     */
    public static void setSelectedConsent(ConsentItem consentItem) {
        AbhaDetailsFragment.setSelectedConsent(consentItem);
    }

    static ConsentItem selectedConsent;
    /**
     * Comes from the "consentId" argument. A missing key makes Bundle.getString return null, and
     * then no request in showConsentList matches.
     */
    private String consentId = "";

    /**
     * A token passed to this callback takes the same path as one fetched or regenerated from the
     * server.
     */
    @Override
    public void onAuthTokenReceived(String token) {
        onAccessTokenReceived(token);
    }

    /**
     * A cancelled ABHA login leaves the list as it is.
     */
    @Override
    public void onOtpCancelled(String message) {
    }

    /**
     * Needs healthId and swipeRefresh to be set. The token is cached under the lowercased address
     * and the consents are then loaded for it. A token already cached under healthId keeps its
     * stamp; any other is stamped now.
     */
    void onAccessTokenReceived(String token) {
        if (!token.isEmpty()) {
            if (progressDialog != null) progressDialog.dismiss();
        }
        // Stops a spinner started by a pull, or by the selection listener's posted refresh, before
        // swipe-to-refresh is enabled.
        if (swipeRefresh.isRefreshing())
            swipeRefresh.setRefreshing(false);
        setupSwipeRefresh();
        accessToken = token;
        CheckUserLoginStatusResponse cached = (CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(healthId);
        // Example: a server token cached 19 minutes ago under healthId keeps that stamp here; a
        // token from the OTP dialog has no entry, or a different one, and is stamped now.
        String accessTokenDtm = cached != null && token.equals(cached.getAccessToken()) ? cached.getAccessTokenDtm() : DateUtils.formatNow("dd-MM-yyyy HH:mm");
        Hashtable pendingRequestMap = DriefCaseApplication.getPendingRequestMap();
        CheckUserLoginStatusResponse checkReponse = new CheckUserLoginStatusResponse();
        checkReponse.setAccessTokenDtm(accessTokenDtm);
        checkReponse.setAccessToken(token);
        // Assigning inside the key lowercases healthId itself, so the load below and later cache
        // lookups use the lowercased form.
        pendingRequestMap.put(healthId = healthId.toLowerCase(), checkReponse);
        if (progressDialog != null) progressDialog.dismiss();
        ConsentRequestList consentRequests = new ConsentRequestList();
        consentPresenter.load(healthId, consentRequests);
    }

    @Override
    public void showConsentList(UserConsentResponse responseModel) {
        try {
            if (swipeRefresh.isRefreshing())
                swipeRefresh.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            buildConsentLists(responseModel);
            // Opens the detail for the request whose id equals consentId, using code 7777, which
            // handleActivityResult answers with a reload; break stops at the first match. A null
            // getConsents() throws here after the lists are built, and the catch leaves the pager
            // as it was.
            for (int index = 0; index < responseModel.getConsents().getRequests().size(); index++) {
                if (responseModel.getConsents().getRequests().get(index).getId().equals(consentId)) {
                    AppUtils.logMessage("ABHA matched", "ABHA matched");
                    ConsentItem item = new ConsentItem();
                    item.setConsentType(true);
                    item.setConsentDetail((UserConsentDetailModel) responseModel.getConsents().getRequests().get(index));
                    setSelectedConsent(item);
                    Intent consentRequestIntent = new Intent(context, ConsentRequestDetail.class);
                    ((Activity) context).startActivityForResult(consentRequestIntent, 7777);
                    break;
                }
            }

            // consentList becomes a copy, so later changes to approvedRequests do not reach it.
            consentList = new ArrayList(approvedRequests);

            AppUtils.logMessage("UserConsentListFragment", "setConsentList(): userConsentRequestList.size(): " + consentRequests.size());
            ConsentPagerAdapter adapter = new ConsentPagerAdapter(this.context, getActivity().getSupportFragmentManager(), tabLayout.getTabCount(), consentRequests, approvedRequests);
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setAdapter(adapter);

        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * The loader shown here is hidden by HealthIdCallback once the address list replies. With no
     * network, only an error toast is shown.
     */
    public void loadHealthIds() {
        try {
            if (NetworkUtils.isNetworkAvailable()) {
                LoaderManager.getInstance(context).show();
                GetUserAbhaAddressListRequest getUserAbhaAddressList = new GetUserAbhaAddressListRequest();

                AppUtils.logMessage("UserConsentListFragment", "getHealthIdList Req: " + new Gson().toJson(getUserAbhaAddressList));
                // The address list request waits for a fresh app token, which fetchAbhaAddresses
                // sends along.
                new AuthTokenManager(context, (token, errorCode, errorMessage) -> {
                    fetchAbhaAddresses(getUserAbhaAddressList, token, errorCode, errorMessage);
                }).refreshToken();
            } else {
                ToastHelper.getInstance().showError((Activity) context, getContext().getResources().getString(R.string.alert_network_error));
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Sorts consents, locker setups, subscriptions and authorizations into the Request list when
     * their status is "REQUESTED" in any case, and into the Approved list otherwise. Consent and
     * locker statuses are trimmed and the other two are not, so " requested " puts a consent under
     * Request but a subscription under Approved. Any exception, such as one from a null status,
     * ends the sorting with the lists partly filled.
     */
    public void buildConsentLists(UserConsentResponse userConsentReponseModel) {

        // New lists are made each time, so items from a previous address never carry over.
        consentRequests = new ArrayList();
        approvedRequests = new ArrayList();
        try {
            if (userConsentReponseModel.getConsents() != null) {
                if (userConsentReponseModel.getConsents().getRequests().size() > 0) {
                    // count covers only consents, not the other three groups.
                    int count = 0;
                    for (int i = 0; i < userConsentReponseModel.getConsents().getRequests().size(); i++) {
                        ConsentItem item = new ConsentItem();
                        item.setConsentType(true);
                        item.setConsentDetail(userConsentReponseModel.getConsents().getRequests().get(i));
                        String duration = userConsentReponseModel.getConsents().getRequests().get(i).getPermission().getDateRange().getFrom() + " TO " + userConsentReponseModel.getConsents().getRequests().get(i).getPermission().getDateRange().getTo();
                        String requester = userConsentReponseModel.getConsents().getRequests().get(i).getRequester().getName();
                        if (!userConsentReponseModel.getConsents().getRequests().get(i).getStatus().trim().equalsIgnoreCase("REQUESTED")) {
                            AppUtils.logMessage("UserConsentListFragment", "Approved Consent Request: requester: " + requester + " | Consent: period: " + duration);
                            approvedRequests.add(item);
                        } else {
                            AppUtils.logMessage("UserConsentListFragment", "requester: " + requester + " | Consent: period: " + duration);
                            consentRequests.add(item);
                            count++;
                        }
                    }
                    AppUtils.logMessage("UserConsentListFragment", "Total consent Reuested: " + count);
                }

            }

            if (userConsentReponseModel.getLockerSetups() != null) {
                if (userConsentReponseModel.getLockerSetups().getRequests().size() > 0) {
                    for (int i = 0; i < userConsentReponseModel.getLockerSetups().getRequests().size(); i++) {
                        ConsentItem item = new ConsentItem();
                        item.setLockerType(true);
                        item.setLockerSetup(userConsentReponseModel.getLockerSetups().getRequests().get(i));
                        if (userConsentReponseModel.getLockerSetups().getRequests().get(i).getSubscription().getStatus().trim().equalsIgnoreCase("REQUESTED")) {
                            consentRequests.add(item);
                        } else {
                            approvedRequests.add(item);
                        }
                    }
                }
            }
            if (userConsentReponseModel.getSubscriptions() != null) {
                if (userConsentReponseModel.getSubscriptions().getRequests().size() > 0) {
                    for (int i = 0; i < userConsentReponseModel.getSubscriptions().getRequests().size(); i++) {
                        ConsentItem item = new ConsentItem();
                        item.setSubscriptionType(true);
                        item.setSubscriptionRequest(userConsentReponseModel.getSubscriptions().getRequests().get(i));
                        if (userConsentReponseModel.getSubscriptions().getRequests().get(i).getStatus().equalsIgnoreCase("REQUESTED")) {
                            consentRequests.add(item);
                        } else {
                            approvedRequests.add(item);
                        }
                    }
                }
            }

            AppUtils.logMessage("UserConsentListFragment", "responseModel.getAuthorization(): " + userConsentReponseModel.getAuthorization());
            // This size log runs before the null check below, so a null authorization group throws
            // here, and the catch keeps the three groups already sorted.
            AppUtils.logMessage("UserConsentListFragment", "responseModel.getAuthorization().getRequests().size(): " + userConsentReponseModel.getAuthorization().getRequests().size());
            if (userConsentReponseModel.getAuthorization() != null) {
                if (userConsentReponseModel.getAuthorization().getRequests().size() > 0) {
                    for (int i = 0; i < userConsentReponseModel.getAuthorization().getRequests().size(); i++) {
                        ConsentItem item = new ConsentItem();
                        item.setAuthorizationType(true);
                        item.setAuthorizationRequest(userConsentReponseModel.getAuthorization().getRequests().get(i));
                        if (userConsentReponseModel.getAuthorization().getRequests().get(i).getStatus().equalsIgnoreCase("REQUESTED")) {
                            consentRequests.add(item);
                        } else {
                            approvedRequests.add(item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Both codes reload consents with getApiEndpoint(), which the selection listener sets to the
     * chosen address; 7777 is the code showConsentList opens the detail with.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        AppUtils.logMessage("UserConsentListFragment", "requestCode: " + requestCode + " | resultCode: " + resultCode);
        if (requestCode == 7777 || requestCode == 6060) {
            ConsentRequestList consentRequests = new ConsentRequestList();
            consentPresenter.load(DriefCaseApplication.getApiEndpoint(), consentRequests);
        }
        else if (requestCode == smsRequestCode && data != null) {
            String otpMessage = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
            if (abhaLoginHelper != null) {
                abhaLoginHelper.onOtpReceived(otpMessage);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void onConsentUpdated(String consentId) {
    }

    /**
     * context is saved first because the token refresh and everything it leads to read it; that
     * refresh's callback, onTokenReceived, starts the address list load.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        AuthTokenManager tokenManager = new AuthTokenManager(context, this);
        tokenManager.refreshToken();
        AppConstants.applyAppLocale(this.context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.consent_list_view, container, false);

        // Arguments are optional; without them, consentId keeps its empty default and
        // approveConsent stays false.
        if (getArguments() != null) {
            if (getArguments().getBoolean("approveConsent"))
                approveConsent = true;
            consentId = getArguments().getString("consentId");
        }

        try {
            // A font failure is logged, and the view is still built.
            AppConstants.applyFontRecursively((ViewGroup) view.findViewById(R.id.parent));
        } catch (Exception e) {
            AppUtils.logMessage("ViewGroup", "ViewGroup error:" + e.getMessage());
        }

        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        progressBar = view.findViewById(R.id.rlProgressBar);
        healthIdSpinner = view.findViewById(R.id.healthIdspinner);

        // Tab order matters: position 0 is Request and position 1 is Approved, which the tab
        // listener below relies on.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.Request)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.Approved)));
        AppConstants.applyFontRecursively((ViewGroup) view.findViewById(R.id.tabLayout));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        tabLayout.setupWithViewPager(viewPager);
        ImageView backBtn = view.findViewById(R.id.backBtn);

        backBtn.setOnClickListener(this::onBackClicked);

        analytics = FirebaseAnalytics.getInstance(context);
        clevertapInstance = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context);
        swipeRefresh=view.findViewById(R.id.swipeRefreshLayout);
        // Kept off until setupSwipeRefresh runs with a token, so a pull cannot fire before an
        // address is chosen.
        swipeRefresh.setEnabled(false);
        // Replaces the listener set above; a view holds one click listener, so this one runs.
        backBtn.setOnClickListener(this::onBackClickedAlt);

        consentPresenter = new ConsentRequestLoaderImpl(getContext(), this);
        // Page swipes move the selected tab here, and the tab listener moves the page the other
        // way.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Position 1 is the Approved tab; every other position logs the Request event to
                // both analytics services.
                if (tab.getPosition() == 1) {

                    Bundle bundle = new Bundle();
                    analytics.logEvent("approved_tab_bar_clicked", bundle);
                    clevertapInstance.pushEvent("Approved Tab Bar Clicked");

                } else {

                    Bundle bundle = new Bundle();
                    analytics.logEvent("request_tab_bar_clicked", bundle);
                    clevertapInstance.pushEvent("Request Tab Bar Clicked");
                }

                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        healthIdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignores selections that arrive before HealthIdCallback has filled abhaAddresses.
                if (abhaAddresses != null && abhaAddresses.length > 0) {
                    // Lowercased so the cache keys match those written by onAccessTokenReceived.
                    healthId = abhaAddresses[position].toLowerCase();
                    // handleActivityResult later reloads with this endpoint value.
                    DriefCaseApplication.setApiEndpoint(healthId);
                    AppUtils.logMessage("UserConsentListFragment", "HealthID: "+healthId);
                    // A cached token is reused only while its JWT payload has not expired
                    boolean tokenValid = false;
                    try {
                        if(DriefCaseApplication.getPendingRequestMap()!=null && DriefCaseApplication.getPendingRequestMap().get(healthId)!=null) {
                            accessToken = ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(healthId)).getAccessToken();
                            try {
                                // Below API 26, tokenValid stays false, so every selection goes
                                // through fetchAbhaToken.
                                if (accessToken != null && !accessToken.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    String[] parts = accessToken.split("\\.");
                                    String payload = decodeBase64Url(parts[1]);
                                    JSONObject payloadJson = new JSONObject(payload);
                                    long exp = payloadJson.getLong("exp");
                                    long currentTime = System.currentTimeMillis() / 1000;
                                    // Example: an exp equal to the current second still counts as
                                    // valid; one second later, the server token path is taken.
                                    if (currentTime <= exp) {
                                        tokenValid = true;
                                    }
                                }
                            } catch (Exception e) {
                                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                            }
                        }
                    }catch (Exception e) {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    }
                    // A usable token loads consents at once; the posted runnable then shows the
                    // refresh spinner and loads again, and showConsentList turns the spinner off.
                    if (tokenValid) {
                        ConsentRequestList consentRequests = new ConsentRequestList();
                        consentPresenter.load(healthId, consentRequests);
                        setupSwipeRefresh();
                        // post defers the runnable to the UI thread's queue, so it runs after the
                        // current selection callback returns.
                        swipeRefresh.post(() -> {
                            swipeRefresh.setRefreshing(true);
                            if(healthId!=null){
                                ConsentRequestList reloadRequests = new ConsentRequestList();
                                consentPresenter.load(healthId, reloadRequests);
                            }
                            else{
                                loadHealthIds();
                            }
                        });

                        return;
                    }
                    // A missing, expired or unreadable cached token all lead to the server token
                    // check.
                    fetchAbhaToken();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return view;
    }

    /**
     * The reply to the AuthTokenManager created in onAttach; the address list is loaded whatever
     * errorCode and errorMessage say.
     */
    @Override
    public void onTokenReceived(String token, int errorCode, String errorMessage) {
        loadHealthIds();
    }

    /**
     * Finishes a regenerate-token call for one fragment; the id, start time and stream name feed
     * the log line written on each reply.
     */
    static class RegenerateTokenCallback implements Callback {
        final UserConsentListFragment fragment;
        final String requestId;
        final RegenerateAbhaTokenRequest request;
        final String startTime;
        final String logStreamName;

        RegenerateTokenCallback(UserConsentListFragment fragment, String requestId, RegenerateAbhaTokenRequest request, String startTime, String logStreamName) {
            this.fragment = fragment;
            this.requestId = requestId;
            this.request = request;
            this.startTime = startTime;
            this.logStreamName = logStreamName;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            // Any failure hides the loader and falls back to the OTP login; timeouts also get a
            // log line.
            if (t instanceof SocketTimeoutException) {
                AppUtils.logIfEnabled(AppConstants.buildLogLine("Timeout", requestId, "cm/v3/phr/profile/regenerateToken", "", "", "", "", ""), logStreamName);
            }
            LoaderManager.getInstance().hide();
            fragment.startAbhaLogin();
        }

        @Override
        public void onResponse(Call call, Response response) {
            String endTime = DateUtils.formatNow("HH:mm:ss");
            AppUtils.logIfEnabled(AppConstants.buildLogLine("Success", requestId, "cm/v3/phr/profile/regenerateToken", "",
                    startTime, String.valueOf(response.code()), "", endTime), logStreamName);
            LoaderManager.getInstance().hide();
            if (response.isSuccessful()) {
                AppUtils.logMessage("ProviderListFragment", "Regenerate abha token response: " + response.code());
                if (response.body() != null) {
                    ErrorModel errorModel = new ErrorModel();
                    try {
                        // The body is read as an ErrorModel whose errorCode 0 means success and
                        // whose responseData holds JSON with the new "token".
                        errorModel = new Gson().fromJson((String) response.body(), ErrorModel.class);
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                        fragment.startAbhaLogin();
                        return;
                    }
                    // Every path other than a token found in responseData ends in the OTP login.
                    if (errorModel.getErrorCode() == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(errorModel.getResponseData());
                            if (jsonObject.has("token")) {
                                String accessToken = jsonObject.getString("token");
                                // Stamped with the current time, unlike fetchAbhaToken, which
                                // backdates tokens that are close to expiry.
                                String accessTokenDtm = DateUtils.formatNow("dd-MM-yyyy HH:mm");
                                Hashtable pendingRequestMap = DriefCaseApplication.getPendingRequestMap();
                                CheckUserLoginStatusResponse checkReponse = new CheckUserLoginStatusResponse();
                                checkReponse.setAccessTokenDtm(accessTokenDtm);
                                checkReponse.setAccessToken(accessToken);
                                // The key is fragment.healthId as it stands. onAccessTokenReceived
                                // stores the token again under the lowercased id.
                                pendingRequestMap.put(fragment.healthId, checkReponse);
                                fragment.onAccessTokenReceived(accessToken);
                            } else {
                                fragment.startAbhaLogin();
                            }
                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                            fragment.startAbhaLogin();
                        }
                    } else {
                        fragment.startAbhaLogin();
                    }
                } else {
                    fragment.startAbhaLogin();
                }
            } else {
                fragment.startAbhaLogin();
            }
        }
    }
}

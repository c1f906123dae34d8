/*
 * Shows the signed-in user's family members in a RecyclerView, with the main account first and
 * members marked KYC-verified when a linked health ID number exists. On resume it fetches the
 * member list and syncs it into the local store. It then loads the ABHA address list from a
 * timestamped file cache, or from the API when that cache is missing, unreadable or stale; the API
 * response rewrites the cache and redraws the list. When the member request fails, or the device
 * is offline at view creation, rows come straight from the store. A banner ad chosen from the
 * remote ad config is added at most once per fragment instance.
 */
package unnamed;

import okio.BufferedSource;
import okio.BufferedSink;
import okio.Okio;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.model.AbhaAddressDetails;
import apps.driefcase.com.model.GetMemberListRequest;
import apps.driefcase.com.model.MainUserIdRequest;
import apps.driefcase.com.model.Model_MediaItem;
import apps.driefcase.com.responsemodels.GetMemberListResponseModel;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import java.net.SocketTimeoutException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class MemberListFragment extends Fragment {
    RecyclerView memberList;

    /**
     * Local member store, read on every redraw and updated by fetchMemberList; it is assigned in
     * onCreateView, so methods that use it need the view created first.
     */
    private LocalDocumentStore memberStore;
    /**
     * Rows backing the adapter; showMembers clears and rebuilds it, while showCachedMembers
     * appends the stored members to it.
     */
    ArrayList<Model_MediaItem> members = new ArrayList<>();
    private Context context;
    private ImageView backButton;

    private LinearLayout adContainer;
    private String adUnitId;
    /**
     * Set before the first AdView is created, so a later onResume does not add a second banner to
     * adContainer.
     */
    private boolean adLoaded = false;


    /**
     * Starts the ABHA list request. It shows a loader that HealthIdCallback dismisses and records
     * the start time as HH:mm:ss for the request log. The request is sent only after
     * AuthTokenManager supplies a refreshed token.
     */
    private void fetchHealthIdList() {
        LoaderManager.init(context).show();
        MainUserIdRequest mainUserIdRequest = new MainUserIdRequest();
        AppUtils.logMessage("LinkAbhaImpl", "getHealthIdList Req: " + new Gson().toJson(mainUserIdRequest));
        String formatNow = DateUtils.formatNow("HH:mm:ss");
        new AuthTokenManager(context, (token, errorCode, errorMessage) -> {
            sendHealthIdRequest(mainUserIdRequest, formatNow, token, errorCode, errorMessage);
        }).refreshToken();
    }

    /**
     * Returns the full UTF-8 contents of a file in the app's internal files directory. It returns
     * an empty string when the file is absent or reading throws, so callers treat a missing cache
     * and a failed read alike.
     */
    private String readCacheFile(String fileName) {
        String data = "";
        try {
            String legacyRoot = context.getFilesDir().getAbsolutePath();
            File file = new File(legacyRoot, fileName);
            if (file.exists()) {
                BufferedSource br = Okio.buffer(Okio.source(file));

                data = br.readUtf8();
                br.close();
            }

        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
        return data;
    }

    /**
     * Builds the ABHA list call with the token and a fresh log stream name and enqueues it. The
     * mobile number is read at send time and handed to the callback for its log lines.
     */
    private void sendHealthIdRequest(MainUserIdRequest mainUserIdRequest, String sTime, String token, int errorCode, String errorMessage) {
        final String logStreamName = AppUtils.buildLogStreamName();
        final String userMobileNumber = DriefCaseApplication.mobileNumber;
        String bearerToken = "";
        Call<String> healthIdCall = AbhaAddressApiFactory.getInstance(bearerToken).getService(new Gson().toJson(mainUserIdRequest)).getHealthIdList(token, logStreamName, mainUserIdRequest);
        healthIdCall.enqueue(new HealthIdCallback(this, userMobileNumber, mainUserIdRequest, sTime, logStreamName));
    }

    /**
     * Back handling reuses the running navigation activity by showing its initial fragment, and
     * starts the activity only when no instance is registered.
     */
    private void openNavigation(View v) {
        if (AppNavigationActivity.getInstance() != null) {
            AppNavigationActivity.getInstance().showInitialFragment();
        } else {
            Intent in = new Intent(context, AppNavigationActivity.class);
            startActivity(in);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because the network callbacks and cache helpers use it after this method
        // returns.
        context = getContext();
        AppConstants.applyAppLocale(context);
        View view = inflater.inflate(R.layout.member_list_layout, container, false);
        DriefCaseApplication.setHostContext(getContext());
        // Font application is wrapped so that a failure is only logged and the view is still
        // returned.
        try {
            ViewGroup rootView = view.findViewById(R.id.parent);
            AppConstants.applyFontRecursively(rootView);


        } catch (Exception e) {
            AppUtils.logMessage("ViewGroup", "ViewGroup error:" + e.getMessage());
        }

        // Must be assigned before showCachedMembers below, which reads the store.
        memberStore = DriefCaseApplication.getAppStorage();

        backButton = view.findViewById(R.id.backBtn);

        memberList = view.findViewById(R.id.rvMemberList);


        this.adContainer = view.findViewById(R.id.adViewParent);

        // When offline, stored rows are shown at once; when online, the list is filled later by
        // fetchMemberList from onResume.
        if (!NetworkUtils.isNetworkAvailable()) {
            showCachedMembers();
        }


        backButton.setOnClickListener(v -> {
            openNavigation(v);
        });

        return view;
    }

    /**
     * Parses an ABHA list response. It redraws only when the response has an error key whose value
     * is the text null and a non-null abhaList. Any other error value is shown as a toast, and a
     * response without an error key changes nothing. isCache picks the recovery: a cached body
     * that fails to parse triggers a fresh API fetch, while a failing API body shows a generic
     * error toast.
     */
    void parseAbhaList(String resp, boolean isCache) {
        try {
            JSONObject responseObject = new JSONObject(resp);
            if (responseObject.has("error")) {
                if (!responseObject.getString("error").equalsIgnoreCase("null")) {
                    ToastHelper.getInstance().showMessage((Activity) context, responseObject.getString("error"));
                } else {
                    if (responseObject.has("abhaList") && !responseObject.getString("abhaList").equalsIgnoreCase("null")) {

                        JSONArray jArray = responseObject.getJSONArray("abhaList");
                        ArrayList<AbhaAddressDetails> abhaAddressDetails = new ArrayList<>();
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json = jArray.getJSONObject(i);

                            // Entries with an empty abhaAddress are dropped. A missing userId,
                            // abhaAddress or healthIDNumber key makes getString throw, which lands
                            // in the catch below.
                            if (!json.getString("abhaAddress").isEmpty()) {
                                AbhaAddressDetails details = new AbhaAddressDetails();
                                details.setUserId(json.getString("userId"));
                                details.setAbhaAddress(json.getString("abhaAddress"));
                                details.setHealthIDNumber(json.getString("healthIDNumber"));
                                abhaAddressDetails.add(details);
                            }
                        }

                        showMembers(abhaAddressDetails);
                    }
                }
            }
        } catch (Exception e) {
            if (isCache) {
                fetchHealthIdList();
            } else {
                ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.something_went_wrong_in_response));
            }
        }
    }

    /**
     * Replaces the named file in internal storage with json. Any old file is deleted first, and
     * content is written only if a new file is then created. Errors are logged rather than thrown,
     * so the caller still goes on to parse the response.
     */
    void writeCacheFile(String json, String fileName) {
        try {
            String legacyRoot = context.getFilesDir().getAbsolutePath();
            File file = new File(legacyRoot, fileName);
            if (file.exists()) {
                file.delete();
            }

            if (file.createNewFile()) {
                BufferedSink writer = Okio.buffer(Okio.sink(file));
                try {
                    writer.writeUtf8(json);
                } finally {
                    writer.close();
                }
            }

        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Rebuilds the rows from the local store for the current user and marks members whose ABHA
     * entry carries a health ID number as KYC-verified, then attaches a new adapter.
     */
    private void showMembers(ArrayList<AbhaAddressDetails> abhaAddressDetails) {
        // rebuild the list so repeated cache/API results do not duplicate rows
        members.clear();

        // The main account row goes first. This pass adds the first stored member whose detail id
        // exactly equals the app user id, and the next pass appends every other member in store
        // order. For stored members B, A, C with A as the main user, the list becomes A, B, C.
        ArrayList<Model_MediaItem> dbMembers = memberStore.getMembers(DriefCaseApplication.getAppUserId());
        for (int j = 0; j < dbMembers.size(); j++) {
            if (DriefCaseApplication.getAppUserId().equals(dbMembers.get(j).getDetailId())) {
                members.add(dbMembers.get(j));
                break;
            }
        }

        for (int j = 0; j < dbMembers.size(); j++) {
            if (!DriefCaseApplication.getAppUserId().equals(dbMembers.get(j).getDetailId())) {
                members.add(dbMembers.get(j));
            }
        }


        // Main account pass: it stops at the first ABHA entry for the main user whose health ID
        // number is neither empty nor the text null. The flag then ends the outer loop as well.
        // Ids here are compared ignoring case, unlike the ordering passes above.
        boolean abhaLinkedForMainAccount = false;
        for (int j = 0; j < members.size(); j++) {
            for (int i = 0; i < abhaAddressDetails.size(); i++) {
                if (members.get(j).getDetailId().equalsIgnoreCase(abhaAddressDetails.get(i).getUserId()) && members.get(j).getDetailId().equalsIgnoreCase(DriefCaseApplication.getAppUserId())) {
                    if (!abhaAddressDetails.get(i).getHealthIDNumber().equalsIgnoreCase("null") && !abhaAddressDetails.get(i).getHealthIDNumber().isEmpty()) {
                        members.get(j).setKycVerified(true);
                        abhaLinkedForMainAccount = true;
                        break;
                    }
                }
            }
            if (abhaLinkedForMainAccount) {
                break;
            }
        }

        // Other members: every matching entry with a usable health ID number sets the flag. This
        // loop only ever sets it to true, so a flag already true on a stored member stays true.
        for (int j = 0; j < members.size(); j++) {
            for (int i = 0; i < abhaAddressDetails.size(); i++) {
                if (members.get(j).getDetailId().equalsIgnoreCase(abhaAddressDetails.get(i).getUserId()) && !members.get(j).getDetailId().equalsIgnoreCase(DriefCaseApplication.getAppUserId())) {
                    if (!abhaAddressDetails.get(i).getHealthIDNumber().equalsIgnoreCase("null") && !abhaAddressDetails.get(i).getHealthIDNumber().isEmpty()) {
                        members.get(j).setKycVerified(true);
                    }
                }
            }
        }

        // A new adapter and layout manager are attached on each redraw rather than notifying the
        // existing adapter.
        MemberListAdapter adapter = new MemberListAdapter(getContext(), members);

        memberList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        memberList.setAdapter(adapter);
    }

    /**
     * Reads the ABHA cache, whose text is a timestamp followed by the response body, as written by
     * HealthIdCallback. An empty cache, or one holding the text null, goes straight to the API.
     * Otherwise the cached body is drawn at once.
     */
    public void loadMemberCache() {
        try {
            String memberAbhaList = readCacheFile(AppConstants.liveAllMemberAbhaListFile);
            if (memberAbhaList == null) {
                memberAbhaList = "";
            }

            if (memberAbhaList.isEmpty() || memberAbhaList.equalsIgnoreCase("null")) {
                // fetch from API
                fetchHealthIdList();
            } else {
                // The pattern yyyy-MM-dd HH:mm:ss is exactly 19 characters
                // (4+1+2+1+2+1+2+1+2+1+2), so this prefix is the write time and substring(19) is
                // the body. A cache shorter than 19 characters throws here and falls into the
                // catch, which fetches from the API.
                String cacheTime = memberAbhaList.substring(0, 19);
                AppUtils.logMessage("DashboardImpl", "All Member ABHA address Old cache time: " + cacheTime);

                // Minute figure between now and the cache stamp, compared below with the
                // configured interval. With an interval of 30 and a value of 45, the cached list
                // is drawn first and then a fetch follows.
                int minDiff = DateUtils.getMinutesRemainder(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"), cacheTime, "yyyy-MM-dd HH:mm:ss");
                AppUtils.logMessage("DashboardImpl", "All Member ABHA address Cache time difference: " + minDiff);

                String cacheData = memberAbhaList.substring(19);
                AppUtils.logMessage("DashboardImpl", "All Member ABHA address Old cache Response: " + cacheData);
                // Passing true means a cached body that no longer parses starts an API fetch from
                // inside parseAbhaList.
                parseAbhaList(cacheData, true);

                // Refreshes when the cache is older than getMemberAbhaListCacheInterval() minutes; the refreshed
                // response rewrites the cache and redraws the list.
                if (minDiff > DriefCaseApplication.getMemberAbhaListCacheInterval()) {
                    // fetch from API
                    fetchHealthIdList();

                }
            }
        } catch (Exception e) {
            // Any other failure reading or splitting the cache also falls back to the API.
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            // fetch from API
            fetchHealthIdList();
        }
    }

    /**
     * Fetches the member list with a refreshed token, syncs each returned member into the local
     * store, then hands over to loadMemberCache for ABHA status and drawing. An unsuccessful HTTP
     * status or a network failure shows the stored members instead.
     */
    public void fetchMemberList() {
        try {

            GetMemberListRequest request = new GetMemberListRequest();
            request.setUserId(DriefCaseApplication.getAppUserId());
            request.setLastUpdatedDate("");
            AppUtils.logMessage("MemberListFragment", "Get Members List Request: " + new Gson().toJson(request));
            // Sent as the second argument of getMemberList: the mobile number, an underscore, and
            // the current day and month formatted as ddMM.
            String cachekey = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
            new AuthTokenManager(context, new AuthCallback() {
                @Override
                public void onTokenReceived(String token, int errorCode, String errorMessage) {
                    Call<String> memberListCall = ApiClient.getInstance("").getService("").getMemberList(token, cachekey, request);
                    memberListCall.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, final Response<String> response) {
                            if (response.isSuccessful()) {
                                AppUtils.logMessage("MemberListFragment", "Get Members List Response: " + response.body());

                                try {
                                    GetMemberListResponseModel getMemberListResponseModel = new Gson().fromJson(response.body(), GetMemberListResponseModel.class);
                                    // A server-reported error shows its message as a toast; a null
                                    // Result ends processing here without a redraw.
                                    if (getMemberListResponseModel.isError()) {
                                        ToastHelper.getInstance().showMessage(getActivity(), getMemberListResponseModel.getMessage());
                                    } else {
                                        if(getMemberListResponseModel.Result==null)
                                        {
                                            return;
                                        }
                                        // Saved under the user id plus memberDetailsDtmKey before
                                        // the list is processed, even when MemberList is empty.
                                        DriefCaseApplication.writePrefString(DriefCaseApplication.getAppUserId() + AppConstants.memberDetailsDtmKey, getMemberListResponseModel.Result.LastUpdatedDate);

                                        if (!getMemberListResponseModel.Result.MemberList.isEmpty()) {
                                            // members is replaced here, but showMembers later
                                            // clears and refills it from the store. The rows on
                                            // screen therefore come from the store after this
                                            // sync, not directly from this response.
                                            members = new ArrayList<>();
                                            for (int i = 0; i < getMemberListResponseModel.Result.MemberList.size(); i++) {

                                                AppUtils.logMessage("Member", getMemberListResponseModel.Result.MemberList.get(i).FirstName + " deleted" + getMemberListResponseModel.Result.MemberList.get(i).IsDeleted);
                                                Model_MediaItem m = new Model_MediaItem();
                                                // Name parts are joined with spaces and runs of
                                                // whitespace collapsed, so First, an empty middle
                                                // name and Last become First Last. A member with an
                                                // empty first name is shown as You with the initial
                                                // Y.
                                                if (!getMemberListResponseModel.Result.MemberList.get(i).FirstName.isEmpty()) {
                                                    m.setTitle((getMemberListResponseModel.Result.MemberList.get(i).FirstName + " " + getMemberListResponseModel.Result.MemberList.get(i).Middlename + " " + getMemberListResponseModel.Result.MemberList.get(i).LastName).replaceAll("\\s+", " "));
                                                } else {
                                                    m.setTitle("You");
                                                }
                                                if (!getMemberListResponseModel.Result.MemberList.get(i).FirstName.isEmpty()) {
                                                    m.setInitialText(String.valueOf(getMemberListResponseModel.Result.MemberList.get(i).FirstName.charAt(0)));
                                                } else {
                                                    m.setInitialText("Y");
                                                }
                                                m.setDetailId(getMemberListResponseModel.Result.MemberList.get(i).DetailId);
                                                m.setBirthdate(getMemberListResponseModel.Result.MemberList.get(i).BirthDate == null ? "" : getMemberListResponseModel.Result.MemberList.get(i).BirthDate);
                                                m.setVaccineAvailable(getMemberListResponseModel.Result.MemberList.get(i).IsVaccineAvailable);

                                                // Store sync per member: a deleted flag removes it,
                                                // a known detail id updates it, and an unknown id
                                                // inserts it under the app user id.
                                                if (getMemberListResponseModel.Result.MemberList.get(i).IsDeleted) {
                                                    memberStore.deleteMember(m.getDetailId());
                                                } else if (memberStore.isMemberExists(m.getDetailId())) {
                                                    memberStore.updateMember(m, DriefCaseApplication.getAppUserId(), m.getDetailId());
                                                } else {
                                                    memberStore.insertMember(m, DriefCaseApplication.getAppUserId());
                                                }


                                            }

                                        }
                                        // Called even when MemberList is empty, so the ABHA lookup
                                        // and redraw still run from whatever the store holds.
                                        loadMemberCache();


                                    }
                                } catch (Exception e) {
                                    // Parse or store errors are only logged, and the list on
                                    // screen is left as it was.
                                    AppUtils.logError(this.getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
                                }
                            } else {
                                showCachedMembers();
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            showCachedMembers();

                        }
                    });
                }
            }).refreshToken();


        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Draws the stored members as they are, without main-first ordering or KYC marking. The
     * adapter gets the freshly read store list, while the same rows are also appended to members.
     */
    public void showCachedMembers() {
        ArrayList<Model_MediaItem> mdbMembers = memberStore.getMembers(DriefCaseApplication.getAppUserId());
        members.addAll(mdbMembers);

        MemberListAdapter adapter = new MemberListAdapter(getContext(), mdbMembers);

        memberList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        memberList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to the screen refreshes both the members and their
        // ABHA status.
        fetchMemberList();


        try {
            // Picks the first ad config whose banner type is adbanner.myfamily and that is
            // enabled; its unit id is loaded and the scan stops. A missing key throws and is
            // logged, leaving the fragment without an ad.
            if (DriefCaseApplication.getInAppAdConfigs() != null) {
                JSONArray adUnits = DriefCaseApplication.getInAppAdConfigs();
                for (int i = 0; i < adUnits.length(); i++) {
                    JSONObject unit = adUnits.getJSONObject(i);
                    if (unit.getString("ad_banner_unit_type").equalsIgnoreCase("adbanner.myfamily") && unit.getBoolean("is_enabled")) {
                        adUnitId = unit.getString("ad_unit_id");
                        loadBannerAd();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }


    }

    private void loadBannerAd() {
        try {
            if (!adLoaded) {
                adLoaded = true;

                BaseAdView mAdView = new AdView(context);
                AdSize adSize = AdSize.BANNER;
                mAdView.setAdSize(adSize);
                mAdView.setAdUnitId(adUnitId);
                adContainer.addView(mAdView);


                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                // The listener shows adContainer once an ad loads or opens, and hides it when
                // loading fails.
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        AppUtils.logMessage("MenuListFragment", "onAdFailedToLoad: " + adError.getMessage());

                        adContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        adContainer.setVisibility(View.VISIBLE);
                    }
                });
            }
        } catch (Exception e) {
            // A failure while building the ad hides the container. adLoaded is already true at
            // that point, so later resumes do not retry.
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            adContainer.setVisibility(View.GONE);
        }
    }

    /** Callback for fetching all health IDs linked to the current user. */
    static class HealthIdCallback implements Callback {
        /**
         * Held so the response can be cached and drawn through writeCacheFile and parseAbhaList.
         */
        final MemberListFragment fragment;
        final String mobileNumber;
        final MainUserIdRequest request;
        /**
         * HH:mm:ss start time from fetchHealthIdList, written into both kinds of log line.
         */
        final String requestTime;
        final String logStreamName;

        HealthIdCallback(MemberListFragment fragment, String mobileNumber,
                         MainUserIdRequest request, String requestTime, String logStreamName) {
            this.fragment = fragment;
            this.mobileNumber = mobileNumber;
            this.request = request;
            this.requestTime = requestTime;
            this.logStreamName = logStreamName;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            // The loader is dismissed first, so it closes on every failure whether or not anything
            // is logged.
            LoaderManager.getInstance().dismiss();
            // Only timeouts are logged.
            if (t instanceof SocketTimeoutException) {
                final String logContent = AppConstants.buildLogLine(
                        "Timeout", mobileNumber, "ndhm/get/user/family/abha-list",
                        new Gson().toJson(request), requestTime, "", "", "");
                AppUtils.logIfEnabled(logContent, logStreamName);
            }
        }

        @Override
        public void onResponse(Call call, Response response) {
            // Every response is logged as Success with its HTTP code and body, error statuses
            // included. Only a successful status with a non-null body reaches the cache and the
            // list.
            String rTime = DateUtils.formatNow("HH:mm:ss");
            String requestLog = AppConstants.buildLogLine(
                    "Success", mobileNumber, "ndhm/get/user/family/abha-list",
                    new Gson().toJson(request), requestTime,
                    String.valueOf(response.code()), (String) response.body(), rTime);
            AppUtils.logIfEnabled(requestLog, logStreamName);
            LoaderManager.getInstance().dismiss();
            try {
                if (response.isSuccessful()) {
                    AppUtils.logMessage("LinkAbhaImpl", "getHealthIdList Resp: " + (String) response.body());
                    if (response.body() != null) {
                        String formatNow = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
                        // The cache is written before parsing, prefixed with the 19-character
                        // timestamp that loadMemberCache splits off, so a body is cached whether
                        // or not it parses.
                        fragment.writeCacheFile(formatNow + (String) response.body(), AppConstants.liveAllMemberAbhaListFile);
                        fragment.parseAbhaList((String) response.body(), false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

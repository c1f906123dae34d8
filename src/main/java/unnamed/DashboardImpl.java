/*
 * A dashboard presenter that loads the member list, ABHA addresses, services, reels and heart-rate
 * data, serving each from a timestamped cache file before going to the network. Each load method
 * reads a file whose first 19 characters are a "yyyy-MM-dd HH:mm:ss" write time and whose
 * remainder is the payload. It shows that payload at once, then refetches when the age in minutes
 * passes a configured interval; a missing, "null" or unreadable file goes straight to a fetch.
 * Every fetch first calls AuthTokenManager.refreshToken, whose callback builds a Retrofit call and
 * hands it to one of the static nested callbacks. Most of those callbacks rewrite the cache with a
 * fresh timestamp and run the matching parse method with its fetch-on-failure flag off, so a bad
 * server answer cannot start a refetch loop. The instance shares a Handler, the remote config
 * registration and the flags membersFetching, cacheExpired and servicesFetching between
 * fetchServices, refreshRunnable and applyCacheFallback.
 */
package unnamed;

import com.google.firebase.remoteconfig.ConfigUpdateListener;

import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.Login;
import apps.driefcase.com.activity.NonMonitoryReelsVideoPlayback;
import apps.driefcase.com.activity.ReelsVideoPlayback;
import apps.driefcase.com.model.AbhaAddressDetails;
import apps.driefcase.com.model.AllReelsData;
import apps.driefcase.com.model.DayHeartBeatData;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.GetAllNonMonetoryServicesModel;
import apps.driefcase.com.model.GetAllServicesDetailsModel;
import apps.driefcase.com.model.GetAllServicesModel;
import apps.driefcase.com.model.GetAllServicesRequest;
import apps.driefcase.com.model.GetMemberListRequest;
import apps.driefcase.com.model.GetReelsRequest;
import apps.driefcase.com.model.GetUserAbhaAddressListRequest;
import apps.driefcase.com.model.HeartBeatLastReadingRequest;
import apps.driefcase.com.model.HeartBeatReportRequest;
import apps.driefcase.com.model.LoginUserRequestModel;
import apps.driefcase.com.model.MainUserIdRequest;
import apps.driefcase.com.requestmodels.GetMemberDetailsRequestModel;
import apps.driefcase.com.responsemodels.GetMemberListResponseModel;

import com.google.android.gms.tasks.Task;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The context passed in is cast to Activity for toasts and for the activity-scoped remote config
 * listener, so it must be an Activity or those casts throw ClassCastException. Results reach the
 * UI only through the DashboardView; the nested callbacks hold this instance and read its view and
 * context fields directly.
 */
public class DashboardImpl implements DashboardPresenter {

    /**
     * Used for the private files directory that holds every cache file, for starting activities,
     * and, after a cast, as the Activity for toasts and listeners.
     */
    private Context context;
    /**
     * Receives every parsed result, from cached copies and from network answers alike; several
     * view methods take a boolean saying whether the data came from cache.
     */
    private DashboardView view;
    /**
     * Created on the first fetchServices call rather than in the constructor. The no-argument
     * Handler binds to the Looper of the calling thread, so that first call must run on a thread
     * that has one.
     */
    private Handler handler;

    /**
     * Average values are compared as numbers, so "95" sorts before "100".
     */
    private static final Comparator dayHeartBeatComparator = (Comparator<DayHeartBeatData>) (dayHeartBeatData, other) -> Double.compare(Double.parseDouble(dayHeartBeatData.getAverageValue()), Double.parseDouble(other.getAverageValue()));

    /**
     * Only stores its two collaborators; no handler, remote config or request is created until a
     * load method runs.
     */
    public DashboardImpl(Context context, DashboardView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * The two checks are independent and both can fire. An age above getServicesCacheInterval refetches
     * services, and an age above getNonMonetoryVideoCacheInterval refetches reels. Both comparisons are strict:
     * with a limit of 30, an age of 30 does nothing and 31 refetches.
     */
    private void applyCacheFallback(int minutesRemainder, String selectedServiceShortCode, boolean isRefresh, String memberId, String memberName) {
        // cacheExpired is set before fetchServices runs, because fetchServices skips its login
        // redirect and refreshRunnable returns early once this flag is true. Nothing in the shown
        // code sets it back to false, so it stays set for the rest of this presenter's life.
        if (minutesRemainder > DriefCaseApplication.getServicesCacheInterval()) {
            cacheExpired = true;
            fetchServices(selectedServiceShortCode);
        }
        // Reels use their own interval. With a services limit of 60 and a reels limit of 30, an
        // age of 45 minutes refetches reels only.
        if (minutesRemainder > DriefCaseApplication.getNonMonetoryVideoCacheInterval()) {
            fetchReelsAsync(isRefresh, memberId, selectedServiceShortCode, memberName);
        }
    }

    /**
     * Called after cached services or cached reels are shown. With a user id it sends a services
     * status request, and ServicesStatusCallback then runs applyCacheFallback whatever the answer.
     * A null or empty user id, or any exception while building the request, runs
     * applyCacheFallback directly, so the age-based refresh happens in every case.
     */
    private void fetchServicesWithCache(int minutesRemainder, String selectedServiceShortCode, boolean isRefresh, String memberId, String memberName) {
        try {
            final GetAllServicesRequest model = new GetAllServicesRequest();
            // The user id is read from a request object that was constructed here with no setters
            // called, so its value comes from that model's own construction.
            if (model.getUserid() != null) {
                if (!model.getUserid().isEmpty()) {

                    new AuthTokenManager(context, (token, errorCode, errorMessage) ->
                            handleServicesResponse(model, selectedServiceShortCode, isRefresh, memberId, memberName, minutesRemainder, token, errorCode, errorMessage)
                    ).refreshToken();

                } else {
                    applyCacheFallback(minutesRemainder, selectedServiceShortCode, isRefresh, memberId, memberName);
                }
            } else {
                applyCacheFallback(minutesRemainder, selectedServiceShortCode, isRefresh, memberId, memberName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback still runs after an exception, so a cache that is too old is refreshed
            // even when the status request cannot be built.
            applyCacheFallback(minutesRemainder, selectedServiceShortCode, isRefresh, memberId, memberName);
        }
    }

    /**
     * Fetches the ABHA address list for all family members. The start time is taken before the
     * token refresh, so the timing logged by FamilyAbhaListCallback covers the token refresh as
     * well as the request itself. That callback hides the progress dialog shown here and caches
     * the answer for loadAbhaAddresses.
     */
    private void fetchHealthIdList(boolean isAllUsers, boolean isLinkAbha) {
        try {
            ProgressDialogManager.getInstance(context).show();
            MainUserIdRequest model = new MainUserIdRequest();
            String startTime = DateUtils.formatNow("HH:mm:ss");
            AppUtils.logMessage("LinkAbhaImpl", "getHealthIdList Req: " + new Gson().toJson(model));

            new AuthTokenManager(context, (token, errorCode, errorMessage) ->
                    handleHealthIdListResponse(model, startTime, isAllUsers, isLinkAbha, token, errorCode, errorMessage)
            ).refreshToken();

        } catch (StackOverflowError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules refreshRunnable and sets up remote config when no default services list is stored yet,
     * then requests the service list. A null user id ends here with no request, no OTP and no
     * login redirect.
     */
    private void fetchServices(String selectedShortCode) {
        ProgressDialogManager.getInstance().show();

        final GetAllServicesRequest model = new GetAllServicesRequest();
        String startTime = DateUtils.formatNow("HH:mm:ss");
        AppUtils.logMessage("DashboardImpl", "Get Services Request: " + new Gson().toJson(model));
        // A new random file name per call, so each services request logs to its own file rather
        // than to the per-day file used for member list, reels and OTP logs.
        String logFileName = UUID.randomUUID().toString();

        if (handler == null) {
            handler = new Handler();
        }
        // The delay is read as seconds and converted to milliseconds; a duration of 5 posts the
        // runnable 5000 ms later. A later fetchServices call posts it again, and the runnable
        // clears any other pending copies when it runs. A duration changed by remote config
        // affects only posts made after the change.
        handler.postDelayed(refreshRunnable, DriefCaseApplication.getLightModeSwitchDuration() * 1000L);

        // Remote config is set up only while no default services list is stored. Once
        // applyActivatedRemoteConfig or the update listener stores one, later calls skip this
        // whole block and remoteConfig keeps whatever instance it last held.
        if (DriefCaseApplication.getDefaultServicesList() == null) {
            remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
            // 12 * 60 * 60 is 43200 seconds, twelve hours. Within that window fetchAndActivate
            // reuses the values last fetched instead of contacting the server.
            com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings remoteConfigSettings = new com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(12 * 60 * 60).build();
            remoteConfig.setConfigSettingsAsync(remoteConfigSettings);
            // The XML defaults supply every key read below until a fetched configuration has been
            // activated.
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

            // The listener is tied to the Activity, so Play Services drops it when that Activity
            // stops and a completion after that point applies nothing.
            remoteConfig.fetchAndActivate().addOnCompleteListener((Activity) context, task -> applyActivatedRemoteConfig(task));

            // Listen for remote config updates
            if (configUpdateRegistration != null) {
                // Removing the previous registration keeps repeated fetchServices calls from
                // stacking one update listener per call.
                configUpdateRegistration.remove();
            }
            // Real-time updates: each pushed change is activated and then applied with the same
            // keys and setters as applyActivatedRemoteConfig.
            configUpdateRegistration = remoteConfig.addOnConfigUpdateListener(new com.google.firebase.remoteconfig.ConfigUpdateListener() {
                @Override
                public void onUpdate(com.google.firebase.remoteconfig.ConfigUpdate configUpdate) {
                    // activate runs first because remoteConfig reads only activated values, so
                    // reading before it completes would return the old configuration.
                    remoteConfig.activate().addOnCompleteListener(task -> applyRemoteConfig(task));
                }

                @Override
                public void onError(com.google.firebase.remoteconfig.FirebaseRemoteConfigException configUpdateEvent) {

                }

                // Only the JSON parse of the default services list sits inside the try, so a
                // malformed list leaves the stored list unchanged while every other value below is
                // still applied.
                private void applyRemoteConfig(Task task) {
                    try {
                        JSONObject jsonObject = new JSONObject(remoteConfig.getString("default_services_list_android"));
                        DriefCaseApplication.setDefaultServicesList(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    DriefCaseApplication.setLightModeDashboardEnabled(remoteConfig.getBoolean("is_light_mode_dashboard_enabled_android"));
                    // getLong is narrowed to int, so only values that fit in an int survive
                    // unchanged.
                    DriefCaseApplication.setModeSwitchNoteDisplayDuration((int) remoteConfig.getLong("dashboard_services_mode_switch_note_display_duration"));
                    DriefCaseApplication.setLightModeEnglishNote(remoteConfig.getString("switch_dashboard_to_light_mode_eng_note"));
                    DriefCaseApplication.setNormalModeEnglishNote(remoteConfig.getString("switch_dashboard_to_normal_mode_eng_note"));
                    DriefCaseApplication.setLightModeHindiNote(remoteConfig.getString("switch_dashboard_to_light_mode_hindi_note"));
                    DriefCaseApplication.setNormalModeHindiNote(remoteConfig.getString("switch_dashboard_to_normal_mode_hindi_note"));
                    // This value is the delay in seconds that fetchServices uses when it posts
                    // refreshRunnable.
                    DriefCaseApplication.setLightModeSwitchDuration((int) remoteConfig.getLong("dashboard_services_light_mode_switch_duration"));
                }
            });
        }

        // A user id sends the service list request. An empty one falls back to the OTP or login
        // branch. A null one ends at the hide call below.
        if (model.getUserid() != null) {
            if (!model.getUserid().isEmpty()) {

                new AuthTokenManager(context, (token, errorCode, errorMessage) ->
                        handleServiceListResponse(model, startTime, logFileName, selectedShortCode, token, errorCode, errorMessage)
                ).refreshToken();

            } else {
                // Hides the dialog shown at the top of this method, since no request will be made
                // on this path.
                ProgressDialogManager.getInstance().hide();
                // An empty user id with a stored mobile number starts a login OTP. An empty,
                // non-null mobile number only hides the dialog.
                if ((DriefCaseApplication.getMobileNumber() != null)) {
                    if (!DriefCaseApplication.getMobileNumber().isEmpty()) {
                        // "Services" only labels the OTP request in the log line written by
                        // LoginCallback; the short code is passed along for the same purpose.
                        sendLoginOtp("Services", selectedShortCode);
                    }
                } else {
                    // Login is shown only when the light mode dashboard is off and the cache has not been marked
                    // expired.
                    if (!DriefCaseApplication.isLightModeDashboardEnabled() && !cacheExpired) {
                        view.navigateToLogin();
                    }
                }
            }
        } else {
            // Hides the dialog without a request, OTP or redirect.
            ProgressDialogManager.getInstance().hide();
        }
    }

    /**
     * Runs getLightModeSwitchDuration() seconds after fetchServices. When the light mode dashboard is on and a default services list
     * exists, it replaces the service list with that list and shows the mode note in the app
     * language.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears any other copies still queued from repeated fetchServices calls, so the swap
            // below runs once per batch of posts.
            handler.removeCallbacks(refreshRunnable);

            // Any one of the three conditions is enough to leave the service list untouched and
            // the progress dialog as it is.
            if (membersFetching || cacheExpired || !DriefCaseApplication.isLightModeDashboardEnabled()) {
                return;
            }

            // The flag is set before the swap; loadServices sets it as well when it takes the same
            // stored list.
            servicesFetching = true;

            JSONObject jsonObject = DriefCaseApplication.getDefaultServicesList();
            // With no default list stored yet, the runnable does nothing more.
            if (jsonObject != null) {
                ProgressDialogManager.getInstance().hide();
                // Only an English app language gets the English note; every other language shows
                // the Hindi note.
                if (AppConstants.getAppLanguage().equalsIgnoreCase("English")) {
                    view.showSnackbar(DriefCaseApplication.getLightModeEnglishNote());
                } else {
                    view.showSnackbar(DriefCaseApplication.getLightModeHindiNote());
                }
                String reason = jsonObject.toString();
                // Storing the list through setConsentVersion makes later loadServices calls parse
                // this stored string and return, skipping both the cache file and the network.
                DriefCaseApplication.setConsentVersion(reason);
                // Parsed as the same ErrorModel envelope as a server answer, with no service
                // selected and isRefresh true. A parse failure starts fetchServices because
                // isFetchNeeded is true.
                parseServicesResponse(reason, true, "", true);
            }
        }
    };

    /**
     * Returns the whole file as UTF-8, or "" when the file is missing or the read fails, so
     * callers treat both cases as "no cache".
     */
    private String readCacheFile(String fileName) {
        String response = "";
        try {
            File file = context.getFilesDir();
            File cacheFile = new File(file.getAbsolutePath(), fileName);
            if (cacheFile.exists()) {
                // Reads with okio's UTF-8 decoding, matching writeUtf8 in writeCacheFile, so the
                // 19-character timestamp prefix comes back unchanged.
                okio.BufferedSource reader = okio.Okio.buffer(okio.Okio.source(cacheFile));
                response = reader.readUtf8();
                reader.close();
            }
        } catch (StackOverflowError | Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }

        return response;
    }

    /**
     * sortorder values are stored with setSortorder from getInt and compared as floats.
     * Collections.sort is stable, so services with equal sortorder keep the order the server sent
     * them in.
     */
    private final Comparator serviceSortComparator = (Comparator<GetAllServicesModel>) (obj, other) -> Float.compare(obj.getSortorder(), other.getSortorder());

    /**
     * Same ascending sortorder ordering for service details, also stable for ties.
     */
    private final Comparator serviceDetailSortComparator = (Comparator<GetAllServicesDetailsModel>) (obj, other) -> Float.compare(obj.getSortorder(), other.getSortorder());

    /**
     * The tracking id falls back to the app user id when it is null or empty, and a still-null id
     * becomes "". An empty result sends nothing and shows no dialog. For example, a tracking id of
     * "" with an app user id of "u1" requests the report for "u1".
     */
    private void fetchHeartRateReport() {
        final HeartBeatReportRequest model = new HeartBeatReportRequest();
        String trackingId = DriefCaseApplication.getTrackingId();
        if (trackingId != null) {
            if (trackingId.isEmpty()) {
                trackingId = DriefCaseApplication.getAppUserId();
            }
        } else {
            trackingId = DriefCaseApplication.getAppUserId();
        }

        if (trackingId == null) {
            trackingId = "";
        }

        if (!trackingId.isEmpty()) {
            model.setUserID(trackingId);
            model.setActivity("All");
            // "W" requests the weekly report; parseHeartRateWeek keeps values only when the
            // answer's ReportFor is "Week".
            model.setReportFor("W");
            AppUtils.logMessage("HeartRateInsights", "Get heart rate report request: " + new Gson().toJson(model));

            // HeartRateReportCallback hides this dialog on success, on an unsuccessful answer and
            // on failure.
            ProgressDialogManager.getInstance().show();

            new AuthTokenManager(context, (token, errorCode, errorMessage) ->
                    handleHeartRateReport(model, token, errorCode, errorMessage)
            ).refreshToken();
        }
    }

    /**
     * Offline, this shows the network-error toast and sends nothing. Online, the progress dialog
     * is shown only inside handleAbhaAddressList, once the token has arrived.
     */
    private void fetchUserAbhaAddressList() {
        if (NetworkUtils.isOnline()) {
            try {
                final GetUserAbhaAddressListRequest model = new GetUserAbhaAddressListRequest();
                AppUtils.logMessage("UserDashBoardFragment", "getHealthIdList Req: " + new Gson().toJson(model));

                String startTime = DateUtils.formatNow("HH:mm:ss");

                new AuthTokenManager(context, (token, errorCode, errorMessage) ->
                        handleAbhaAddressList(model, startTime, token, errorCode, errorMessage)
                ).refreshToken();

            } catch (StackOverflowError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastHelper.getInstance().showMessage((Activity) this.context, this.context.getString(R.string.alert_network_error));
        }
    }

    /**
     * No progress dialog is shown for this request, and LastHeartRateCallback hides none.
     */
    private void fetchLastHeartRateReading() {
        try {
            final HeartBeatLastReadingRequest model = new HeartBeatLastReadingRequest();
            AppUtils.logMessage("DashboardImpl", " Get last heart rate reading: " + new Gson().toJson(model));

            new AuthTokenManager(context, (token, errorCode, errorMessage) ->
                    handleLastReading(model, token, errorCode, errorMessage)
            ).refreshToken();

        } catch (StackOverflowError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter order here (isRefresh, memberId, code, memberName) differs from requestReels,
     * which takes code, memberName, memberId. The lambda reorders them, so callers must keep this
     * order.
     */
    public void fetchReelsAsync(boolean isRefresh, String memberId, String selectedServiceShortCode, String memberName) {
        try {
            new AuthTokenManager(context, (token, errorCode, errorMessage) ->
                    requestReels(isRefresh, selectedServiceShortCode, memberName, memberId, token, errorCode, errorMessage)
            ).refreshToken();
        } catch (StackOverflowError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadMemberDetails(String memberId) {
        try {

            final GetMemberDetailsRequestModel model = new GetMemberDetailsRequestModel();
            if (DriefCaseApplication.isFamilyMemberLogin()) {
                model.UserId = DriefCaseApplication.getParentId();
            } else {
                model.UserId = DriefCaseApplication.getAppUserId();
            }
            model.MemberId = memberId;

            // Logged through ValueRegistry's JSON, while the other requests in this class are
            // logged with Gson.
            AppUtils.logMessage("DashboardImpl", "Get Member Details Req:" + ValueRegistry.getInstance().toJson(model));

            if (model.UserId != null) {
                ProgressDialogManager.getInstance().show();

                new AuthTokenManager(context, (token, errorCode, errorMessage) ->
                        fetchMemberDetails(model, memberId, token, errorCode, errorMessage)
                ).refreshToken();

            }
        } catch (StackOverflowError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read by refreshRunnable: while true, the light mode swap is skipped.
     */
    private boolean membersFetching = false;
    /**
     * Set by applyCacheFallback when the services cache is older than its interval; checked by
     * fetchServices before its login redirect and by refreshRunnable.
     */
    private boolean cacheExpired = false;
    private boolean abhaFetching = false;
    /**
     * Set to true when a stored default services list is parsed, both in refreshRunnable and in
     * loadServices.
     */
    private boolean servicesFetching;

    @Override
    public void loadMemberList() {
        try {
            if (DriefCaseApplication.isSignupInProgress()) {
                fetchMemberList();
            } else {
                String response = readCacheFile(AppConstants.liveMemberListFile);
                // readCacheFile returns "" rather than null, so this check only guards against a
                // change in that method.
                if (response == null) {
                    response = "";
                }
                if (!response.isEmpty()) {
                    // A file whose whole content is "null" in any letter case is treated as having
                    // no cache.
                    if (!response.equalsIgnoreCase("null")) {
                        // Cached content starts with a 19-character timestamp
                        String previousTime = response.substring(0, 19);
                        AppUtils.logMessage("DashboardImpl", "Member list Old cache time: " + previousTime);

                        // Both times use the same pattern as the prefix, so the difference is in
                        // minutes. A file written 45 minutes ago with an interval of 30 shows the
                        // cached list and then refetches.
                        int minutesRemainder = DateUtils.getMinutesRemainder(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"), previousTime, "yyyy-MM-dd HH:mm:ss");
                        AppUtils.logMessage("DashboardImpl", "Member list Cache time difference: " + minutesRemainder);

                        // A file shorter than 19 characters makes substring throw; the catch below
                        // then fetches the list.
                        String reason = response.substring(19);
                        GetMemberListResponseModel model = new GetMemberListResponseModel();
                        model = (new Gson()).fromJson(reason, GetMemberListResponseModel.class);
                        AppUtils.logMessage("DashboardImpl", "Member list Old cache Response: " + model);

                        // The cached list reaches the view with true, and a later network result
                        // arrives through fetchMemberList with false.
                        view.onMemberListLoaded(model, true);
                        // The comparison is strict, so an age equal to getMemberListCacheInterval keeps the
                        // cache.
                        if (minutesRemainder > DriefCaseApplication.getMemberListCacheInterval()) {
                            fetchMemberList();
                        }
                    } else {
                        fetchMemberList();
                    }
                } else {
                    fetchMemberList();
                }
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());

            // Any failure while reading or parsing the cache still ends in a network fetch.
            fetchMemberList();
        }
    }

    @Override
    public void fetchMemberList() {
        if (NetworkUtils.isOnline()) {
            try {

                final GetMemberListRequest model = new GetMemberListRequest();
                model.setUserId(DriefCaseApplication.getAppUserId());
                // An empty last-updated date is sent on every request.
                model.setLastUpdatedDate("");
                AppUtils.logMessage("DashboardImpl", "Get Members List Request: " + new Gson().toJson(model));

                if (model.getUserId() != null) {
                    if (!model.getUserId().isEmpty()) {
                        // This is the log file name. It is the mobile number,
                        // "_", then day and month as four digits, giving one log per number per
                        // calendar day. requestReels and requestLoginOtp use the same format.
                        String logFileName = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
                        String startTime = DateUtils.formatNow("HH:mm:ss");

                        new AuthTokenManager(context, new AuthCallback() {
                            @Override
                            public void onTokenReceived(String token, int errorCode, String errorMessage) {

                                // The auth key passed here is empty; the token from refreshToken
                                // is passed with each call instead.
                                Call<String> result = ApiClient.create("").withAuthKey("").getMemberList(token, logFileName, model);
                                result.enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, Response<String> result) {
                                        String responseTime = DateUtils.formatNow("HH:mm:ss");
                                        // The status label is "Success" for every HTTP answer,
                                        // whatever its code; "Timeout" is written only for socket
                                        // timeouts in onFailure.
                                        String appLog = AppConstants.buildLogLine("Success", DriefCaseApplication.mobileNumber, "portalapp/get_member_list", new Gson().toJson(model), startTime, String.valueOf(result.code()), result.body(), responseTime);
                                        AppUtils.logIfEnabled(appLog, logFileName);

                                        if (result.isSuccessful()) {
                                            try {
                                                AppUtils.logMessage("DashboardImpl", "Get Members List Response: " + result.body());

                                                // The body is decrypted before parsing, and the
                                                // decrypted JSON is what goes into the cache, so
                                                // loadMemberList can parse it directly.
                                                String decrypted = ResponseDecryptor.decrypt(result.body());

                                                GetMemberListResponseModel model = new GetMemberListResponseModel();
                                                model = (new Gson()).fromJson(decrypted, GetMemberListResponseModel.class);
                                                if (model.isError()) {
                                                    // An error message containing "User not" logs the
                                                    // user out; any other error message is shown as a
                                                    // toast.
                                                    if (model.getMessage().contains("User not")) {
                                                        ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.something_went_wrong_login_again));
                                                        // Logout runs on a background executor, not on the
                                                        // thread that received this response.
                                                        logoutAsync();
                                                    } else {
                                                        ToastHelper.getInstance().showMessage((Activity) context, model.getMessage());
                                                    }
                                                } else if (model.Result != null) {
                                                    String currentTime = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
                                                    String decryptedReason = currentTime + decrypted;
                                                    // The cache is written before the view is told, so a
                                                    // view that reloads from cache sees the new list.
                                                    writeCacheFile(decryptedReason, AppConstants.liveMemberListFile);
                                                    view.onMemberListLoaded(model, false);
                                                }
                                            } catch (Exception e) {
                                                AppUtils.logError(this.getClass().getSimpleName(), "Msg==", e);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {
                                        if (t instanceof SocketTimeoutException) {
                                            // The empty string fills the response code, body and
                                            // response time, since a timeout has none of them.
                                            String indexStr = "";
                                            String appLog = AppConstants.buildLogLine("Timeout", DriefCaseApplication.mobileNumber, "portalapp/get_member_list", new Gson().toJson(model), startTime, indexStr, indexStr, indexStr);
                                            AppUtils.logIfEnabled(appLog, logFileName);
                                        }

                                    }
                                });
                            }
                        }).refreshToken();

                    } else {
                        // "MemberList" labels the OTP request, and no service short code goes with
                        // it.
                        sendLoginOtp("MemberList", "");
                    }
                } else {
                    sendLoginOtp("MemberList", "");
                }
            } catch (StackOverflowError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.alert_network_error));
        }
    }

    /**
     * Replaces the file by deleting it and creating a new one. If createNewFile returns false
     * nothing is written, and any exception is only logged. Callers pass the 19-character
     * timestamp and the payload as one string.
     */
    private void writeCacheFile(String response, String fileName) {
        try {
            File file = context.getFilesDir();
            File cacheFile = new File(file.getAbsolutePath(), fileName);
            if (cacheFile.exists()) {
                cacheFile.delete();
            }

            if (cacheFile.createNewFile()) {
                okio.BufferedSink inputWriter = okio.Okio.buffer(okio.Okio.sink(cacheFile));
                try {
                    inputWriter.writeUtf8(response);
                } finally {
                    // The sink is closed in finally so the file handle is released even when the
                    // write throws.
                    inputWriter.close();
                }
            }

        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }

    }

    @Override
    public void loadMemberAbhaAddresses() {
        try {
            if (DriefCaseApplication.getTrackingId() == null) {
                DriefCaseApplication.setTrackingId("");
            }
            if (DriefCaseApplication.getTrackingId().isEmpty()) {
                fetchUserAbhaAddressList();
            } else {
                // One cache file per tracking id, the same file AbhaAddressListCallback writes.
                String response = readCacheFile(AppConstants.memberAbhaPrefix + DriefCaseApplication.getTrackingId() + ".txt");
                if (response == null) {
                    response = "";
                }


                if (!response.isEmpty()) {
                    if (!response.equalsIgnoreCase("null")) {
                        String previousTime = response.substring(0, 19);
                        AppUtils.logMessage("DashboardImpl", "Member ABHA address Old cache time: " + previousTime);

                        int minutesRemainder = DateUtils.getMinutesRemainder(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"), previousTime, "yyyy-MM-dd HH:mm:ss");
                        AppUtils.logMessage("DashboardImpl", "Member ABHA address Cache time difference: " + minutesRemainder);

                        String reason = response.substring(19);

                        String abhaAddresses = reason;
                        AppUtils.logMessage("DashboardImpl", "Member ABHA address Old cache Response: " + abhaAddresses);

                        // The cached text goes to the view unparsed, with the same true flag that
                        // AbhaAddressListCallback uses for network data.
                        view.onAbhaAddressListLoaded(abhaAddresses, true);
                        // The age limit is getMemberAbhaListCacheInterval; an age equal to it
                        // keeps the cache.
                        if (minutesRemainder > DriefCaseApplication.getMemberAbhaListCacheInterval()) {
                            fetchUserAbhaAddressList();
                        }
                    } else {
                        fetchUserAbhaAddressList();
                    }
                } else {
                    fetchUserAbhaAddressList();
                }
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());

            fetchUserAbhaAddressList();
        }
    }

    /**
     * Orders reels by ascending sort_order, compared as floats after being set from getInt.
     */
    private Comparator reelSortComparator = (Comparator<AllReelsData>) (obj, other) -> Float.compare(obj.getSort_order(), other.getSort_order());

    @Override
    public void loadAllReels(boolean isRefresh, String memberId, String selectedServiceShortCode, String memberName) {
        try {
            String response = readCacheFile(AppConstants.liveEnglishReelsFile);
            if (AppConstants.getAppLanguage().equalsIgnoreCase("Hindi")) {
                // The English file is read first and replaced by the Hindi one when the app
                // language is Hindi, in any letter case.
                response = readCacheFile(AppConstants.liveHindiReelsFile);
            }

            if (response == null) {
                response = "";
            }
            if (!response.isEmpty()) {
                if (!response.equalsIgnoreCase("null")) {
                    String previousTime = response.substring(0, 19);
                    AppUtils.logMessage("DashboardImpl", "All reels Old cache time: " + previousTime);

                    int minutesRemainder = DateUtils.getMinutesRemainder(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"), previousTime, "yyyy-MM-dd HH:mm:ss");
                    AppUtils.logMessage("DashboardImpl", "All reels Cache time difference: " + minutesRemainder);

                    String pinResponse = response.substring(19);

                    AppUtils.logMessage("DashboardImpl", "All reels Old cache Response: " + pinResponse);

                    // memberName fills parseReels' selectedCategoryId parameter, which becomes the
                    // reelId extra when playback is launched. fetchOnFailure is true, so a cached
                    // copy that cannot be parsed triggers a fetch.
                    parseReels(pinResponse, isRefresh, selectedServiceShortCode, memberName, memberId, true);
                    // The age passed on is the reels cache's age, so on this path the services
                    // refetch decision is also driven by how old the reels cache is.
                    fetchServicesWithCache(minutesRemainder, selectedServiceShortCode, isRefresh, memberId, memberName);

                } else {
                    fetchReelsAsync(isRefresh, memberId, selectedServiceShortCode, memberName);
                }
            } else {
                fetchReelsAsync(isRefresh, memberId, selectedServiceShortCode, memberName);
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());

            fetchReelsAsync(isRefresh, memberId, selectedServiceShortCode, memberName);
        }

    }

    @Override
    public void loadHeartRateWeek() {
        try {
            String response = readCacheFile(AppConstants.heartRateWeekPrefix + DriefCaseApplication.getTrackingId() + ".txt");
            if (response == null) {
                response = "";
            }
            if (!response.isEmpty()) {
                if (!response.equalsIgnoreCase("null")) {
                    String previousTime = response.substring(0, 19);
                    AppUtils.logMessage("DashboardImpl", "Heart rate week data Old cache time: " + previousTime);

                    int minutesRemainder = DateUtils.getMinutesRemainder(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"), previousTime, "yyyy-MM-dd HH:mm:ss");
                    AppUtils.logMessage("DashboardImpl", "Heart rate week data Cache time difference: " + minutesRemainder);

                    String reason = response.substring(19);
                    AppUtils.logMessage("DashboardImpl", "Heart rate week data Old cache Response: " + reason);

                    // A cached copy that cannot be parsed triggers fetchHeartRateReport rather
                    // than an empty chart.
                    parseHeartRateWeek(reason, true);
                    // This age limit is getMemberAbhaListCacheInterval, the same limit used for
                    // the ABHA lists.
                    if (minutesRemainder > DriefCaseApplication.getMemberAbhaListCacheInterval()) {
                        fetchHeartRateReport();
                    }
                } else {
                    fetchHeartRateReport();
                }
            } else {
                fetchHeartRateReport();
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());

            fetchHeartRateReport();
        }

    }

    @Override
    public void sendLoginOtp(String selectedService, String selectedServiceShortCode) {
        final LoginUserRequestModel model;
        model = new LoginUserRequestModel();
        model.setMobileNumber(DriefCaseApplication.getMobileNumber());

        // A null result from encryptRsa is what selects the fallbacks below.
        String encryptEncUserPin = RsaUtility.encryptRsa(new Gson().toJson(model), DriefCaseApplication.getCertificateKey());
        String experimentId = "";
        boolean isRSA = true;
        if (encryptEncUserPin == null) {
            // java.util.Base64 exists only from API 26, so older devices cannot take the Base64
            // path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                encryptEncUserPin = Base64.getEncoder().encodeToString((new Gson().toJson(model)).getBytes());
                // Every '=' of Base64 padding becomes the text "EQUAL". For example, "abcd"
                // encodes to "YWJjZA==", which is sent as "YWJjZAEQUALEQUAL".
                encryptEncUserPin = encryptEncUserPin.replaceAll("=", "EQUAL");

                experimentId = "basedfc";
            } else {
                // isRSA stays true on the Base64 path, so LoginCallback also decrypts the answer
                // to a Base64 request.
                isRSA = false;
            }
        }

        // LoginCallback hides this dialog on both answer and failure.
        ProgressDialogManager.getInstance().show();

        // The lambda needs effectively final copies of the values chosen above.
        boolean finalIsRSA = isRSA;

        String finalExperimentId = experimentId;
        String finalEncryptEncUserPin = encryptEncUserPin;
        new AuthTokenManager(context, (token, errorCode, errorMessage) ->
                requestLoginOtp(model, finalExperimentId, finalEncryptEncUserPin, finalIsRSA, selectedService, selectedServiceShortCode, token, errorCode, errorMessage)
        ).refreshToken();
    }

    @Override
    public void loadAbhaAddresses(boolean isAllUsers, boolean isLinkAbha) {
        try {
            String response = readCacheFile(AppConstants.liveAllMemberAbhaListFile);
            if (response == null) {
                response = "";
            }
            if (!response.isEmpty()) {
                if (!response.equalsIgnoreCase("null")) {
                    String previousTime = response.substring(0, 19);
                    AppUtils.logMessage("DashboardImpl", "All Member ABHA address Old cache time: " + previousTime);

                    int minutesRemainder = DateUtils.getMinutesRemainder(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"), previousTime, "yyyy-MM-dd HH:mm:ss");
                    AppUtils.logMessage("DashboardImpl", "All Member ABHA address Cache time difference: " + minutesRemainder);

                    String reason = response.substring(19);
                    AppUtils.logMessage("DashboardImpl", "All Member ABHA address Old cache Response: " + reason);

                    // fetchNeeded is true, so a cached copy that cannot be parsed starts
                    // fetchHealthIdList.
                    parseAbhaList(reason, true, isAllUsers, isLinkAbha);
                    if (minutesRemainder > DriefCaseApplication.getMemberAbhaListCacheInterval()) {
                        fetchHealthIdList(isAllUsers, isLinkAbha);
                    }
                } else {
                    fetchHealthIdList(isAllUsers, isLinkAbha);
                }
            } else {
                fetchHealthIdList(isAllUsers, isLinkAbha);
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());

            fetchHealthIdList(isAllUsers, isLinkAbha);
        }

    }

    @Override
    public void loadLastHeartRate() {
        try {
            String response = readCacheFile(AppConstants.lastHeartRatePrefix + DriefCaseApplication.getTrackingId() + ".txt");
            if (response == null) {
                response = "";
            }
            if (!response.isEmpty()) {
                if (!response.equalsIgnoreCase("null")) {
                    String previousTime = response.substring(0, 19);
                    AppUtils.logMessage("DashboardImpl", "Heart rate last reading Old cache time: " + previousTime);

                    int minutesRemainder = DateUtils.getMinutesRemainder(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"), previousTime, "yyyy-MM-dd HH:mm:ss");
                    AppUtils.logMessage("DashboardImpl", "Heart rate last reading Cache time difference: " + minutesRemainder);

                    String reason = response.substring(19);
                    AppUtils.logMessage("DashboardImpl", "Heart rate last reading Old cache Response: " + reason);

                    // parseLastReading shows a reading even when parsing fails, falling back to an
                    // empty date and 0.
                    parseLastReading(reason, true);
                    // The age limit here is getHeartRateLastReadingCacheInterval, unlike the weekly heart-rate
                    // loader, which uses getMemberAbhaListCacheInterval.
                    if (minutesRemainder > DriefCaseApplication.getHeartRateLastReadingCacheInterval()) {
                        fetchLastHeartRateReading();
                    }
                } else {
                    fetchLastHeartRateReading();
                }
            } else {
                fetchLastHeartRateReading();
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());

            fetchLastHeartRateReading();
        }

    }

    @Override
    public void loadServices(String selectedServiceShortCode) {
        try {
            String localFileContent;
            if (!DriefCaseApplication.getConsentVersion().isEmpty()) {
                // servicesFetching is set as in refreshRunnable; isRefresh is true and no service
                // is selected.
                servicesFetching = true;
                localFileContent = DriefCaseApplication.getConsentVersion();
                parseServicesResponse(localFileContent, true, "", true);
                return;
            }

            // English is read first and replaced by the Hindi file when the language is Hindi,
            // matching languageFile in GetAllServicesCallback.
            String response = readCacheFile(AppConstants.liveEnglishServicesFile);
            if (AppConstants.getAppLanguage().equalsIgnoreCase("Hindi")) {
                response = readCacheFile(AppConstants.liveHindiServicesFile);
            }
            if (response == null) {
                response = "";
            }

            if (!response.isEmpty()) {
                if (!response.equalsIgnoreCase("null")) {
                    String previousTime = response.substring(0, 19);
                    AppUtils.logMessage("DashboardImpl", "All services Old cache time: " + previousTime);

                    int minutesRemainder = DateUtils.getMinutesRemainder(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"), previousTime, "yyyy-MM-dd HH:mm:ss");
                    AppUtils.logMessage("DashboardImpl", "All services Cache time difference: " + minutesRemainder);

                    String reason = response.substring(19);
                    AppUtils.logMessage("DashboardImpl", "All services Old cache Response: " + reason);

                    // The cached envelope is parsed with isFetchNeeded true, so a corrupt copy
                    // starts fetchServices from inside the parse.
                    parseServicesResponse(reason, true, selectedServiceShortCode, false);

                    // Empty member id and name with isRefresh false. If the reels interval is also
                    // passed, fetchReelsAsync runs with these values and only shows reels, without
                    // launching playback.
                    fetchServicesWithCache(minutesRemainder, selectedServiceShortCode, false, "", "");

                } else {
                    fetchServices(selectedServiceShortCode);
                }
            } else {
                fetchServices(selectedServiceShortCode);
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());

            // Any failure, including a null consent version, ends in a fresh fetch.
            fetchServices(selectedServiceShortCode);
        }

    }

    @Override
    public void loadNonMonetoryServices(String selectedServiceShortCode) {
        try {
            final GetAllServicesRequest model = new GetAllServicesRequest();
            AppUtils.logMessage("DashboardImpl", "Get Non-Monetory Services Request: " + new Gson().toJson(model));

            new AuthTokenManager(context, (token, errorCode, errorMessage) ->
                    fetchNonMonetoryServices(model, selectedServiceShortCode, token, errorCode, errorMessage)
            ).refreshToken();

        } catch (StackOverflowError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the ErrorModel envelope, then its responseData as a JSON object with lstServices and
     * lstServiceDetails. A missing key leaves that list empty but the view still receives both
     * lists. A positive error code shows a toast and returns with no refetch, even when
     * isFetchNeeded is true.
     */
    private void parseServicesResponse(String response, boolean isFetchNeeded, String selectedServiceShortCode, boolean isRefresh) {
        try {
            ErrorModel errorModel = new ErrorModel();
            errorModel = (new Gson()).fromJson(response, ErrorModel.class);
            if (errorModel.getErrorCode() > 0) {
                ToastHelper.getInstance().showMessage((Activity) context, errorModel.getErrorMessage());
                return;
            }

            // responseData must itself be a JSON object string; anything else throws and goes to
            // the catch below.
            JSONObject jsonObject = new JSONObject(errorModel.getResponseData());

            ArrayList<GetAllServicesModel> servicesList = new ArrayList<GetAllServicesModel>();
            ArrayList<GetAllServicesDetailsModel> servicesDetailsList = new ArrayList<GetAllServicesDetailsModel>();


            if (jsonObject.has("lstServices")) {
                JSONArray array = jsonObject.getJSONArray("lstServices");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    GetAllServicesModel model = new GetAllServicesModel();
                    if (item.has("serviceid")) {
                        model.setServiceid(item.getString("serviceid"));
                    }
                    if (item.has("shortcode")) {
                        model.setShortcode(item.getString("shortcode"));
                    }
                    if (item.has("servicetitle")) {
                        model.setServicetitle(item.getString("servicetitle"));
                    }
                    if (item.has("servicesubtitle1")) {
                        model.setServicesubtitle1(item.getString("servicesubtitle1"));
                    }
                    if (item.has("servicesubtitle2")) {
                        model.setServicesubtitle2(item.getString("servicesubtitle2"));
                    }
                    if (item.has("sortorder")) {
                        // getInt throws when the value cannot be read as a number, and the whole
                        // parse then falls through to the catch.
                        model.setSortorder(item.getInt("sortorder"));
                    }
                    if (item.has("smallimageurl")) {
                        model.setSmallimageurl(item.getString("smallimageurl"));
                    }
                    if (item.has("mediumimageurl")) {
                        model.setMediumimageurl(item.getString("mediumimageurl"));
                    }
                    if (item.has("bigimageurl")) {
                        model.setBigimageurl(item.getString("bigimageurl"));
                    }
                    if (item.has("serviceoffertext")) {
                        model.setServiceoffertext(item.getString("serviceoffertext"));
                    }
                    if (item.has("totalServiceDetails")) {
                        model.setTotalServiceDetails(item.getInt("totalServiceDetails"));
                    }

                    if (item.has("inAppURL")) {
                        model.setInAppURL(item.getString("inAppURL"));
                    }

                    if (item.has("isdefault")) {
                        model.setIsdefault(item.getInt("isdefault"));
                    }

                    if (item.has("serviceportraitimage")) {
                        model.setServiceportraitimage(item.getString("serviceportraitimage"));
                    }

                    servicesList.add(model);
                }

                // Sorting happens after every entry is read, so the server's order only decides
                // ties.
                Collections.sort(servicesList, serviceSortComparator);
            }
            if (jsonObject.has("lstServiceDetails")) {
                JSONArray array = jsonObject.getJSONArray("lstServiceDetails");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    GetAllServicesDetailsModel model = new GetAllServicesDetailsModel();
                    if (item.has("serviceid")) {
                        model.setServiceid(item.getString("serviceid"));
                    }
                    if (item.has("servicedetailsid")) {
                        model.setServicedetailsid(item.getString("servicedetailsid"));
                    }
                    if (item.has("servicedetailtitle")) {
                        model.setServicedetailtitle(item.getString("servicedetailtitle"));
                    }

                    if (item.has("servicedetailsubtitle1")) {
                        model.setServicedetailsubtitle1(item.getString("servicedetailsubtitle1"));
                    }
                    if (item.has("servicedetailsubtitle2")) {
                        model.setServicedetailsubtitle2(item.getString("servicedetailsubtitle2"));
                    }

                    if (item.has("shortcode")) {
                        model.setShortcode(item.getString("shortcode"));
                    }
                    if (item.has("smallimageurl")) {
                        model.setSmallimageurl(item.getString("smallimageurl"));
                    }
                    if (item.has("mediumimageurl")) {
                        model.setMediumimageurl(item.getString("mediumimageurl"));
                    }
                    if (item.has("bigimageurl")) {
                        model.setBigimageurl(item.getString("bigimageurl"));
                    }
                    if (item.has("offertext")) {
                        model.setOffertext(item.getString("offertext"));
                    }
                    if (item.has("inappurl")) {
                        model.setInappurl(item.getString("inappurl"));
                    }
                    if (item.has("sortorder")) {
                        model.setSortorder(item.getInt("sortorder"));
                    }

                    servicesDetailsList.add(model);
                }

                Collections.sort(servicesDetailsList, serviceDetailSortComparator);
                // Both lists are stored only when lstServiceDetails is present, so an answer
                // without it leaves the previously stored lists in place. Details go to
                // setSelectedItems and services to setSelectedDocuments.
                DriefCaseApplication.setSelectedItems(servicesDetailsList);
                DriefCaseApplication.setSelectedDocuments(servicesList);
            }

            // isRefresh is passed through unchanged: true from the stored default list, false from
            // the cache and the network.
            view.showServices(servicesList, servicesDetailsList, isRefresh);
            if (!selectedServiceShortCode.isEmpty()) {
                // Runs after showServices so the selection applies to the list just shown.
                view.onServiceSelected(selectedServiceShortCode);
            }
            String lastUsedShortCode = DriefCaseApplication.getLastUsedShortCode();
            String lastUsedServiceId = DriefCaseApplication.getLastUsedServiceId();
            // The banner always uses the last-used short code and service id stored in the
            // application, not the ones in this response.
            view.showPartnerBanner(lastUsedShortCode, lastUsedServiceId);

        } catch (Exception e) {
            e.printStackTrace();
            // isFetchNeeded is false on the network path, so a bad server answer does not start
            // another fetch.
            if (isFetchNeeded) {
                fetchServices(selectedServiceShortCode);
            }
        }
    }

    /**
     * Shows a toast when the error field holds any value other than null. Otherwise it builds the
     * list from abhaList and sends it to one of three view methods. With no "error" key at all,
     * nothing is shown.
     */
    private void parseAbhaList(String response, boolean fetchNeeded, boolean isAllUsers, boolean isLinkAbha) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error")) {
                // org.json returns the text "null" for a JSON null value, so a null error field
                // takes the else branch.
                if (!jsonObject.optString("error").equalsIgnoreCase("null")) {
                    ToastHelper.getInstance().showMessage((Activity) context, jsonObject.optString("error"));
                } else {
                    if (jsonObject.has("abhaList")) {
                        // An abhaList that is JSON null reads as "null" here and shows nothing.
                        if (!jsonObject.optString("abhaList").equalsIgnoreCase("null")) {
                            JSONArray array = jsonObject.getJSONArray("abhaList");
                            ArrayList<AbhaAddressDetails> abhaList = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                // Entries with a missing or empty abhaAddress are skipped;
                                // optString gives "" for a missing key.
                                if (!item.optString("abhaAddress").isEmpty()) {
                                    AbhaAddressDetails abhaAddress = new AbhaAddressDetails();
                                    abhaAddress.setUserId(item.optString("userId"));
                                    abhaAddress.setAbhaAddress(item.optString("abhaAddress"));
                                    abhaAddress.setHealthIDNumber(item.optString("healthIDNumber"));
                                    abhaList.add(abhaAddress);
                                }
                            }

                            // When isAllUsers is false, isLinkAbha is ignored. A tap on home's member
                            // name opens the family picker; the pending/registered flags pick an address.
                            if (!isAllUsers) {
                                view.showFamilyMemberPicker(abhaList);
                            } else if (isLinkAbha) {
                                view.handleAppointmentAddress(abhaList);
                            } else {
                                view.onAbhaAddressesLoaded(abhaList);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Parse failures start a fetch only for cached input; a failed network answer shows
            // nothing.
            if (fetchNeeded) {
                fetchHealthIdList(isAllUsers, isLinkAbha);
            }
        }
    }


    /**
     * An error flag clears the chart and shows the server message. A null Result or a non-week
     * report clears the chart. Otherwise the days with a non-"00" average are shown.
     */
    private void parseHeartRateWeek(String response, boolean isFetchNeeded) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("IsError")) {
                view.showWeeklyHeartRates(new ArrayList<>(), dayHeartBeatComparator);
                ToastHelper.getInstance().showMessage((Activity) context, jsonObject.optString("Message"));
            } else if (!jsonObject.toString().contains("\"Result\":null")) {
                JSONObject datObject = new JSONObject(jsonObject.optString("Result"));
                if (datObject.getString("ReportFor").equalsIgnoreCase("Week")) {
                    JSONArray array = datObject.getJSONArray("heartbeatvalues");
                    ArrayList<DayHeartBeatData> heartBeatWeekData = new ArrayList<DayHeartBeatData>();
                    for (int i = 0; i < array.length(); i++) {
                        String day = array.getJSONObject(i).getString("ForValue");
                        String averageValue = array.getJSONObject(i).getString("AverageValue");
                        String minValue = array.getJSONObject(i).getString("MinValue");
                        String maxValue = array.getJSONObject(i).getString("MaxValue");
                        // Together with the check below, a day is kept only when its average is
                        // not "00". Average "00" with min "60" and max "90" passes this test and
                        // is dropped by continue, while average "72" with min and max "00" is
                        // kept.
                        if (!averageValue.equalsIgnoreCase("00") || !minValue.equalsIgnoreCase("00") || !maxValue.equalsIgnoreCase("00")) {
                            if (averageValue.equalsIgnoreCase("00")) {
                                continue;
                            }

                            DayHeartBeatData dayHeartBeatData = new DayHeartBeatData();
                            dayHeartBeatData.setForValue(day);
                            dayHeartBeatData.setAverageValue(averageValue);
                            dayHeartBeatData.setMinValue(minValue);
                            dayHeartBeatData.setMaxValue(maxValue);
                            heartBeatWeekData.add(dayHeartBeatData);
                        }
                    }

                    view.showWeeklyHeartRates(heartBeatWeekData, dayHeartBeatComparator);
                } else {
                    view.showWeeklyHeartRates(new ArrayList<>(), dayHeartBeatComparator);
                }
            } else {
                view.showWeeklyHeartRates(new ArrayList<>(), dayHeartBeatComparator);
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());

            // A cached copy that fails to parse is replaced by a fetch; a network answer that
            // fails leaves an empty chart.
            if (isFetchNeeded) {
                fetchHeartRateReport();
            } else {
                view.showWeeklyHeartRates(new ArrayList<>(), dayHeartBeatComparator);
            }

        }

    }

    /**
     * Starts from an empty date and 0 bpm. The finally block sends whatever was parsed to the view
     * in every case, including after an exception, so a failed parse still shows the defaults.
     */
    private void parseLastReading(String response, boolean isFetchNeeded) {
        String date = "";
        int heartBeatValue = 0;
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Both keys must exist; the IsError value itself is not read.
            if (jsonObject.has("IsError") && jsonObject.has("Result")) {

                JSONObject objectData = new JSONObject(jsonObject.optString("Result"));
                if (objectData.has("readingdtm")) {
                    // Keeps the part before the first 'T', the date of an ISO-style timestamp; a
                    // value with no 'T' is kept whole.
                    date = objectData.getString("readingdtm").split("T")[0];
                }
                if (objectData.has("heartbeatvalue")) {
                    heartBeatValue = objectData.getInt("heartbeatvalue");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (isFetchNeeded) {
                fetchLastHeartRateReading();
            }
        } finally {
            view.showBpmReading(date, heartBeatValue);
        }

    }

    /**
     * The token error code and message are not read; the call is sent with whatever token arrived.
     * A new UUID is passed as the call's log id.
     */
    private void handleServicesResponse(GetAllServicesRequest model, String selectedServiceShortCode, boolean isRefresh, String memberId, String memberName, int minutesRemainder, String token, int errorCode, String errorMessage) {
        Call<String> result = ApiClient.create("").withAuthKey("").getServicesStatus(token, UUID.randomUUID().toString(), model);

        result.enqueue(new ServicesStatusCallback(this, selectedServiceShortCode, isRefresh, memberId, memberName, minutesRemainder));
    }

    private void handleHealthIdListResponse(MainUserIdRequest model, String startTime, boolean isAllUsers, boolean isLinkAbha, String token, int errorCode, String errorMessage) {

        String logFileName = UUID.randomUUID().toString();
        // The request JSON is also handed to the API factory through withPayload before the call
        // is built.
        Call<String> result = AbhaAddressApiFactory.create("").withPayload(new Gson().toJson(model)).getUserHealthIdList(token, logFileName, model);

        result.enqueue(new FamilyAbhaListCallback(this, model, startTime, logFileName, isAllUsers, isLinkAbha));
    }

    /**
     * Uses the same per-mobile-number, per-day log file name as fetchMemberList. The call itself
     * gets a separate random UUID.
     */
    private void requestReels(boolean isRefresh, String selectedServiceShortCode, String memberName, String memberId, String token, int errorCode, String errorMessage) {
        GetReelsRequest model = new GetReelsRequest();
        AppUtils.logMessage("DashboardImpl", "Get reels request: " + new Gson().toJson(model));
        String logFileName = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        String startTime = DateUtils.formatNow("HH:mm:ss");
        Call<String> result = ApiClient.create("").withAuthKey("").getReels(token, UUID.randomUUID().toString(), model);

        result.enqueue(new ReelsCallback(this, model, startTime, logFileName, isRefresh, selectedServiceShortCode, memberName, memberId));
    }

    /**
     * Stores the default services list, parsed as a JSON object, then copies the light mode flag,
     * note texts and durations into the application. A list that is not valid JSON is skipped, and
     * the other values are still set.
     */
    private void applyActivatedRemoteConfig(Task task) {
        try {
            JSONObject jsonObject = new JSONObject(remoteConfig.getString("default_services_list_android"));
            DriefCaseApplication.setDefaultServicesList(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DriefCaseApplication.setLightModeDashboardEnabled(remoteConfig.getBoolean("is_light_mode_dashboard_enabled_android"));
        DriefCaseApplication.setModeSwitchNoteDisplayDuration((int) remoteConfig.getLong("dashboard_services_mode_switch_note_display_duration"));
        DriefCaseApplication.setLightModeEnglishNote(remoteConfig.getString("switch_dashboard_to_light_mode_eng_note"));
        DriefCaseApplication.setNormalModeEnglishNote(remoteConfig.getString("switch_dashboard_to_normal_mode_eng_note"));
        DriefCaseApplication.setLightModeHindiNote(remoteConfig.getString("switch_dashboard_to_light_mode_hindi_note"));
        DriefCaseApplication.setNormalModeHindiNote(remoteConfig.getString("switch_dashboard_to_normal_mode_hindi_note"));
        DriefCaseApplication.setLightModeSwitchDuration((int) remoteConfig.getLong("dashboard_services_light_mode_switch_duration"));
    }

    /**
     * The random logFileName from fetchServices is used for the local log only; the API call gets
     * its own new UUID.
     */
    private void handleServiceListResponse(GetAllServicesRequest model, String startTime, String logFileName, String selectedShortCode, String token, int errorCode, String errorMessage) {
        Call<String> result = ApiClient.create("").withAuthKey("").getAllServices(token, UUID.randomUUID().toString(), model);

        result.enqueue(new GetAllServicesCallback(this, model, startTime, logFileName, selectedShortCode));
    }

    private void handleHeartRateReport(HeartBeatReportRequest model, String token, int errorCode, String errorMessage) {
        Call<String> result = ApiClient.create("").withAuthKey("").getHeartBeatReport(token, UUID.randomUUID().toString(), model);

        result.enqueue(new HeartRateReportCallback(this));
    }

    private void handleAbhaAddressList(GetUserAbhaAddressListRequest model, String startTime, String token, int errorCode, String errorMessage) {
        // The dialog for this request is shown here, after the token arrives, and
        // AbhaAddressListCallback hides it.
        ProgressDialogManager.getInstance().show();

        String logFileName = UUID.randomUUID().toString();

        Call<String> result = AbhaAddressApiFactory.create("").withPayload(new Gson().toJson(model)).getUserAbhaAddressList(token, logFileName, model);
        try {
            result.enqueue(new AbhaAddressListCallback(this, model, startTime, logFileName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the encrypted call first. It switches to the plain getMemberDetails call only when
     * RSA failed and Base64 was unavailable below API 26. The Base64 fallback replaces '=' with
     * "EQUAL" as in sendLoginOtp.
     */
    private void fetchMemberDetails(GetMemberDetailsRequestModel model, String memberId, String token, int errorCode, String errorMessage) {
        boolean encryptionSuccessful = true;
        Call<String> result;

        String encryptEncUserPin = RsaUtility.encryptRsa(new Gson().toJson(model), DriefCaseApplication.getCertificateKey());
        String experimentId = "";
        if (encryptEncUserPin == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                encryptEncUserPin = Base64.getEncoder().encodeToString((new Gson().toJson(model)).getBytes());
                encryptEncUserPin = encryptEncUserPin.replaceAll("=", "EQUAL");

                experimentId = "basedfc";
            } else {
                encryptionSuccessful = false;
            }
        }
        AppUtils.logMessage("DashboardImpl", "Get Member Details Encrypted:" + encryptEncUserPin);
        String logFileName = UUID.randomUUID().toString();

        // On the Base64 path the fixed experiment id travels with the encoded body through the
        // same encrypted endpoint.
        result = ApiClient.create("").withAuthKey("").getMemberDetailsEncrypted(token, logFileName, experimentId, encryptEncUserPin);
        if (!encryptionSuccessful) {
            result = ApiClient.create("").withAuthKey("").getMemberDetails(token, logFileName, model);
        }
        result.enqueue(new MemberDetailsCallback(this, memberId));
    }

    private void fetchNonMonetoryServices(GetAllServicesRequest model, String selectedServiceShortCode, String token, int errorCode, String errorMessage) {
        Call<String> result = ApiClient.create("").withAuthKey("").getNonMonetaryServices(token, UUID.randomUUID().toString(), model);

        // NonMonetoryServicesRetrofitCallback parses the answer only when a short code was given.
        result.enqueue(new NonMonetoryServicesRetrofitCallback(this, selectedServiceShortCode));
    }

    private void handleLastReading(HeartBeatLastReadingRequest model, String token, int errorCode, String errorMessage) {
        Call<String> result = ApiClient.create("").withAuthKey("").getHeartBeatLastReading(token, UUID.randomUUID().toString(), model);

        result.enqueue(new LastHeartRateCallback(this));
    }

    private void requestLoginOtp(LoginUserRequestModel model, String experimentId, String encryptUsingCerPin, boolean rsaEncryption, String selectedService, String selectedServiceShortcode, String token, int errorCode, String errorMessage) {
        // Log file name built the same way as in fetchMemberList and requestReels, but from the
        // request's mobile number.
        String logFileName = model.getMobileNumber() + "_" + DateUtils.formatNow("ddMM");

        Call<String> result = CmApiFactory.create("https://cm.service.example/").withAuthKey("").loginUserEncrypted(token, logFileName, experimentId, "5.77", "Android", encryptUsingCerPin);
        // The encrypted call is built first and replaced by the plain loginUser call only when
        // neither RSA nor Base64 produced a body.
        if (!rsaEncryption) {
            result = CmApiFactory.create("https://cm.service.example/").withAuthKey("").loginUser(token, logFileName, model);
        }

        result.enqueue(new LoginCallback(this, rsaEncryption, selectedService, selectedServiceShortcode));
    }

    /**
     * Clears session, preferences, storage, identity fields and counters, deletes text files
     * through AppUtils, then opens Login. The Intent is created inside the try, and startActivity
     * runs after it.
     */
    private void logout() {
        Intent intent = null;
        try {
            DriefCaseApplication.setShareHipId("");
            DriefCaseApplication.setShareCounterId("");
            DriefCaseApplication.clearPrefsExceptAds();
            DriefCaseApplication.getAppStorage().clearData();
            DriefCaseApplication.getAppStorage().clearCache();
            DriefCaseApplication.setUserId("");
            try {
                // Its own try keeps a failure on the secure preferences from skipping the rest of
                // the reset.
                DriefCaseApplication.getSecurePrefs().edit().putBoolean(AppConstants.loginSessionKey, false).apply();
            } catch (Exception ex) {
                AppUtils.logMessage("Exception", "Exception: " + ex.getMessage());
            }
            DriefCaseApplication.isLaunchComplete = false;
            DriefCaseApplication.setMobileNumber(null);
            DriefCaseApplication.setMainUserPin("");
            DriefCaseApplication.setFamilyMemberLogin(false);
            DriefCaseApplication.setParentId(null);
            DriefCaseApplication.setFamilyMemberId(null);
            DriefCaseApplication.setDoNotShowDocPopup(false);
            DriefCaseApplication.setLoginEmail(null);
            intent = new Intent(context, Login.class);
            // CLEAR_TASK with NEW_TASK starts Login as the root of a fresh task, so Back cannot
            // return to the dashboard.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            DriefCaseApplication.setLockerSetupRequest(null);
            DriefCaseApplication.setPendingRequestMap(new Hashtable<>());
            DriefCaseApplication.setApiEndpoint("");
            DriefCaseApplication.setUserId("00000000-0000-0000-0000-000000000000");
            DriefCaseApplication.setMemberFullName("");
            DriefCaseApplication.setRetryCount(0);
            DriefCaseApplication.setDayStepCount("0");
            DriefCaseApplication.setWalletBalance("0");
            DriefCaseApplication.setPendingCount("0");
            DriefCaseApplication.setLastUsedServiceId("");
            DriefCaseApplication.setLastUsedShortCode("");

            AppUtils.deleteTextFiles(context);
        } catch (StackOverflowError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        context.startActivity(intent);
    }

    private void logoutAsync() {
        // Each call creates a new single-thread executor, so logout, including startActivity, runs
        // off the calling thread.
        Executors.newSingleThreadExecutor().execute(() -> {
            logout();
        });
    }

    /**
     * Assigned only in fetchServices while no default services list is stored; read by the update
     * listener and by applyActivatedRemoteConfig.
     */
    private com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;
    /**
     * Kept so the next fetchServices call can remove the listener this one added.
     */
    private com.google.firebase.remoteconfig.ConfigUpdateListenerRegistration configUpdateRegistration;

    /**
     * Splits reels into non-monetory (ismonetory 0) and monetory lists. The displayed list holds
     * only non-monetory reels; monetory ones are stored separately through setMonetoryReels.
     */
    private void parseReels(String response, boolean isRefresh, String selectedServiceShortCode, String selectedCategoryId, String memberId, boolean fetchOnFailure) {
        try {
            ArrayList<AllReelsData> arrAllVideos;
            ArrayList<AllReelsData> monetoryVideos = new ArrayList<>();
            ArrayList<AllReelsData> mainVideos = new ArrayList<>();
            ArrayList<AllReelsData> watchedVideos = new ArrayList<>();
            ArrayList<AllReelsData> unwatchedVideos = new ArrayList<>();

            JSONArray jsonObject = new JSONArray(response);
            // An empty array returns before anything is stored, shown or launched.
            if (jsonObject.length() <= 0) {
                return;
            }
            arrAllVideos = new ArrayList<>();
            for (int i = 0; i < jsonObject.length(); i++) {
                AllReelsData reel = new AllReelsData();
                JSONObject obj = jsonObject.getJSONObject(i);
                // Entries without ismonetory are skipped entirely.
                if (obj.has("ismonetory")) {
                    int isMonitory = obj.getInt("ismonetory");

                    if (isMonitory == 0) {

                        // A non-monetory reel must have iswatched; getInt throws when it is
                        // missing, which aborts the whole parse. Values other than 0 and 1 leave
                        // the reel out of every list.
                        if (obj.getInt("iswatched") == 0) {
                            reel.setIswatched(obj.getInt("iswatched"));

                            if (obj.has("reels_id")) {
                                reel.setReels_id(obj.getString("reels_id"));
                            }

                            if (obj.has("video_url_360")) {
                                reel.setVideo_url_360(obj.getString("video_url_360"));
                            }

                            if (obj.has("video_url_240")) {
                                reel.setVideo_url_240(obj.getString("video_url_240"));
                            }

                            if (obj.has("sort_order")) {
                                reel.setSort_order(obj.getInt("sort_order"));
                            }

                            if (obj.has("ctatitle")) {
                                reel.setCtatitle(obj.getString("ctatitle"));
                            }

                            if (obj.has("ctasubtitle")) {
                                reel.setCtasubtitle(obj.getString("ctasubtitle"));
                            }

                            if (obj.has("ctabuttontitle")) {
                                reel.setCtabuttontitle(obj.getString("ctabuttontitle"));
                            }

                            if (obj.has("servicedetailsid")) {
                                reel.setServicedetailsid(obj.getString("servicedetailsid"));
                            }

                            if (obj.has("shortcode")) {
                                reel.setShortcode(obj.getString("shortcode"));
                            }

                            if (obj.has("reelsthumbnail")) {
                                reel.setReelsthumbnail(obj.getString("reelsthumbnail"));
                            }

                            // Unwatched reels are collected apart from watched ones so they can be
                            // listed first.
                            unwatchedVideos.add(reel);
                            mainVideos.add(reel);
                        }
                        if (obj.getInt("iswatched") == 1) {
                            reel.setIswatched(obj.getInt("iswatched"));

                            if (obj.has("reels_id")) {
                                reel.setReels_id(obj.getString("reels_id"));
                            }

                            if (obj.has("video_url_360")) {
                                reel.setVideo_url_360(obj.getString("video_url_360"));
                            }

                            if (obj.has("video_url_240")) {
                                reel.setVideo_url_240(obj.getString("video_url_240"));
                            }

                            if (obj.has("sort_order")) {
                                reel.setSort_order(obj.getInt("sort_order"));
                            }

                            if (obj.has("ctatitle")) {
                                reel.setCtatitle(obj.getString("ctatitle"));
                            }

                            if (obj.has("ctasubtitle")) {
                                reel.setCtasubtitle(obj.getString("ctasubtitle"));
                            }

                            if (obj.has("ctabuttontitle")) {
                                reel.setCtabuttontitle(obj.getString("ctabuttontitle"));
                            }

                            if (obj.has("servicedetailsid")) {
                                reel.setServicedetailsid(obj.getString("servicedetailsid"));
                            }

                            if (obj.has("shortcode")) {
                                reel.setShortcode(obj.getString("shortcode"));
                            }

                            if (obj.has("reelsthumbnail")) {
                                reel.setReelsthumbnail(obj.getString("reelsthumbnail"));
                            }
                            watchedVideos.add(reel);
                            mainVideos.add(reel);
                        }

                    } else {

                        if (obj.has("reels_id")) {
                            reel.setReels_id(obj.getString("reels_id"));
                        }

                        if (obj.has("video_url_360")) {
                            reel.setVideo_url_360(obj.getString("video_url_360"));
                        }

                        if (obj.has("video_url_240")) {
                            reel.setVideo_url_240(obj.getString("video_url_240"));
                        }

                        if (obj.has("sort_order")) {
                            reel.setSort_order(obj.getInt("sort_order"));
                        }

                        if (obj.has("ctatitle")) {
                            reel.setCtatitle(obj.getString("ctatitle"));
                        }

                        if (obj.has("ctasubtitle")) {
                            reel.setCtasubtitle(obj.getString("ctasubtitle"));
                        }

                        if (obj.has("ctabuttontitle")) {
                            reel.setCtabuttontitle(obj.getString("ctabuttontitle"));
                        }

                        if (obj.has("servicedetailsid")) {
                            reel.setServicedetailsid(obj.getString("servicedetailsid"));
                        }

                        if (obj.has("shortcode")) {
                            reel.setShortcode(obj.getString("shortcode"));
                        }
                        if (obj.has("reelsthumbnail")) {
                            reel.setReelsthumbnail(obj.getString("reelsthumbnail"));
                        }

                        // For monetory reels iswatched is optional, unlike the non-monetory
                        // branch.
                        if (obj.has("iswatched")) {
                            reel.setIswatched(obj.getInt("iswatched"));
                        }
                        monetoryVideos.add(reel);

                        mainVideos.add(reel);
                    }
                }
            }

            // The stored monetory list is replaced only when this answer has some, so an answer
            // with none keeps the earlier stored list.
            if (!monetoryVideos.isEmpty()) {
                Collections.sort(monetoryVideos, reelSortComparator);
                DriefCaseApplication.setMonetoryReels(monetoryVideos);
            }

            Collections.sort(unwatchedVideos, reelSortComparator);
            Collections.sort(watchedVideos, reelSortComparator);

            // Unwatched reels come first, then watched, each sorted by sort_order. Unwatched
            // orders 3 and 1 with a watched order 2 give the list 1, 3, 2.
            arrAllVideos.addAll(unwatchedVideos);
            arrAllVideos.addAll(watchedVideos);

            if (!arrAllVideos.isEmpty()) {
                // A refresh skips the view and launches playback below, but the reels are still
                // stored.
                if (!isRefresh) {
                    view.onItemsLoaded(arrAllVideos);
                }

                DriefCaseApplication.setStepSummaries(arrAllVideos);
            }


            if (!mainVideos.isEmpty()) {
                Collections.sort(mainVideos, reelSortComparator);
            }
            if (isRefresh) {
                Intent launchIntent;
                // The literal "monitory" in memberId, in any case, opens ReelsVideoPlayback; any
                // other value opens NonMonitoryReelsVideoPlayback.
                if (memberId.equalsIgnoreCase("monitory")) {
                    launchIntent = new Intent(context, ReelsVideoPlayback.class);
                } else {
                    launchIntent = new Intent(context, NonMonitoryReelsVideoPlayback.class);
                }

                // The deep-link flag is set when either a short code or a reel id was given.
                if (!selectedServiceShortCode.isEmpty() || !selectedCategoryId.isEmpty()) {
                    launchIntent.putExtra("isDirectReelDeeplink", true);
                }
                launchIntent.putExtra("shortCode", selectedServiceShortCode);
                // The reel id extra is selectedCategoryId, which loadAllReels and ReelsCallback
                // fill with the member name argument.
                launchIntent.putExtra("reelId", selectedCategoryId);
                context.startActivity(launchIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (fetchOnFailure) {
                // Reached only for cached input; the parameters go back out in fetchReelsAsync's
                // order.
                fetchReelsAsync(isRefresh, memberId, selectedServiceShortCode, selectedCategoryId);
            }
        }
    }

    /**
     * Opens the ABHA link/create screen for the given member, as the "createAbha" deep link does.
     */
    @Override
    public void openCreateAbhaAddress(String memberId) {
        LinkAbhaFragment fragment = new LinkAbhaFragment();
        Bundle bundle = new Bundle();
        // The flag and member id are the fragment's only arguments; the fragment replaces the
        // current one through the static AppNavigationActivity instance.
        bundle.putBoolean("linkAbhaAddress", true);
        bundle.putString("memberId", memberId);
        fragment.setArguments(bundle);
        AppNavigationActivity.getInstance().replaceFragment(fragment);
    }

    /**
     * Hindi, in any letter case, selects the Hindi file; every other language uses the English
     * file, matching the order of the cache reads.
     */
    private String languageFile(String englishFile, String hindiFile) {
        return AppConstants.getAppLanguage().equalsIgnoreCase("Hindi") ? hindiFile : englishFile;
    }

    /**
     * The answer's text inside the ErrorModel envelope; a positive error code shows its message
     * and gives null.
     */
    private String unwrap(String body) {
        ErrorModel errorModel = new Gson().fromJson(body, ErrorModel.class);
        if (errorModel.getErrorCode() > 0) {
            ToastHelper.getInstance().showMessage((Activity) context, errorModel.getErrorMessage());
            return null;
        }
        return errorModel.getResponseData();
    }

    /**
     * With a null response, both code and body are logged as ""; the response time is always the
     * current time.
     */
    private void log(String status, String api, Object request, String startTime, Response<String> response, String logFileName) {
        String appLog = AppConstants.buildLogLine(status, DriefCaseApplication.mobileNumber, api, new Gson().toJson(request), startTime,
                response == null ? "" : String.valueOf(response.code()), response == null ? "" : response.body(), DateUtils.formatNow("HH:mm:ss"));
        AppUtils.logIfEnabled(appLog, logFileName);
    }

    /**
     * The services status answer: whatever it says, the cached lists are refreshed by their age.
     */
    private static class ServicesStatusCallback implements Callback<String> {
        private final DashboardImpl impl;
        private final String selectedServiceShortCode, memberId, memberName;
        private final boolean isRefresh;
        private final int minutesRemainder;

        ServicesStatusCallback(DashboardImpl impl, String selectedServiceShortCode, boolean isRefresh, String memberId, String memberName, int minutesRemainder) {
            this.impl = impl;
            this.selectedServiceShortCode = selectedServiceShortCode;
            this.isRefresh = isRefresh;
            this.memberId = memberId;
            this.memberName = memberName;
            this.minutesRemainder = minutesRemainder;
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            AppUtils.logMessage("DashboardImpl", "Get Services status Response: " + response.body());
            // The status body is only logged; both answer and failure lead to the same age checks.
            impl.applyCacheFallback(minutesRemainder, selectedServiceShortCode, isRefresh, memberId, memberName);
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            impl.applyCacheFallback(minutesRemainder, selectedServiceShortCode, isRefresh, memberId, memberName);
        }
    }

    /**
     * The service list: cached with its timestamp in the app language's file, then shown.
     */
    private static class GetAllServicesCallback implements Callback<String> {
        private final DashboardImpl impl;
        private final GetAllServicesRequest model;
        private final String startTime, logFileName, selectedShortCode;

        GetAllServicesCallback(DashboardImpl impl, GetAllServicesRequest model, String startTime, String logFileName, String selectedShortCode) {
            this.impl = impl;
            this.model = model;
            this.startTime = startTime;
            this.logFileName = logFileName;
            this.selectedShortCode = selectedShortCode;
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            ProgressDialogManager.getInstance().hide();
            impl.log("Success", "services/getall", model, startTime, response, logFileName);
            if (response.isSuccessful() && response.body() != null) {
                // The whole envelope is cached before parsing, so a body that later fails to parse
                // is still stored, and loadServices will then refetch from its catch.
                impl.writeCacheFile(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss") + response.body(),
                        impl.languageFile(AppConstants.liveEnglishServicesFile, AppConstants.liveHindiServicesFile));
                // isFetchNeeded is false here, so a malformed answer is not fetched again.
                impl.parseServicesResponse(response.body(), false, selectedShortCode, false);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            ProgressDialogManager.getInstance().hide();
            impl.log("Timeout", "services/getall", model, startTime, null, logFileName);
        }
    }

    /**
     * Caches the all-member ABHA list with a timestamp and parses it with the original isAllUsers
     * and isLinkAbha flags. An unsuccessful answer only hides the dialog and logs.
     */
    private static class FamilyAbhaListCallback implements Callback<String> {
        private final DashboardImpl impl;
        private final MainUserIdRequest model;
        private final String startTime, logFileName;
        private final boolean isAllUsers, isLinkAbha;

        FamilyAbhaListCallback(DashboardImpl impl, MainUserIdRequest model, String startTime, String logFileName, boolean isAllUsers, boolean isLinkAbha) {
            this.impl = impl;
            this.model = model;
            this.startTime = startTime;
            this.logFileName = logFileName;
            this.isAllUsers = isAllUsers;
            this.isLinkAbha = isLinkAbha;
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            ProgressDialogManager.getInstance().hide();
            impl.log("Success", "abha/family_list", model, startTime, response, logFileName);
            if (response.isSuccessful() && response.body() != null) {
                // The whole body is cached, since parseAbhaList reads the same raw JSON from
                // cache.
                impl.writeCacheFile(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss") + response.body(), AppConstants.liveAllMemberAbhaListFile);
                impl.parseAbhaList(response.body(), false, isAllUsers, isLinkAbha);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            ProgressDialogManager.getInstance().hide();
            impl.log("Timeout", "abha/family_list", model, startTime, null, logFileName);
        }
    }

    /**
     * Caches one member's ABHA addresses under the current tracking id and passes the raw body to
     * the view.
     */
    private static class AbhaAddressListCallback implements Callback<String> {
        private final DashboardImpl impl;
        private final GetUserAbhaAddressListRequest model;
        private final String startTime, logFileName;

        AbhaAddressListCallback(DashboardImpl impl, GetUserAbhaAddressListRequest model, String startTime, String logFileName) {
            this.impl = impl;
            this.model = model;
            this.startTime = startTime;
            this.logFileName = logFileName;
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            ProgressDialogManager.getInstance().hide();
            impl.log("Success", "abha/address_list", model, startTime, response, logFileName);
            if (response.isSuccessful() && response.body() != null) {
                impl.writeCacheFile(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss") + response.body(),
                        AppConstants.memberAbhaPrefix + DriefCaseApplication.getTrackingId() + ".txt");
                // The view gets the same unparsed text that loadMemberAbhaAddresses passes from
                // cache.
                impl.view.onAbhaAddressListLoaded(response.body(), true);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            ProgressDialogManager.getInstance().hide();
            impl.log("Timeout", "abha/address_list", model, startTime, null, logFileName);
        }
    }

    /**
     * No dialog is involved. On success the envelope is unwrapped, and only its response data is
     * cached and parsed.
     */
    private static class ReelsCallback implements Callback<String> {
        private final DashboardImpl impl;
        private final GetReelsRequest model;
        private final String startTime, logFileName, selectedServiceShortCode, memberName, memberId;
        private final boolean isRefresh;

        ReelsCallback(DashboardImpl impl, GetReelsRequest model, String startTime, String logFileName, boolean isRefresh, String selectedServiceShortCode, String memberName, String memberId) {
            this.impl = impl;
            this.model = model;
            this.startTime = startTime;
            this.logFileName = logFileName;
            this.isRefresh = isRefresh;
            this.selectedServiceShortCode = selectedServiceShortCode;
            this.memberName = memberName;
            this.memberId = memberId;
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            impl.log("Success", "reels/getall", model, startTime, response, logFileName);
            if (response.isSuccessful() && response.body() != null) {
                String reels = impl.unwrap(response.body());
                if (reels != null) {
                    // The cache holds the unwrapped reel array, which loadAllReels parses without
                    // unwrapping.
                    impl.writeCacheFile(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss") + reels,
                            impl.languageFile(AppConstants.liveEnglishReelsFile, AppConstants.liveHindiReelsFile));
                    impl.parseReels(reels, isRefresh, selectedServiceShortCode, memberName, memberId, false);
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            impl.log("Timeout", "reels/getall", model, startTime, null, logFileName);
        }
    }

    /**
     * Every path hides the dialog. A failure or an unsuccessful answer shows an empty weekly
     * chart.
     */
    private static class HeartRateReportCallback implements Callback<String> {
        private final DashboardImpl impl;

        HeartRateReportCallback(DashboardImpl impl) {
            this.impl = impl;
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            ProgressDialogManager.getInstance().hide();
            if (response.isSuccessful() && response.body() != null) {
                // Cached under getTrackingId() at answer time, the same name loadHeartRateWeek
                // reads.
                impl.writeCacheFile(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss") + response.body(),
                        AppConstants.heartRateWeekPrefix + DriefCaseApplication.getTrackingId() + ".txt");
                impl.parseHeartRateWeek(response.body(), false);
            } else {
                impl.view.showWeeklyHeartRates(new ArrayList<>(), dayHeartBeatComparator);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            ProgressDialogManager.getInstance().hide();
            impl.view.showWeeklyHeartRates(new ArrayList<>(), dayHeartBeatComparator);
        }
    }

    /**
     * On success the reading is cached and shown. A failure is only logged and the view is not
     * called.
     */
    private static class LastHeartRateCallback implements Callback<String> {
        private final DashboardImpl impl;

        LastHeartRateCallback(DashboardImpl impl) {
            this.impl = impl;
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful() && response.body() != null) {
                impl.writeCacheFile(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss") + response.body(),
                        AppConstants.lastHeartRatePrefix + DriefCaseApplication.getTrackingId() + ".txt");
                impl.parseLastReading(response.body(), false);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            AppUtils.logMessage("DashboardImpl", "Last heart rate failed: " + t.getMessage());
        }
    }

    /**
     * The non-monetory services; a returning user's short code shows its popup.
     */
    private static class NonMonetoryServicesRetrofitCallback implements Callback<String> {
        private final DashboardImpl impl;
        private final String selectedServiceShortCode;

        NonMonetoryServicesRetrofitCallback(DashboardImpl impl, String selectedServiceShortCode) {
            this.impl = impl;
            this.selectedServiceShortCode = selectedServiceShortCode;
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // An unsuccessful answer or an empty body is ignored.
            if (!response.isSuccessful() || response.body() == null) {
                return;
            }
            try {
                String services = impl.unwrap(response.body());
                if (services != null && !selectedServiceShortCode.isEmpty()) {
                    // The unwrapped data is read as a JSON array of service models through a Gson
                    // TypeToken, since the list type is generic.
                    ArrayList<GetAllNonMonetoryServicesModel> list = new Gson().fromJson(services,
                            new TypeToken<ArrayList<GetAllNonMonetoryServicesModel>>() { }.getType());
                    impl.view.showReturningUserPopup(list, selectedServiceShortCode);
                }
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Error: " + e.getMessage());
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            AppUtils.logMessage("DashboardImpl", "Non-monetory services failed: " + t.getMessage());
        }
    }

    /**
     * The member's details: the member list is reloaded so the dashboard shows them.
     */
    private static class MemberDetailsCallback implements Callback<String> {
        /**
         * Holds the member id only to label the logged response.
         */
        private final DashboardImpl impl;
        private final String memberId;

        MemberDetailsCallback(DashboardImpl impl, String memberId) {
            this.impl = impl;
            this.memberId = memberId;
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            ProgressDialogManager.getInstance().hide();
            AppUtils.logMessage("DashboardImpl", "Get Member Details Res (" + memberId + "): " + response.body());
            // A successful, non-error envelope reloads the member list from the network, bypassing
            // its cache.
            if (response.isSuccessful() && response.body() != null && impl.unwrap(response.body()) != null) {
                impl.fetchMemberList();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            ProgressDialogManager.getInstance().hide();
        }
    }

    /**
     * The login OTP request made when the session has no user id: the OTP is entered on Login.
     */
    private static class LoginCallback implements Callback<String> {
        /**
         * Carries the OTP request's options so the answer can be decrypted the same way the
         * request was encoded.
         */
        private final DashboardImpl impl;
        private final boolean rsaEncryption;
        private final String selectedService, selectedServiceShortcode;

        LoginCallback(DashboardImpl impl, boolean rsaEncryption, String selectedService, String selectedServiceShortcode) {
            this.impl = impl;
            this.rsaEncryption = rsaEncryption;
            this.selectedService = selectedService;
            this.selectedServiceShortcode = selectedServiceShortcode;
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            ProgressDialogManager.getInstance().hide();
            AppUtils.logMessage("DashboardImpl", "Login OTP for " + selectedService + " " + selectedServiceShortcode
                    + " (rsa " + rsaEncryption + "): " + response.body());
            // An encrypted request is answered encrypted, as on Login.
            String body = rsaEncryption && response.body() != null ? RsaUtility.decryptPayload(response.body(), impl.context) : response.body();
            if (response.isSuccessful() && body != null && impl.unwrap(body) != null) {
                // Login is opened only for a successful, non-error answer; an error envelope shows
                // its message through unwrap instead.
                impl.view.navigateToLogin();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            ProgressDialogManager.getInstance().hide();
            // Any failure, timeouts included, shows the generic network-error toast.
            ToastHelper.getInstance().showMessage((Activity) impl.context, impl.context.getString(R.string.alert_network_error));
        }
    }
}

/*
 * Routes an incoming deep-link intent, but only after Firebase Remote Config has been fetched and
 * activated. onCreate starts fetchRemoteConfig, and its completion callback runs the static
 * applyRemoteConfig, which copies config values into DriefCaseApplication and may open the
 * force-update screen. If that screen opens, the activity finishes. Otherwise the private overload
 * matches the link's URL by substrings and starts the matching screen, finishing this activity on
 * almost every path. Links carrying a plain hip parameter go through CancelAlarmsTask, which
 * cancels scheduled alarms and deletes stored notifications on the database and alarmManager
 * fields set just before it runs, then calls logoutUser.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.broadcastreceiver.AlarmReceiver;
import apps.driefcase.com.model.NotificationModel;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.LocalDocumentStore;
import unnamed.LoaderManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/**
 * Each routing path ends with finish() or finishAffinity(), so this activity doesn't stay beneath
 * the screen it opens.
 */
public class DeepLinkActivity extends AppBaseAppCompatActivity {

    /**
     * Assigned only in the hip-link branch, just before CancelAlarmsTask starts; the task reads it
     * on both its background and main-thread steps.
     */
    private LocalDocumentStore database;
    /**
     * Assigned together with database and used by CancelAlarmsTask to cancel each stored alarm.
     */
    private AlarmManager alarmManager;
    private final Object lock = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deep_link_activity);

        DriefCaseApplication.setHostContext(this);
        AppConstants.applyFontRecursively(findViewById(R.id.parent));

        Intent deeplinkIntent = getIntent();
        AppUtils.logMessage("DeepLinkActivity", "deeplinkIntent: " + deeplinkIntent);
        // The callback reads the same singleton instance that fetchRemoteConfig fetches into. It
        // runs whether the fetch succeeded or failed, so the values read are whatever is active,
        // in-app defaults included.
        fetchRemoteConfig(this, task -> applyRemoteConfig(com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance(), deeplinkIntent, task));
    }

    /** Fetches Remote Config over its defaults and hands the outcome to listener on the activity (Splash runs it too). */
    public static void fetchRemoteConfig(Activity activity, OnCompleteListener<Boolean> listener) {

        // getInstance returns a process-wide singleton, so values activated here are the ones
        // applyRemoteConfig reads later.
        final com.google.firebase.remoteconfig.FirebaseRemoteConfig mFirebaseRemoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();

        // Fetch at most every 12 hours
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(43200L)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // With defaults in place, every getter below returns the XML value when no fetch has been
        // activated yet.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // The activity-scoped listener is removed when the activity stops, so if it stops before
        // the fetch completes, no routing happens.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(activity, listener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent isn't stored or routed; routing runs only from onCreate, using the intent
        // the activity was created with.
        super.onNewIntent(intent);

    }

    // False while the value still holds a URL-encoded '{'
    private boolean isNotEncoded(String hip) {
        return !hip.contains("%7B");
    }

    /**
     * Keeps the Remote Config values the app reads later and opens the update screen when this version is listed;
     * answers whether it opened it (Splash runs it too).
     */
    public static boolean applyRemoteConfig(Activity activity, com.google.firebase.remoteconfig.FirebaseRemoteConfig mFirebaseRemoteConfig) {
        // Stays false unless a listed version matches, and also when an exception ends the block
        // early.
        boolean forceUpdateOpened = false;
        // One try covers every read, so the first failure, such as a JSONException at a JSONObject
        // or JSONArray constructor, skips every later setter, the force-update check included.
        try {
        	DriefCaseApplication.setReturningUserUiDetails(new JSONObject(mFirebaseRemoteConfig.getString("returning_user_ui_details_android")));
            DriefCaseApplication.setRsaPrivateKey(mFirebaseRemoteConfig.getString("rsa_pvt_key"));
            DriefCaseApplication.setReturningUserUiDetails(new JSONObject(mFirebaseRemoteConfig.getString("returning_user_ui_details_android")));
            DriefCaseApplication.setDefaultRelationshipId(mFirebaseRemoteConfig.getString("default_relationship_id_android"));
            // Casting a long to int keeps only its low 32 bits, so a config value outside the int
            // range arrives wrapped; the same holds for each (int) cast below.
            DriefCaseApplication.setGoogleWalletTokenExpiryDuration((int) mFirebaseRemoteConfig.getLong("gw_token_expiry_duration"));
            DriefCaseApplication.setGoogleWalletTokenNumberEnabled(mFirebaseRemoteConfig.getBoolean("is_gw_token_number_enabled_android_v2"));
            DriefCaseApplication.setAbhaBaseUrl(mFirebaseRemoteConfig.getString("health_id_website_link"));
            
            DriefCaseApplication.setPortalAppApiTimeoutSeconds((int) mFirebaseRemoteConfig.getLong("portalapp_api_timeout_duration_android"));
            DriefCaseApplication.setCmApiTimeoutSeconds((int) mFirebaseRemoteConfig.getLong("cm_api_timeout_duration_android"));
            DriefCaseApplication.setNdhmApiTimeoutSeconds((int) mFirebaseRemoteConfig.getLong("ndhm_api_timeout_duration_android"));
            DriefCaseApplication.setLambdaApiTimeoutSeconds((int) mFirebaseRemoteConfig.getLong("lambda_api_timeout_duration_android"));
            DriefCaseApplication.setEuaApiTimeoutSeconds((int) mFirebaseRemoteConfig.getLong("eua_api_timeout_duration_android"));
            DriefCaseApplication.setRefreshIntervalSeconds((int) mFirebaseRemoteConfig.getLong("token_api_timeout_duration_android"));
            DriefCaseApplication.setUserApiTimeoutSeconds((int) mFirebaseRemoteConfig.getLong("user_api_timeout_duration_android"));
            DriefCaseApplication.setHeartRateLastReadingCacheInterval((int) mFirebaseRemoteConfig.getLong("heart_rate_last_reading_cache_interval_android"));
            boolean changeLanguageEnabled = mFirebaseRemoteConfig.getBoolean("is_change_language_enabled_android");
            boolean uhiEnabled = mFirebaseRemoteConfig.getBoolean("is_uhi_enabled_android");
            int apiTimeoutInterval = (int) mFirebaseRemoteConfig.getLong("api_timeout_interval_android");
            mFirebaseRemoteConfig.getLong("fetch_blogs_quiz_interval_android");
            boolean offersPageJsEnabled = mFirebaseRemoteConfig.getBoolean("app_js_is_enabled_offerspage_android");
            boolean blogsPageJsEnabled = mFirebaseRemoteConfig.getBoolean("app_js_is_enabled_blogspage_android");
            mFirebaseRemoteConfig.getBoolean("more_about_dfc_is_enabled_android");
            DriefCaseApplication.setScanShareTokenHistoryEnabled(mFirebaseRemoteConfig.getBoolean("is_scan_share_token_history_enabled_v2_android"));

            mFirebaseRemoteConfig.getString("carepay_booking_android_prod_url");
            mFirebaseRemoteConfig.getString("pristyn_booking_android_prod_url");

            boolean shouldEnforceAddress = mFirebaseRemoteConfig.getBoolean("is_abha_creation_address_mandatory_android");
            boolean shouldEnforcePincode = mFirebaseRemoteConfig.getBoolean("is_abha_creation_pincode_mandatory_android");
            boolean enableHeartRateBetaNote = mFirebaseRemoteConfig.getBoolean("is_heart_rate_beta_note_enabled_android");

            String hrShareAppUrl = mFirebaseRemoteConfig.getString("share_app_url_android");
            DriefCaseApplication.setAbhaHealthId(hrShareAppUrl);
            DriefCaseApplication.setHeartRateBetaNoteEnabled(enableHeartRateBetaNote);

            String hrReadingBetaNoteText = mFirebaseRemoteConfig.getString("heart_rate_reading_beta_note_android");
            String hrResultBetaNoteText = mFirebaseRemoteConfig.getString("heart_rate_result_beta_note_android");
            String hrFeedbackFormUrl = mFirebaseRemoteConfig.getString("heart_rate_result_feedback_form_url");
            String docProcessingDaysInfo = mFirebaseRemoteConfig.getString("doc_processing_days_info_android");
            DriefCaseApplication.setAbhaCardCacheInterval((int) mFirebaseRemoteConfig.getLong("abha_card_cache_interval_android"));
            DriefCaseApplication.setMenuListCacheInterval((int) mFirebaseRemoteConfig.getLong("menu_list_cache_interval_v2_android"));

            DriefCaseApplication.setPostTokenServicesDisplayDuration((int) mFirebaseRemoteConfig.getLong("post_token_our_services_display_duration_android"));
            DriefCaseApplication.setTokenValidityMinutes((int) mFirebaseRemoteConfig.getLong("dashboard_vaccine_card_android_age_limit"));
            DriefCaseApplication.setPostTokenReelEnabled(mFirebaseRemoteConfig.getBoolean("post_token_reel_android_enabled"));
            DriefCaseApplication.setMemberAbhaListCacheInterval((int) mFirebaseRemoteConfig.getLong("get_member_abha_list_cache_interval_android"));
            DriefCaseApplication.setPostTokenCloseButtonDelaySeconds((int) mFirebaseRemoteConfig.getLong("dfc3_post_token_flow_close_button_visibility_delay_seconds_android"));

            DriefCaseApplication.setLogoutMenuShownOutside(mFirebaseRemoteConfig.getBoolean("is_logout_menu_show_outside_android"));
            DriefCaseApplication.setGoogleWalletIssuerId(mFirebaseRemoteConfig.getString("gw_issuer_id_android"));
            DriefCaseApplication.setGoogleWalletPassObjectId(mFirebaseRemoteConfig.getString("gw_pass_object_id"));

            DriefCaseApplication.setAdsDisabledForStaffOnClicks(mFirebaseRemoteConfig.getBoolean("is_ads_disabled_for_staff_on_clicks_android"));
            DriefCaseApplication.setAdsDisabledDurationForStaff((int) mFirebaseRemoteConfig.getLong("ads_disabled_duration_for_staff_android"));
            DriefCaseApplication.setGoogleWalletEnabled(mFirebaseRemoteConfig.getBoolean("is_google_wallet_enabled_android"));

            DriefCaseApplication.setProgramName(mFirebaseRemoteConfig.getString("wallet_header_title_android"));
            DriefCaseApplication.setProgramIconUrl(mFirebaseRemoteConfig.getString("wallet_header_logo_url_android"));
            DriefCaseApplication.setNhaThemeIconUrl(mFirebaseRemoteConfig.getString("wallet_footer_logo_url_android"));
            DriefCaseApplication.setAmazonPharmacyUploadFileSizeLimit((int) mFirebaseRemoteConfig.getLong("amazon_pharmacy_upload_file_size_limit"));
            DriefCaseApplication.setVisibilityAutoScrollEnabled(mFirebaseRemoteConfig.getBoolean("is_visibility_auto_scroll_enabled"));

            String relationshipList = mFirebaseRemoteConfig.getString("get_relationship_list");

            // The config string must parse as a JSON object; anything else throws here and ends
            // the block before the force-update check.
            DriefCaseApplication.setRelationshipList(new JSONObject(relationshipList));
            DriefCaseApplication.setDocProcessingDaysInfo(docProcessingDaysInfo);
            DriefCaseApplication.setBetaLabel(hrReadingBetaNoteText);
            DriefCaseApplication.setHeartRateResultBetaNote(hrResultBetaNoteText);
            DriefCaseApplication.setHeartRateFeedbackFormUrl(hrFeedbackFormUrl);
            DriefCaseApplication.setAbhaCreationPincodeMandatory(shouldEnforcePincode);
            DriefCaseApplication.setAbhaCreationAddressMandatory(shouldEnforceAddress);
            String blogUrl = mFirebaseRemoteConfig.getString("blogs_detail_view_base_url_android");
            String apiBaseUrl = mFirebaseRemoteConfig.getString("blogs_base_api_url_android");
            DriefCaseApplication.setBlogUrl(blogUrl);
            DriefCaseApplication.setApiBaseUrl(apiBaseUrl);
            DriefCaseApplication.setOffersUrl(mFirebaseRemoteConfig.getString("offers_page_js_enabled_android"));
            DriefCaseApplication.setStepCounterFeatureEnabled(mFirebaseRemoteConfig.getBoolean("is_step_counter_enabled_v2"));
            DriefCaseApplication.setStepCounterUploadDataInterval((int) mFirebaseRemoteConfig.getLong("step_counter_upload_data_interval"));
            DriefCaseApplication.setStepCounterFetchDays((int) mFirebaseRemoteConfig.getLong("step_counter_fetch_days"));
            DriefCaseApplication.setNonMonetorySlideDuration((int) mFirebaseRemoteConfig.getLong("dashboard_non_mon_slide_duration"));
            DriefCaseApplication.setBlurredCardUrl(mFirebaseRemoteConfig.getString("blur_abha_card_image_url"));
            DriefCaseApplication.setCacheDuration((int) mFirebaseRemoteConfig.getLong("get_user_profile_cache_interval_android"));
            DriefCaseApplication.setScanAndPayHipCacheDuration((int) mFirebaseRemoteConfig.getLong("scan_and_pay_hip_api_cache_duration"));
            DriefCaseApplication.setTokenHistoryLimit(mFirebaseRemoteConfig.getString("token_history_limit"));
            // Also parsed before the force-update check, so malformed JSON here means the update
            // screen is never considered.
            DriefCaseApplication.setDefaultServicesList(new JSONObject(mFirebaseRemoteConfig.getString("default_services_list_android")));
            // The percentage becomes a fraction by double division, e.g. 75 gives 0.75.
            DriefCaseApplication.setVideoCompletionRatio(mFirebaseRemoteConfig.getLong("video_playback_completion_percentage") / 100.0);

            // Only when this flag is true is the version list read at all.
            boolean forceAppUpdate = mFirebaseRemoteConfig.getBoolean("is_force_app_update_enabled_android");

            String forceUpdateMessage = mFirebaseRemoteConfig.getString("force_update_app_note");
            String rating = mFirebaseRemoteConfig.getString("app_rating");
            String ratedfor = mFirebaseRemoteConfig.getString("rated_for");
            String appSize = mFirebaseRemoteConfig.getString("app_size");
            if (forceAppUpdate) {
                // Entries are not trimmed: "5.76,5.77" yields an exact entry, but "5.76, 5.77"
                // yields " 5.77", which equals nothing; an empty string splits to one empty entry
                // and never matches.
                String[] forceUpdateVersions = mFirebaseRemoteConfig.getString("force_app_update_versions").split(",");
                for (String forceUpdateVersion : forceUpdateVersions) {
                    // Compared exactly against this build's hard-coded version string.
                    if (forceUpdateVersion.equals("5.77")) {
                        // The four extras carry the text that the update screen shows.
                        Intent forceAppUpdateIntent = new Intent(activity, ForceAppUpdateActivity.class);
                        forceAppUpdateIntent.putExtra("force_update_app_note", forceUpdateMessage);
                        forceAppUpdateIntent.putExtra("rating", rating);
                        forceAppUpdateIntent.putExtra("rated_for", ratedfor);
                        forceAppUpdateIntent.putExtra("app_size", appSize);
                        activity.startActivity(forceAppUpdateIntent);
                        forceUpdateOpened = true;
                        // At most one update screen is started, even if the version appears twice.
                        break;
                    }
                }
            }
            // There is no return after the update screen starts, so these last setters still run
            // when it opened; a JSON parse failure here keeps the true result already set.
            JSONArray whitelisted_domains = new JSONArray(mFirebaseRemoteConfig.getString("app_js_whitelisted_domains_android"));
            DriefCaseApplication.setJsWhitelistedDomains(whitelisted_domains);
            DriefCaseApplication.setBlogsPageJsEnabled(blogsPageJsEnabled);
            DriefCaseApplication.setOffersPageJsEnabled(offersPageJsEnabled);
            mFirebaseRemoteConfig.getString("uhi_item_menu_title");
            DriefCaseApplication.setApiTimeoutInterval(apiTimeoutInterval);
            DriefCaseApplication.setChangeLanguageEnabled(changeLanguageEnabled);

            DriefCaseApplication.setUhiEnabled(uhiEnabled);
        } catch (Exception e) {
            // Only logs; the method still returns whatever forceUpdateOpened held when the failure
            // happened.
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        return forceUpdateOpened;
    }

    private void applyRemoteConfig(com.google.firebase.remoteconfig.FirebaseRemoteConfig mFirebaseRemoteConfig, Intent deeplinkIntent, Task task) {
        // When the update screen opened, the deep link is dropped rather than routed underneath
        // it.
        if (applyRemoteConfig(this, mFirebaseRemoteConfig)) {
            finish();
            return;
        }
        try {
            // With no intent or no data URI, the method returns without starting a screen or
            // calling finish().
            if (deeplinkIntent == null) return;
            AppUtils.logMessage("DeepLinkActivity", "deeplinkIntent: " + deeplinkIntent);
            Uri data = deeplinkIntent.getData();
            if (data == null) return;
            // Any exception inside falls through to the catch below, which restarts at Login with
            // a cleared task.
            try {
                String deeplinkUrl = data.toString();
                // Rewrites the short share link into the share-profile form, keeping everything
                // after "?hip-id=" (8 characters), so a query of "hip-id=H1&counter=7" is carried
                // over unchanged.
                if (deeplinkUrl.startsWith("https://app.example/share?hip-id=") || deeplinkUrl.startsWith("https://www.app.example/share?hip-id=")) {
                    deeplinkUrl = "https://phr.abdm.gov.in/share-profile?hip-id=" + deeplinkUrl.substring(deeplinkUrl.indexOf("?hip-id=")+8);
                }
                // URLs containing "Register.aspx" skip all the routing below and go to the
                // health-id login handling further down.
                if (!deeplinkUrl.contains("Register.aspx")) {
                    // Checked before the "action=shareprofile" branch, so share-profile links on
                    // this host never reach it.
                    if (deeplinkUrl.startsWith("https://phr.abdm.gov.in/") && deeplinkUrl.contains("share-profile")) {
                        try {
                        	// Tracing "?hip-id=H1&counter=7" gives queryPart
                        	// "hip-id=H1&counter=7", hipPart "hip-id=H1", counterPart "counter=7",
                        	// then hipId "H1" and counter "7". Without an '&', indexOf returns -1,
                        	// substring throws, and the catch logs it.
                        	String queryPart = deeplinkUrl.substring(deeplinkUrl.indexOf('?') + 1);
                        	String hipPart = queryPart.substring(0, queryPart.indexOf('&'));
                        	String counterPart = queryPart.substring(queryPart.indexOf("counter"));
                        	String hipId = hipPart.substring(hipPart.indexOf('=') + 1);
                        	AppUtils.logMessage("DeeplinkActivity", "HIP ID: " + hipId);
                        	// Everything after the first '=' is kept, so "counter=7&x=1" yields
                        	// "7&x=1".
                        	String counterValue = counterPart.substring(counterPart.indexOf('=') + 1);
                        	AppUtils.logMessage("DeeplinkActivity", "CODE: " + counterValue);
                        // The ids are stored only when neither still holds the encoded brace;
                        // otherwise the registered flag is set instead.
                        if (isNotEncoded(hipId) && isNotEncoded(counterValue)) {
	                        DriefCaseApplication.setShareHipId(hipId);
	                        DriefCaseApplication.setShareCounterId(counterValue);
						} else {
	                        DriefCaseApplication.setRegistered(true);
						}
                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                        } finally {
                            // Runs after both a successful parse and a parse failure, so the user
                            // always lands on the navigation screen.
                            Intent intent = new Intent(this, AppNavigationActivity.class).putExtra("DontShowReview", true);
                            startActivity(intent);
                            finish();
                        }

                    }
                    else if (deeplinkUrl.endsWith("action=shareprofile") && deeplinkUrl.contains("?hip")) {
	                    // For "?hip=H1&counter=7&action=shareprofile", url is "hip=H1&counter=7",
	                    // hipParam "hip=H1", counterParam "counter=7", giving "H1" and "7".
	                    // Missing parts throw into the outer catch, which opens Login.
	                    String url = deeplinkUrl.substring(deeplinkUrl.indexOf('?') + 1, deeplinkUrl.indexOf("&action"));
	                    String hipParam = url.substring(0, url.indexOf('&'));
	                    String counterParam = deeplinkUrl.substring(deeplinkUrl.indexOf("counter"), deeplinkUrl.indexOf("&action"));
	                    String hipID = hipParam.substring(hipParam.indexOf('=') + 1);
	                    String counterId = counterParam.substring(counterParam.indexOf('=') + 1);
                        DriefCaseApplication.setShareHipId(hipID);
                        DriefCaseApplication.setShareCounterId(counterId);
                        Intent intent = new Intent(this, AppNavigationActivity.class).putExtra("DontShowReview", true);
                        startActivity(intent);
                        finish();
                    }
                    else if (deeplinkUrl.contains("?hip")) {
                        // Uri.getQueryParameter returns null when "hip" is absent, and that null
                        // is what gets stored and handed on.
                        String hipId = data.getQueryParameter("hip");
                        DriefCaseApplication.setPendingToken(hipId);
                        AppUtils.logMessage("DeepLinkActivity", "deeplinkIntent: DriefCaseApplication.getCurrentAddress(): " + DriefCaseApplication.getPendingToken());
                        try {
                            // Both fields must be set before the task starts, because
                            // doInBackground reads them.
                            database = DriefCaseApplication.getAppStorage();
                            alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                            new CancelAlarmsTask(hipId).execute();
                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                            // If storage or the alarm service can't be obtained, logout happens at
                            // once without cancelling alarms.
                            logoutUser(hipId);
                        }
                    } else {
                        SharedPreferences prefs = DriefCaseApplication.getSecurePrefs();
                        // A stored session flag decides between the logged-in routes and the
                        // login-first routes.
                        if (prefs.getBoolean(AppConstants.loginSessionKey, false)) {
                            // Plain substring tests, so a keyword anywhere in the URL (e.g.
                            // "upload" in a query value) selects this route, and it takes priority
                            // over "add-family-member".
                            if (deeplinkUrl.contains("scan-at-home") || deeplinkUrl.contains("ScanAtHome.aspx") || deeplinkUrl.contains("premium") || deeplinkUrl.contains("get-my-records") || deeplinkUrl.contains("BlogHome") || deeplinkUrl.contains("ShareWithMe.aspx") || deeplinkUrl.contains("GetMyRecords.aspx") || deeplinkUrl.contains("upload") || deeplinkUrl.contains("pickup") || deeplinkUrl.contains("PickUp.aspx") || deeplinkUrl.contains("appUpdate") || deeplinkUrl.contains("createAbha") || deeplinkUrl.contains("complete-profile") || deeplinkUrl.contains("view-quiz") || deeplinkUrl.contains("view-docs") || deeplinkUrl.contains("view-blogs") || deeplinkUrl.contains("uhi-feedback") || deeplinkUrl.contains("consult-doctors") || deeplinkUrl.contains("change-language") || deeplinkUrl.contains("complete-kyc") || deeplinkUrl.contains("upload-doc-completed") || deeplinkUrl.contains("book-pristyn") || deeplinkUrl.contains("scan-qr") || deeplinkUrl.contains("call-for-blood") || deeplinkUrl.contains("carepay") || deeplinkUrl.contains("view-abha-card") || deeplinkUrl.contains("view-abha-card-add-to-google-wallet") || deeplinkUrl.contains("delete-account") || deeplinkUrl.contains("my-health") || deeplinkUrl.contains("measure-heart-rate") || deeplinkUrl.contains("hr-view-insights") || deeplinkUrl.contains("view-stepcount") || deeplinkUrl.contains("launch-generic-service") || deeplinkUrl.contains("launch-service") || deeplinkUrl.contains("logout-user") || deeplinkUrl.contains("play-reels-monetary") || deeplinkUrl.contains("play-reels-non-monetary") || deeplinkUrl.contains("view-blog-item") || deeplinkUrl.contains("launch-bloodbank") || deeplinkUrl.contains("gw-book-appointment") || deeplinkUrl.contains("launch-pmjay")) {
                                Intent intent = new Intent(this, AppNavigationActivity.class).putExtra("DontShowReview", true);
                                // NEW_TASK with CLEAR_TASK discards the existing back stack; the
                                // URL rides along as an extra for the navigation screen to act on.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("deeplinkUrl", deeplinkUrl);
                                startActivity(intent);
                                finish();
                            }
                            else if (deeplinkUrl.contains("add-family-member")){
                                Intent intent = new Intent(this, AddEditMember.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("id", 2); // 2 opens the screen in add mode
                                startActivity(intent);
                                finish();
                            }
                            else {
                                // Logged-in links that match no known keyword restart the normal
                                // launch flow.
                                Intent intent = new Intent(this, Splash.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // Without a session, only these two keywords bypass Login.
                            if (deeplinkUrl.contains("appUpdate")) {
                                Intent intent = new Intent(this, AppNavigationActivity.class).putExtra("DontShowReview", true);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("deeplinkUrl", deeplinkUrl);
                                startActivity(intent);
                                finish();
                            } else if(deeplinkUrl.contains("createAbha")) {
                                Intent intent = new Intent(this, CreateAbhaAddressEnterMobNumActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }else {
                                // The URL is passed to Login as an extra, and the back stack is
                                // cleared.
                                Intent intent = new Intent(this, Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("deeplinkUrl", deeplinkUrl);
                                startActivity(intent);
                                finish();
                            }

                        }
                    }

                } else {
                    // The text before '@' becomes the username, e.g. "name@sbx" gives "name". A
                    // missing parameter or a missing '@' throws, and the catch sends the user to
                    // Login, even when loginWith is present.
                    String username = data.getQueryParameter("health-id");
                    username = username.substring(0, username.indexOf("@"));
                    String loginWith = data.getQueryParameter("loginWith");
                    // A non-blank loginWith means an account already exists, so the user goes to
                    // Login with a flag saying which kind of identifier was used.
                    if (loginWith != null && !loginWith.trim().isEmpty()) {
                        Intent intent = new Intent(this, Login.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Check whether the user has logged in via ABHA Address or whether they have logged in their email address.
                        if (loginWith.equalsIgnoreCase("abha_address")) {
                            intent.putExtra("isHealthIdExists", true);
                        } else {
                            intent.putExtra("isEmailExists", true);
                        }
                        startActivity(intent);
                        finish();
                    } else {
                        // Without loginWith, the user goes to OTP verification by mobile, keyed on
                        // the parsed username.
                        Intent intent = new Intent(this, VerificationCodeSent.class);
                        intent.putExtra("isLoginWithAbha", true);
                        intent.putExtra("healthId", username);
                        intent.putExtra("authMode", "MOBILE_OTP");
                        startActivity(intent);
                        finish();
                    }
                }
            } catch (Exception e) {
                // Fallback for any routing failure: Login with a cleared task.
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                Intent intent = new Intent(this, Login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            // Catches anything thrown outside the inner block; it only logs, so the activity stays
            // open without starting a screen.
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Cancels every scheduled alarm for the current user's stored notifications in the background,
     * then deletes those records and logs out on the main thread.
     */
    private class CancelAlarmsTask extends AsyncTask {
        /**
         * The hip value from the link, passed on to logoutUser so Login receives it.
         */
        String hipId;
        public CancelAlarmsTask(String hipId) {
            this.hipId = hipId;
        }
        /**
         * Filled in doInBackground and read again in onPostExecute.
         */
        ArrayList<NotificationModel> mRowItems;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the loader is visible while alarms
            // are cancelled.
            LoaderManager.getInstance(DeepLinkActivity.this).show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Pre-set to an empty list, so if getNotifications throws, onPostExecute still has
                // a list to walk and simply goes straight to logout.
                mRowItems = new ArrayList<>();
                mRowItems = database.getNotifications(DriefCaseApplication.getAppUserId());
                AppUtils.logMessage("DeepLinkActivity", "doInBackground--> mRowItems.size(): " + mRowItems.size());
                for (int x = 0; x < mRowItems.size(); x++) {
                    String notifyId = mRowItems.get(x).getNotificationID();
                    // The stored alarm id is reused as the PendingIntent request code, which has
                    // to equal the one used when the alarm was scheduled.
                    int alarmNotifyId = database.getNotifyIdByNotificationId(notifyId);
                    Intent intent = new Intent(DriefCaseApplication.getAppContext(), AlarmReceiver.class);
                    intent.putExtra("alarmName", mRowItems.get(x).getNotify_comment());
                    // AlarmManager.cancel matches PendingIntents by request code and by
                    // Intent.filterEquals (action, data, type, component, categories; extras are
                    // ignored), so the action and target receiver must reproduce the scheduling
                    // intent.
                    intent.setAction(mRowItems.get(x).getNotify_comment());
                    intent.putExtra("alarmId", alarmNotifyId);

                    PendingIntent pendingIntent = PendingIntent.getBroadcast(DriefCaseApplication.getAppContext(), alarmNotifyId, intent, PendingIntent.FLAG_IMMUTABLE);
                    alarmManager.cancel(pendingIntent);
                }
            } catch (Exception e) {
                // A failure stops the loop, leaving later alarms uncancelled, and the task still
                // returns normally.
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread after the background step, whether or not it failed.
            LoaderManager.getInstance(DeepLinkActivity.this).dismiss();
            AppUtils.logMessage("DeepLinkActivity", "onPostExecute--> mRowItems.size(): " + mRowItems.size());
            for (int x = 0; x < mRowItems.size(); x++) {
                String notifyId = mRowItems.get(x).getNotificationID();
                database.getNotifyIdByNotificationId(notifyId);
                {
                    // Both branches delete the record with the same user id and notification id.
                    if (mRowItems.get(x).getNotificationType()== 2)
                        for (int i = 1; i < 8; i++) {
                            database.deleteNotification(DriefCaseApplication.getAppUserId(), notifyId);
                        }
                    else
                        database.deleteNotification(DriefCaseApplication.getAppUserId(), notifyId);

                }

            }
            // Logout comes last, after the records are deleted.
            logoutUser(hipId);
        }
    }

    /**
     * Ends the session and restarts at Login, carrying hipId and clearing the whole task.
     */
    public void logoutUser(String hipId) {
        NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification currently shown by the app.
        notifManager.cancelAll();
        DriefCaseApplication.isLaunchComplete = false;
        try {
            // apply() updates the in-memory preferences at once and writes to disk later, so the
            // session check reads false straight away.
            DriefCaseApplication.getSecurePrefs().edit().putBoolean(
                    AppConstants.loginSessionKey, false).apply();
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }

        DriefCaseApplication.setDoNotShowDocPopup(false);
        DriefCaseApplication.setLoginEmail(null);
        Intent intent = new Intent(this, Login.class);
        intent.putExtra("hipId", hipId);
        // CLEAR_TASK needs NEW_TASK to take effect, so Login becomes the only activity in the
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DriefCaseApplication.setLockerSetupRequest(null);
        DriefCaseApplication.setPendingRequestMap(new Hashtable<>());
        DriefCaseApplication.setApiEndpoint("");
        DriefCaseApplication.setUserId("00000000-0000-0000-0000-000000000000");
        startActivity(intent);
        // Finishes this activity and every activity below it in the task that shares its affinity.
        finishAffinity();
    }
}

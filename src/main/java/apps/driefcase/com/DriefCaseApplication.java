/*
 * Keeps the app's process-wide state as static fields of this Application subclass: remote-config
 * values with defaults, session and profile data, values one screen hands to the next, shared
 * fonts, and two stores, an EncryptedSharedPreferences file and a LocalDocumentStore. Plain
 * accessors only read or write a field. Persisted values are written to the field and the
 * encrypted prefs together, and their getters read prefs back, so the stored copy wins over the
 * field. getSecurePrefs builds the prefs lazily from appContext, so onCreate sets appContext
 * first, creates the store, and then hands font loading, prefs creation and opening the store's
 * database to background threads. Some getter pairs are aliases over a single field, so setting
 * either name changes both.
 */
package apps.driefcase.com;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import apps.driefcase.com.model.AdavncedSearchSelectionModel;
import apps.driefcase.com.model.ConsentDetailInfo;
import apps.driefcase.com.model.DoctorSearchResultContextClass;
import apps.driefcase.com.model.LockerSetupRequestModel;
import apps.driefcase.com.model.UserLockerDetailResponse;
import apps.driefcase.com.model.UserLockerSubscriptionModel;
import apps.driefcase.com.model.V3PhrProfileResponse;
import apps.driefcase.com.requestmodels.RegisterUserMobileRequestModel;

import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import unnamed.ChatMessageListener;
import org.json.JSONObject;

import androidx.multidex.MultiDex;
import unnamed.AppUtils;
import unnamed.DocumentListFragment;
import unnamed.LocalDocumentStore;
import androidx.security.crypto.MasterKey;
import unnamed.NotificationCenter;
import unnamed.ProgressListener2;
import androidx.security.crypto.EncryptedSharedPreferences;
import unnamed.SearchResultFragment;
import unnamed.SharedWithMeFragment;
import unnamed.UploadDocumentFragment;
import unnamed.UserSessionThread;

public class DriefCaseApplication extends Application {

  /**
   * Created in onCreate and null until then. getAppUserId reaches it through getAppStorage without
   * a null check, and isFamilyMemberLogin uses it unchecked but catches the failure and falls back
   * to prefs. saveApiAuthKey, getApiAuthKey, setRsaPrivateKey, getRsaPrivateKey and
   * setFamilyMemberLogin test it for null and skip the store when it is missing.
   */
  private static LocalDocumentStore store;
  private static Typeface semiBoldTypeface;
  private static Typeface mediumTypeface;
  private static String[] stringList;
  /**
   * Public and shared. getSecurePrefs and initSecurePrefs both assign it. getParentId,
   * getLanguageCode, getAppUserId and getFamilyMemberId call getSecurePrefs only as a null test
   * and then read this field directly. Every prefs-backed method here treats null as "no storage"
   * and falls back to its field or to an empty or false default.
   */
  public static SharedPreferences securePrefs;
  private static ArrayList pendingSyncList;
  private static String selectedCategory;
  private static Bundle savedState;
  private static boolean isSyncing;
  private static String lastError;
  private static String sessionId;
  private static RegisterUserMobileRequestModel registerUserRequest;
  private static boolean isAdsDisabledForStaffOnClicks;
  private static SearchResultFragment sessionListener;
  public static LockerSetupRequestModel lockerSetupRequest;
  private static int retryCount;
  private static V3PhrProfileResponse phrProfileResponse;
  private static SharedWithMeFragment analyticsListener;
  private static boolean isPhrEnabled;
  public static UserLockerSubscriptionModel lockerSubscription;
  private static UserLockerDetailResponse userLockerDetail;
  private static boolean paymentInProgress;
  private static String selectedUserType;
  private static DocumentListFragment dataRequester;
  private static JSONObject returningUserUiDetails;
  public static ConsentDetailInfo consentDetail;
  private static boolean userFlag;
  public static AdavncedSearchSelectionModel advancedSearchSelection;
  private static boolean isRegistered;
  private static boolean isBlogsPageJsEnabled;
  private static JSONArray vaultedCards;
  private static JSONObject defaultServicesList;
  private static Typeface iconTypeface;
  private static boolean isConsentGiven;
  private static Typeface regularTypeface;
  private static boolean isVisibilityAutoScrollEnabled;
  private static String sessionToken;
  private static String serverMessage = "";
  private static String rsaPrivateKey;
  private static JSONObject relationshipList;
  private static String surveyFormSubmissionUrl;
  private static String heartRateFeedbackFormUrl;
  private static String tokenKey;
  public static boolean isLaunchComplete;
  private static ArrayList itemList;
  public static boolean isTrialActive;
  private static JSONArray nonMonetoryServicesRanking;
  private static boolean isDataSyncing;
  private static NotificationCenter notificationCenter;
  public static int identityLoadTriggerCount;
  private static JSONArray exceptionalHistoryUrls;
  private static Bundle extrasBundle;
  private static JSONArray jsWhitelistedDomains;
  public static DoctorSearchResultContextClass doctorSearchContext;
  private static boolean isDocumentDisabled;
  private static JSONArray recordsJson;
  private static ArrayList favoriteList;
  private static String memberFullName;
  private static ArrayList modelList;
  private static boolean isUserVerified;
  private static ArrayList recentSearches;
  private static String contactEmail;
  private static ArrayList familyMembers;
  private static String currentUserId;
  private static String labelText;
  private static String familyMemberId;
  private static String clientId;
  private static JSONArray inAppAdConfigs;
  private static UserSessionThread userSessionThread;
  private static boolean isAbhaCreationPincodeMandatory;
  private static ProgressListener2 connectionHelper;
  private static boolean isLocked;
  private static long runningTokenRefreshDisableInterval;
  private static ArrayList reminderList;
  private static String adsDisabledTime;
  private static boolean isMobileVerified;
  /**
   * Backs getCachedKeys, getAbhaAddresses, getAbhaCardDetails and getAbhaAddressCount.
   * setCachedKeys, setAbhaAddresses and setAbhaCardDetails all replace this same array, so
   * whichever of them ran last decides what every one of those getters returns.
   */
  private static String[] cachedKeys;
  /**
   * Set at the start of onCreate from getApplicationContext. getSecurePrefs, getStorageDir and the
   * store constructor all build on it, which is why onCreate assigns it before it creates the
   * store or starts any background task.
   */
  private static Context appContext;
  /**
   * Starts as an empty map, so getCacheMap returns a usable map unless setCacheMap is handed null.
   * Callers receive this same object and change it in place. It is a plain HashMap, so unlike the
   * two Hashtables further down, its methods are not synchronized.
   */
  private static HashMap cacheMap = new HashMap();
  private static Context hostContext;
  private static Typeface boldTypeface;
  /**
   * The public lists start empty and are shared by reference: callers add to and remove from the
   * same object that other screens read, and a setter that exists replaces the whole list.
   */
  public static ArrayList contactList = new ArrayList();
  public static boolean isRefreshing = false;
  public static boolean isDialogShown = false;
  public static boolean isPremium = false;
  public static boolean isWalletOpen = false;
  private static String searchQuery = "";
  public static String appVersion = "";
  private static String pmJayEnglishBannerUrl = "";
  private static boolean isMigrated = false;
  private static String paymentType = "";
  private static boolean isCardRefreshing = false;
  private static boolean isSignupInProgress = false;
  private static boolean isPmJayBannerEnabled = false;
  private static boolean loginFlag = false;
  private static boolean termsAccepted = false;
  /**
   * Counts such as pendingCount, badgeCount, walletBalance and the step counts are kept as strings
   * that start at "0", and they are handed back unparsed, so callers convert them themselves.
   */
  private static String pendingCount = "0";
  private static String deepLink = "";
  private static String trackingId = "";
  private static boolean isPostTokenReelEnabled = true;
  private static long bannerAutoSlideInterval = 4L;
  private static String fcmToken = "";
  private static String mainUserPin = "";
  private static String blogUrl = "https://blog.health-notes.example/";
  private static String apiBaseUrl = "https://records.example/wp-json/wp/v2/";
  private static String certificateKey = "";
  private static int stepCounterFetchDays = 10;
  private static int memberAbhaListCacheInterval = 10;
  private static int scanAndPayHipCacheDuration = 10;
  private static String apiAuthKey = "";
  private static boolean deviceTokenUpdated = false;
  private static boolean isStepCounterFeatureEnabled = false;
  private static String pendingToken = "";
  private static String referralCode = "";
  private static String accountLabel = "";
  private static boolean isDeepLinkHandled = false;
  private static boolean isSetupComplete = false;
  private static boolean isHeartRateBetaNoteEnabled = true;
  private static String feedbackMessage = "As part of our ongoing improvements, you may experience some issues or changes. Please share your feedback here to help us enhance your experience.";
  private static String betaLabel = "* This feature is currently in BETA";
  /**
   * Generated once per process when the class loads, so unless setDeviceUuid replaces it, the
   * value changes on every app start. Nothing in this class writes it to prefs.
   */
  private static String deviceUuid = UUID.randomUUID().toString();
  public static boolean isFeatureEnabled = false;
  public static boolean isChangeLanguageEnabled = false;
  public static boolean isDemoMode = false;
  public static ArrayList pendingNotifications = new ArrayList();
  public static String healthIdOnDashboard = "";
  public static String selectedSubscription = "";
  public static String loginRedirectUrl = "";
  public static String normalModeHindiNote = "";
  public static String pendingAction = "";
  public static Intent pendingIntent = null;
  public static String previousScreen = "";
  public static String normalModeEnglishNote = "";
  private static boolean isLanguageChanged = false;
  private static String selectedServiceName = "";
  private static String docProcessingDaysInfo = "3-4 business days";
  private static String title = "";
  private static boolean logoutMenuShownOutside = true;
  private static ArrayList stepSummaries = new ArrayList();
  private static ArrayList bloodStockList = new ArrayList();
  private static boolean isOnboarded = false;
  private static String dayStepCount = "0";
  private static ArrayList selectedDocuments = new ArrayList();
  private static ArrayList selectedItems = new ArrayList();
  private static int postTokenServicesDisplayDuration = 10;
  private static int abhaCardCacheInterval = 10;
  private static ArrayList linkedRecords = new ArrayList();
  private static int lightModeSwitchDuration = 10;
  private static String abhaBaseUrl = "https://abha.abdm.gov.in/";
  private static int tokenValidityMinutes = 15;
  private static String pageTitle = "";
  private static String walletBalance = "0";
  private static String badgeCount = "0";
  private static String offersUrl = "https://records.example/offers-mobile-v2";
  private static boolean isCurrentRunningTokenEnabled = false;
  private static double videoCompletionRatio = 0.8;
  private static boolean isBannerAutoSlideEnabled = true;
  private static int servicesCacheInterval = 10;
  private static int postTokenCloseButtonDelaySeconds = 5;
  private static boolean isDocumentUploadEnabled = true;
  /**
   * The cache intervals and API timeouts are plain ints with fixed defaults. Their setters accept
   * any value, zero or negative included, without checks, and the getters return the value
   * unchanged.
   */
  private static int cmApiTimeoutSeconds = 30;
  private static int portalAppApiTimeoutSeconds = 30;
  private static int ndhmApiTimeoutSeconds = 30;
  private static int lambdaApiTimeoutSeconds = 30;
  private static int refreshIntervalSeconds = 30;
  private static int userApiTimeoutSeconds = 30;
  private static int heartRateLastReadingCacheInterval = 30;
  private static int nonMonetoryVideoCacheInterval = 30;
  private static String defaultRelationshipId = "YOUR_CLIENT_IDENTIFIER";
  private static int cacheDuration = 30;
  private static String googleWalletIssuerId = "YOUR_MERCHANT_ID";
  private static String googleWalletPassObjectId = "ABHACardPass";
  private static boolean isAdsDisabled = false;
  private static boolean isOffersPageJsEnabled = false;
  private static int adsDisabledDurationForStaff = 48;
  private static boolean isSearchEnabled = false;
  private static String programName = "Ayushman Bharat Digital Mission";
  private static String programIconUrl = "https://assets.records.example/images/google-wallet/ic_abdm.png";
  private static String nhaThemeIconUrl = "https://assets.records.example/images/google-wallet/ic_nha_theme.png";
  private static String abhaAddressLimitMessage = "As per NHA policy, you have exceeded ABHA address creation limit, please link your ABHA address to ABHA number.";
  private static int amazonPharmacyUploadFileSizeLimit = 15;
  private static ArrayList abhaAddressList = new ArrayList();
  private static String callFromTime = "";
  private static String callToTime = "";
  private static String callFromDaysTitle = "";
  private static int sequenceNumber = 0;
  public static ArrayList walletCardList = new ArrayList();
  public static String lastPassId = null;
  public static String lastPassSerial = null;
  public static boolean isWalletLoading = false;
  public static boolean isWalletReady = false;
  private static boolean isHapticEnabled = false;
  private static String placeholderText = "--";
  private static String onboardingTitle = "Take a Few Steps to Get Started";
  private static String stepCounterHint = "To help the Step Counter calibrate accurately, please walk a few steps with your phone.\nThis helps us start tracking your activity more effectively.";
  private static long walletRefreshSeconds = 10L;
  private static ArrayList monetoryReels = new ArrayList();
  private static String blurredCardUrl = "https://assets.records.example/images/google-wallet/blur_abha_card.jpeg";
  private static boolean isStepCounterEnabled = true;
  private static int stepCounterUploadDataInterval = 1;
  private static int googleWalletTokenExpiryDuration = 10;
  private static int nonMonetorySlideDuration = 4;
  private static boolean isFamilyMemberLogin = false;
  private static String parentId = "";
  private static ArrayList linkedAccounts = new ArrayList();
  private static ArrayList pendingRequests = new ArrayList();
  private static boolean isNotificationShown = false;
  private static boolean isFirstRun = false;
  private static String languageCode = "";
  private static boolean isGoogleWalletTokenNumberEnabled = false;
  private static int euaApiTimeoutSeconds = 30;
  private static String appStoreLink = "";
  private static boolean isLightModeDashboardEnabled = false;
  private static int loginDetailsCacheInterval = 10;
  private static long runningTokenApiWaitInterval = 10L;
  private static String clientSecret = "";
  private static long pollIntervalSeconds = 5L;
  private static String userIdentifier = "";
  private static boolean isAutoSyncEnabled = false;
  private static JSONArray healthCardList = new JSONArray();
  private static int memberListCacheInterval = 240;
  private static boolean isNetworkAvailable = true;
  private static int modeSwitchNoteDisplayDuration = 3;
  private static String userDisplayName = "";
  private static String lightModeHindiNote = "";
  private static int menuListCacheInterval = 5;
  private static String selectedLocation = "";
  private static String consentVersion = "";
  private static String referenceId = "";
  private static String lastUsedServiceId = "";
  private static String lastUsedShortCode = "";
  private static boolean isGoogleWalletEnabled = false;
  private static boolean isAbhaCreated = false;
  private static String currentDayStepCount = "";
  private static String abhaHealthId = "";
  /**
   * All three start at 1, which is also the default that getServicesVersion and getReelsVersion
   * pass to getInt. A missing prefs key and a never-set field therefore give the same answer.
   */
  private static int servicesVersion = 1;
  private static int encryptionVersion = 1;
  private static int reelsVersion = 1;
  /**
   * Kept as a String ("50"), not an int, so callers of getTokenHistoryLimit parse it themselves.
   */
  private static String tokenHistoryLimit = "50";
  private static boolean isAbhaCreationAddressMandatory = false;
  private static long otpIntervalMillis = 10L;
  private static String runningTokenUpdatedAt = "";
  private static String runningTokenNumber = "";
  private static String heartRateResultBetaNote = "";
  private static boolean isDialogDismissed = false;
  private static int maxRecordCount = 100;
  private static String termsUrl = "https://www.records.example/app-page/terms-and-conditions";
  private static String privacyUrl = "https://www.records.example/app-page/privacy-policy";
  private static boolean isApplicationLevelEncryption = true;
  public static ArrayList pendingWalletItems = new ArrayList();
  public static String reportDownloadUrl = "";
  /**
   * Hashtable rather than HashMap: its methods are synchronized, so puts into pendingRequestMap
   * and responseCache from several threads keep the table consistent. It also rejects null keys
   * and values with a NullPointerException.
   */
  public static Hashtable pendingRequestMap = new Hashtable();
  public static Hashtable responseCache = new Hashtable();
  public static String currentLocation = "";
  /**
   * Public and changed in place by callers. Unlike the Hashtables above it is not synchronized,
   * and it accepts null keys and values.
   */
  public static HashMap abhaTokenMap = new HashMap();
  public static boolean isLinkRequested = false;
  public static boolean isVaultOpen = false;
  public static boolean isUhiEnabled = false;
  public static String ctSignUpType = "";
  public static String shareHipId = "";
  public static String shareCounterId = "";
  public static String lightModeEnglishNote = "";
  public static String identityId = "";
  public static String authToken = "";
  public static String userId = "";
  public static String deviceToken = "";
  public static String firstName = "";
  public static String lastName = "";
  public static String deliverTo = "";
  public static String mobileNumber = "";
  public static String subscriptionType = "";
  public static String loginEmail = "";
  public static int apiTimeoutInterval = 30;
  public static String apiEndpoint = "";
  public static String pageSource = "";
  public static String defaultDocumentType = "Document";

  public static String[] getCachedKeys() {
    return cachedKeys;
  }

  public static int getMenuListCacheInterval() {
    return menuListCacheInterval;
  }

  public static void setAbhaCreationAddressMandatory(boolean isAbhaCreationAddressMandatory) {
    DriefCaseApplication.isAbhaCreationAddressMandatory = isAbhaCreationAddressMandatory;
  }

  public static void setPendingSyncList(ArrayList pendingSyncList) {
    DriefCaseApplication.pendingSyncList = pendingSyncList;
  }

  public static void setDemoMode(boolean demoModeStatus) {
    isDemoMode = demoModeStatus;
  }

  public static void setSelectedSubscription(String selectedSubscription) {
    DriefCaseApplication.selectedSubscription = selectedSubscription;
  }

  public static void setSearchQuery(String qry) {
    searchQuery = qry;
  }

  public static ArrayList getReminderList() {
    return reminderList;
  }

  public static ArrayList getItemList() {
    return itemList;
  }

  /**
   * True exactly when isHeartRateBetaNoteEnabled is false. That field starts as true, so nothing is hidden
   * until setHeartRateBetaNoteEnabled(false) runs.
   */
  public static boolean isHeartRateBetaNoteHidden() {
    return !isHeartRateBetaNoteEnabled;
  }

  /**
   * Memory wins when it holds a non-empty number. Otherwise the stored "MOBILENUMBER" is read,
   * with the current field as default, and cached, so the next call skips prefs. Example: the
   * field is "" and prefs hold "N", so "N" is returned now and from memory afterwards; with
   * nothing stored, "" is returned. A failure is logged and the field is returned as it is.
   */
  public static String getMobileNumber(){
    try{
      if(mobileNumber != null && !mobileNumber.isEmpty()){
        return mobileNumber;
      }
      SharedPreferences prefs = getSecurePrefs();
      if(prefs != null){
        mobileNumber = prefs.getString("MOBILENUMBER", mobileNumber);
      }
    }catch (Exception e){
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }

    return mobileNumber;
  }


  public static String getLoginRedirectUrl() {
    return loginRedirectUrl;
  }

  public static void setAbhaCreationPincodeMandatory(boolean isAbhaCreationPincodeMandatory) {
    DriefCaseApplication.isAbhaCreationPincodeMandatory = isAbhaCreationPincodeMandatory;
  }

  public static void setPendingWalletItems(ArrayList pendingWalletItems) {
    DriefCaseApplication.pendingWalletItems = pendingWalletItems;
  }

  public static void setLogoutMenuShownOutside(boolean logoutMenuShownOutside) {
    DriefCaseApplication.logoutMenuShownOutside = logoutMenuShownOutside;
  }

  public static void setAbhaAddressList(ArrayList addresses) {
    // Keeps the caller's list itself, so later changes made through the caller's reference show up
    // in getAbhaAddressList.
    abhaAddressList = addresses;
  }

  public static void setStepCounterHint(String stepCounterHint) {
    DriefCaseApplication.stepCounterHint = stepCounterHint;
  }

  public static ArrayList getFavoriteList() {
    return favoriteList;
  }

  public static Bundle getExtrasBundle() {
    return extrasBundle;
  }

  public static ArrayList getMonetoryReels() {
    return monetoryReels;
  }

  public static String getMemberFullName() {
    return memberFullName;
  }

  /**
   * A prefs-only flag written by setDoNotShowDocPopup under "isDoNotShowDocPopup". No field backs
   * it, so with no prefs, with the key absent or on a read error, the method returns false.
   */
  public static boolean isDoNotShowDocPopup() {
    try {
      SharedPreferences prefs = DriefCaseApplication.getSecurePrefs();
      if (prefs != null) {
        return prefs.getBoolean("isDoNotShowDocPopup", false);
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
    return false;
  }

  public static void setAbhaBaseUrl(String abhaBaseUrl) {
    DriefCaseApplication.abhaBaseUrl = abhaBaseUrl;
  }

  public static void setStringList(String[] stringList) {
    DriefCaseApplication.stringList = stringList;
  }

  public static void setMigrated(boolean migrated) {
    isMigrated = migrated;
  }

  public static void setPmJayEnglishBannerUrl(String pmJayEnglishBannerUrl) {
    DriefCaseApplication.pmJayEnglishBannerUrl = pmJayEnglishBannerUrl;
  }

  public static void setOnboardingTitle(String onboardingTitle) {
    DriefCaseApplication.onboardingTitle = onboardingTitle;
  }

  public static String getBlurredCardUrl() {
    return blurredCardUrl;
  }

  public static String getPaymentType() {
    return paymentType;
  }

  public static int getNdhmApiTimeoutSeconds() {
    return ndhmApiTimeoutSeconds;
  }

  public static boolean isPhrEnabled() {
    return isPhrEnabled;
  }

  /**
   * A plain assignment. It keeps whatever Context the caller passes for the life of the process,
   * and getHostContext returns that same object.
   */
  public static void setHostContext(Context hostContext) {
    try{
      DriefCaseApplication.hostContext = hostContext;
    }catch (Exception e){
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
  }

  public static void setDataRequester(DocumentListFragment requester) {
    dataRequester = requester;
  }

  public static void setNetworkAvailable(boolean isNetworkAvailable) {
    DriefCaseApplication.isNetworkAvailable = isNetworkAvailable;
  }

  public static void setDeepLink(String deepLink) {
    DriefCaseApplication.deepLink = deepLink;
  }

  public static void setPendingCount(String pendingCount) {
    DriefCaseApplication.pendingCount = pendingCount;
  }

  public static String getDocProcessingDaysInfo() {
    return docProcessingDaysInfo;
  }

  public static String getPlaceholderText() {
    return placeholderText;
  }

  public static String getAbhaAddressLimitMessage() {
    return abhaAddressLimitMessage;
  }

  public static String getHealthIdOnDashboard() {
    return healthIdOnDashboard;
  }

  public static void setDialogShown(boolean isDialogShown) {
    DriefCaseApplication.isDialogShown = isDialogShown;
  }

  public static void setDefaultDocumentType(String defaultDocumentType) {
    DriefCaseApplication.defaultDocumentType = defaultDocumentType;
  }

  public static void setPremium(boolean isPremium) {
    DriefCaseApplication.isPremium = isPremium;
  }

  public static void setPortalAppApiTimeoutSeconds(int portalAppApiTimeoutSeconds) {
    DriefCaseApplication.portalAppApiTimeoutSeconds = portalAppApiTimeoutSeconds;
  }

  public static void setWalletRefreshSeconds(long walletRefreshSeconds) {
    DriefCaseApplication.walletRefreshSeconds = walletRefreshSeconds;
  }

  public static NotificationCenter getNotificationCenter() {
    return notificationCenter;
  }

  public static int getHeartRateLastReadingCacheInterval() {
    return heartRateLastReadingCacheInterval;
  }

  public static ArrayList getStepSummaries() {
    return stepSummaries;
  }

  public static String getTrackingId() {
    return trackingId;
  }

  public static boolean isWalletLoading() {
    return isWalletLoading;
  }

  public static void setCardRefreshing(boolean isCardRefreshing) {
    DriefCaseApplication.isCardRefreshing = isCardRefreshing;
  }

  public static void setBadgeCount(String badgeCount) {
    DriefCaseApplication.badgeCount = badgeCount;
  }

  public static void setSignupInProgress(boolean isSignupInProgress) {
    DriefCaseApplication.isSignupInProgress = isSignupInProgress;
  }

  public static void setOtpIntervalMillis(long otpIntervalMillis) {
    DriefCaseApplication.otpIntervalMillis = otpIntervalMillis;
  }

  public static void setWalletBalance(String walletBalance) {
    DriefCaseApplication.walletBalance = walletBalance;
  }

  public static ProgressListener2 getConnectionHelper() {
    return connectionHelper;
  }

  public static String getSelectedCategory() {
    return selectedCategory;
  }

  public static JSONArray getNonMonetoryServicesRanking() {
    return nonMonetoryServicesRanking;
  }

  /**
   * Prefs win: each call overwrites the field with the stored "servicesVersion", defaulting to 1.
   * A value set while prefs were null is therefore replaced by the stored one once prefs open.
   * setServicesVersion writes both places, so in normal use they match.
   */
  public static int getServicesVersion() {
    SharedPreferences p = DriefCaseApplication.getSecurePrefs();
    if (p != null) {
      servicesVersion = p.getInt("servicesVersion", 1);
    }
    return servicesVersion;
  }

  public static boolean isVaultOpen() {
    return isVaultOpen;
  }

  public static void setAdsDisabledDurationForStaff(int adsDisabledDurationForStaff) {
    DriefCaseApplication.adsDisabledDurationForStaff = adsDisabledDurationForStaff;
  }

  public static void setApiBaseUrl(String apiBaseUrl) {
    DriefCaseApplication.apiBaseUrl = apiBaseUrl;
  }

  public static void setWalletReady(boolean isWalletReady) {
    DriefCaseApplication.isWalletReady = isWalletReady;
  }

  public static void setPostTokenReelEnabled(boolean isPostTokenReelEnabled) {
    DriefCaseApplication.isPostTokenReelEnabled = isPostTokenReelEnabled;
  }

  public static void setStepCounterFetchDays(int stepCounterFetchDays) {
    DriefCaseApplication.stepCounterFetchDays = stepCounterFetchDays;
  }

  /**
   * Reads "certificateKey" from prefs with the field as default and caches the result.
   * setCertificateKey writes both, so while prefs are available the stored value always wins, and
   * the field matters only when prefs can't be opened.
   */
  public static String getCertificateKey() {
    try {
      SharedPreferences pref = getSecurePrefs();
      if (pref != null) {
        certificateKey = pref.getString("certificateKey", certificateKey);
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
    return certificateKey;
  }

  public static String getBetaLabel() {
    return betaLabel;
  }

  public static int getNonMonetoryVideoCacheInterval() {
    return nonMonetoryVideoCacheInterval;
  }

  public static String getDeviceUuid() {
    return deviceUuid;
  }

  public static boolean isLinkRequested() {
    return isLinkRequested;
  }

  /**
   * "AdsDisabledTime" is one of the two keys clearPrefsExceptAds keeps across a wipe.
   * getAdsDisabledTime reads it back with "" as default.
   */
  public static void setAdsDisabledTime(String adsDisabledTime) {
    DriefCaseApplication.adsDisabledTime = adsDisabledTime;
    try {
      SharedPreferences prefs = DriefCaseApplication.getSecurePrefs();
      if (prefs != null) {
        prefs.edit().putString("AdsDisabledTime", adsDisabledTime).apply();
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
  }

  public static void setBlogUrl(String blogUrl) {
    DriefCaseApplication.blogUrl = blogUrl;
  }

  public static void setPmJayBannerEnabled(boolean isPmJayBannerEnabled) {
    DriefCaseApplication.isPmJayBannerEnabled = isPmJayBannerEnabled;
  }

  public static void setPostTokenCloseButtonDelaySeconds(int postTokenCloseButtonDelaySeconds) {
    DriefCaseApplication.postTokenCloseButtonDelaySeconds = postTokenCloseButtonDelaySeconds;
  }

  public static void setStepCounterUploadDataInterval(int stepCounterUploadDataInterval) {
    DriefCaseApplication.stepCounterUploadDataInterval = stepCounterUploadDataInterval;
  }

  public static JSONArray getRecordsJson() {
    return recordsJson;
  }

  public static String getHeartRateResultBetaNote() {
    return heartRateResultBetaNote;
  }

  public static String getOffersUrl() {
    return offersUrl;
  }

  public static String getAbhaHealthId() {
    return abhaHealthId;
  }
  /**
   * The local store is the first source. Its "IsFamilyMemberLogin" value goes through
   * Boolean.parseBoolean, so "true" in any letter case gives true, and null or any other text
   * gives false. Prefs are read only when the store call throws, for instance while the store is
   * still null before onCreate, and then under the lower-case key "isFamilyMemberLogin". A working
   * store with no value therefore gives false even if prefs say true.
   */
  public static boolean isFamilyMemberLogin(){
    try {
      isFamilyMemberLogin = Boolean.parseBoolean(store.getKeyValue("IsFamilyMemberLogin"));
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
      // The fallback for the failure case. Its own errors are logged and leave the field with its
      // last value, which is then returned.
      try {
        SharedPreferences prefs = DriefCaseApplication.getSecurePrefs();
        if (prefs != null) {
          isFamilyMemberLogin = prefs.getBoolean("isFamilyMemberLogin", false);
        }
      } catch (Exception ex) {
        AppUtils.logMessage("DriefCaseApplication", "Exception: " + ex.getMessage());
      }
    }
    return isFamilyMemberLogin;
  }

  /**
   * Sets isAdsDisabled, not isAdsDisabledForStaffOnClicks, and stores "IsAdsDisabledForStaff", the
   * key that isAdsDisabled() reads and clearPrefsExceptAds keeps. isAdsDisabled() re-reads that
   * key and returns the inverse of this flag.
   */
  public static void setAdsDisabledForStaff(boolean isAdsDisabled) {
    DriefCaseApplication.isAdsDisabled = isAdsDisabled;
    try {
      SharedPreferences prefs = DriefCaseApplication.getSecurePrefs();
      if (prefs != null) {
        prefs.edit().putBoolean("IsAdsDisabledForStaff", isAdsDisabled).apply();
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
  }

  /**
   * One of several string writers with this same body: storePrefString, savePrefValue,
   * writePrefString, persistPrefPair, savePrefPair, storeStringValue, saveStringToPrefs,
   * storePrefPairValue, commitPrefPair, putPrefString and commitPrefPairQuietly. apply() updates
   * the in-memory prefs at once and writes to disk later, so a read right after sees the value,
   * but a process kill before the disk write can lose it. Null prefs make it a no-op; errors are
   * logged.
   */
  public static void putStringPref(String key, String value) {
    try {
      SharedPreferences prefs = DriefCaseApplication.getSecurePrefs();
      if (prefs != null) {
        prefs.edit().putString(key, value).apply();
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
  }

  public static void setLoginFlag(boolean isLoggedIn) {
    loginFlag = isLoggedIn;
  }

  /**
   * The session value is set first, so getLanguageCode, which prefers a non-empty session value,
   * sees it even when prefs are missing. The key is the caller's own, and getLanguageCode must be
   * given the same key to find the value after a restart.
   */
  public static void saveLanguageCode(String languageKey, String languageCode) {
    try {
      DriefCaseApplication.languageCode = languageCode;// Make this available during current session.
      SharedPreferences pref = getSecurePrefs();
      if (pref != null) {
        pref.edit().putString(languageKey, languageCode).apply();
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
  }

  public static void setSurveyFormSubmissionUrl(String surveyFormSubmissionUrl){
    DriefCaseApplication.surveyFormSubmissionUrl = surveyFormSubmissionUrl;
  }
  public static int getCmApiTimeoutSeconds() {
    return cmApiTimeoutSeconds;
  }

  public static String getHeartRateFeedbackFormUrl() {
    return heartRateFeedbackFormUrl;
  }

  public static int getPostTokenServicesDisplayDuration() {
    return postTokenServicesDisplayDuration;
  }

  public static String getShareCounterId() {
    return shareCounterId;
  }

  public static boolean isMobileVerified() {
    return isMobileVerified;
  }

  public static void setAdsDisabledForStaffOnClicks(boolean isAdsDisabledForStaffOnClicks) {
    DriefCaseApplication.isAdsDisabledForStaffOnClicks = isAdsDisabledForStaffOnClicks;
  }

  public static void setSessionId(String sessionId) {
    DriefCaseApplication.sessionId = sessionId;
  }

  public static void setRegistered(boolean isRegistered) {
    DriefCaseApplication.isRegistered = isRegistered;
  }

  /**
   * The store receives the name "ApiAuthKey" together with both arguments, while the field keeps
   * only the second argument. getApiAuthKey reads the store's "ApiAuthKey" whenever the store
   * exists, so callers see the field value only before onCreate has created the store.
   */
  public static void saveApiAuthKey(String apiKey, String key) {
    if(store != null){
      store.saveKey("ApiAuthKey", apiKey, key);
    }
    DriefCaseApplication.apiAuthKey = key;
  }

  public static void setCurrentUserId(String currentUserId) {
    DriefCaseApplication.currentUserId = currentUserId;
  }

  public static String getAppStoreLink() {
    return appStoreLink;
  }

  public static String getPendingToken() {
    return pendingToken;
  }

  public static ArrayList getRecentSearches() {
    return recentSearches;
  }

  public static String getShareHipId() {
    return shareHipId;
  }

  public static boolean isGoogleWalletEnabled() {
    return isGoogleWalletEnabled;
  }

  public static void setFcmToken(String fcmToken) {
    DriefCaseApplication.fcmToken = fcmToken;
  }

  public static void setEuaApiTimeoutSeconds(int euaApiTimeoutSeconds) {
    DriefCaseApplication.euaApiTimeoutSeconds = euaApiTimeoutSeconds;
  }

  public static void setStepCounterFeatureEnabled(boolean isStepCounterFeatureEnabled) {
    DriefCaseApplication.isStepCounterFeatureEnabled = isStepCounterFeatureEnabled;
  }

  public static void storePrefString(String key, String value) {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        prefs.edit().putString(key, value).apply();
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
  }

  public static void setLightModeEnglishNote(String lightModeEnglishNote) {
    DriefCaseApplication.lightModeEnglishNote = lightModeEnglishNote;
  }

  /**
   * The stored "IdentityId" wins over memory; the field is only the default. setIdentityId writes
   * prefs first and the field second, so both hold the same value unless the prefs write failed.
   */
  public static String getIdentityId() {
    try {
      SharedPreferences pref = getSecurePrefs();
      if (pref != null) {
        identityId = pref.getString("IdentityId", identityId);
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
    return identityId;
  }

  public static String getReferralCode() {
    return referralCode;
  }

  /**
   * Non-empty memory is returned as it is. Otherwise "ParentId" is read from prefs but not cached,
   * so while the field stays empty every call goes back to prefs. A read error or missing prefs
   * returns the empty or null field.
   */
  public static String getParentId() {
    if (parentId != null && !parentId.isEmpty()) {
      return parentId;
    }
    if (getSecurePrefs() != null) {
      try {
        return securePrefs.getString("ParentId", parentId);
      } catch (Exception e) {
        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
      }
    }
    return parentId;
  }

  public static SharedWithMeFragment getAnalyticsListener() {
    return analyticsListener;
  }
  public static boolean isDeepLinkHandled(){
    return isDeepLinkHandled;
  }
  public static void setSelectedDocuments(ArrayList selectedDocuments) {
    DriefCaseApplication.selectedDocuments = selectedDocuments;
  }

  public static void setExceptionalHistoryUrls(JSONArray exceptionalHistoryUrls) {
    DriefCaseApplication.exceptionalHistoryUrls = exceptionalHistoryUrls;
  }

  public static void setSetupComplete(boolean isSetupComplete) {
    DriefCaseApplication.isSetupComplete = isSetupComplete;
  }

  /**
   * Writes the field and the "reelsVersion" int. getReelsVersion reads the stored value back with
   * getInt, so the key must keep holding an int, or that read throws ClassCastException.
   */
  public static void setReelsVersion(int reelsVersion) {
    DriefCaseApplication.reelsVersion = reelsVersion;
    SharedPreferences prefs = DriefCaseApplication.getSecurePrefs();
    if (prefs != null) {
      prefs.edit().putInt("reelsVersion", reelsVersion).apply();
    }
  }

  public static void setLightModeHindiNote(String lightModeHindiNote) {
    DriefCaseApplication.lightModeHindiNote = lightModeHindiNote;
  }

  public static ConsentDetailInfo getConsentDetail() {
    return DriefCaseApplication.consentDetail;
  }

  public static Typeface getIconTypeface() {
    return iconTypeface;
  }

  public static String getAccountLabel() {
    return accountLabel;
  }

  public static boolean isDialogDismissed() {
    return isDialogDismissed;
  }

  /**
   * The inverse of isDemoMode: true in normal use, false once setDemoMode(true) has run.
   */
  public static boolean isNotDemoMode() {
    return !isDemoMode;
  }

  public static void setSelectedItems(ArrayList selectedItems) {
    DriefCaseApplication.selectedItems = selectedItems;
  }

  /**
   * Memory and "FamilyMemberId" are written together. getFamilyMemberId consults prefs only while
   * memory already holds a non-empty id.
   */
  public static void setFamilyMemberId(String familyMemberId) {
    DriefCaseApplication.familyMemberId = familyMemberId;
    SharedPreferences prefs = DriefCaseApplication.getSecurePrefs();
    if(prefs != null){
      prefs.edit().putString("FamilyMemberId", familyMemberId).apply();
    }
  }

  public static void setLanguageChanged(boolean isChanged) {
    DriefCaseApplication.isLanguageChanged = isChanged;
  }

  public static void setSelectedServiceName(String selectedServiceName) {
    DriefCaseApplication.selectedServiceName = selectedServiceName;
  }

  public static void setNormalModeEnglishNote(String normalModeEnglishNote) {
    DriefCaseApplication.normalModeEnglishNote = normalModeEnglishNote;
  }

  public static HashMap getCacheMap() {
    return cacheMap;
  }

  public static Intent getPendingIntent() {
    return pendingIntent;
  }

  /**
   * Does not use the field as a source. With prefs available it returns the stored "ctSignUpType"
   * or "", replacing any value setCtSignUpType put in memory. Only when prefs are null or the read
   * fails does the in-memory value come back.
   */
  public static String getCtSignUpType() {
    try {
      SharedPreferences pref = getSecurePrefs();
      if (pref != null) {
        ctSignUpType = pref.getString("ctSignUpType", "");
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
    return ctSignUpType;
  }

  public static boolean isLogoutMenuShownOutside() {
    return logoutMenuShownOutside;
  }

  public static void setSavedState(Bundle b) {
    savedState = b;
  }

  public static void setLastError(String lastError) {
    DriefCaseApplication.lastError = lastError;
  }

  public static void setUhiEnabled(boolean isUhiEnabled) {
    DriefCaseApplication.isUhiEnabled = isUhiEnabled;
  }

  public static void setModeSwitchNoteDisplayDuration(int modeSwitchNoteDisplayDuration) {
    DriefCaseApplication.modeSwitchNoteDisplayDuration = modeSwitchNoteDisplayDuration;
  }

  public static void setNormalModeHindiNote(String normalModeHindiNote) {
    DriefCaseApplication.normalModeHindiNote = normalModeHindiNote;
  }

  public static Context getAppContext() {
    return appContext;
  }

  public static String getPendingAction() {
    return pendingAction;
  }

  public static String getTitle() {
    return title;
  }

  public static String getSelectedUserType() {
    return selectedUserType;
  }

  public static boolean isPremium() {
    return isPremium;
  }

  public static void setAmazonPharmacyUploadFileSizeLimit(int amazonPharmacyUploadFileSizeLimit) {
    DriefCaseApplication.amazonPharmacyUploadFileSizeLimit = amazonPharmacyUploadFileSizeLimit;
  }

  public static void setModelList(ArrayList modelList) {
    DriefCaseApplication.modelList = modelList;
  }

  public static void setTermsAccepted(boolean termsAccepted) {
    DriefCaseApplication.termsAccepted = termsAccepted;
  }

  public static void setRelationshipList(JSONObject relationshipList) {
    DriefCaseApplication.relationshipList = relationshipList;
  }

  /**
   * Prefs "Token" first, then memory. getAuthToken reads "Token" back with memory as default, so
   * if the prefs write fails the token is still readable for the rest of this process.
   */
  public static void setAuthToken(String authToken) {
    SharedPreferences pref = DriefCaseApplication.getSecurePrefs();
    if (pref != null) {
      try {
        pref.edit().putString("Token", authToken).apply();
      } catch (Exception e) {
        AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
      }
    }

    DriefCaseApplication.authToken = authToken;
  }

  /**
   * The stored "CurrentDayStepCount" replaces the field on every call and defaults to "0". While
   * prefs are available, a count that was never saved therefore reads "0", not the field's initial
   * "".
   */
  public static String getCurrentDayStepCount() {
    try {
      SharedPreferences pref = getSecurePrefs();
      if (pref != null) {
        currentDayStepCount = pref.getString("CurrentDayStepCount", "0");
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
    return currentDayStepCount;
  }

  public static String getPreviousScreen() {
    return previousScreen;
  }

  public static String getCurrentLocation() {
    return currentLocation;
  }
  public static String getDayStepCount(){
    try {
      SharedPreferences pref = getSecurePrefs();
      if(pref != null) {
        dayStepCount = pref.getString("DayStepCount", "0");
      }
    }catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
    return dayStepCount;
  }

  public static boolean isWalletReady() {
    return isWalletReady;
  }

  public static void setApiTimeoutInterval(int apiTimeoutInterval) {
    DriefCaseApplication.apiTimeoutInterval = apiTimeoutInterval;
  }

  public static void setProgramIconUrl(String programIconUrl) {
    DriefCaseApplication.programIconUrl = programIconUrl;
  }

  public static void setUserFlag(boolean userFlag) {
    DriefCaseApplication.userFlag = userFlag;
  }

  public static void setReturningUserUiDetails(JSONObject returningUserUiDetails) {
    DriefCaseApplication.returningUserUiDetails = returningUserUiDetails;
  }

  public static void setRefreshIntervalSeconds(int refreshIntervalSeconds) {
    DriefCaseApplication.refreshIntervalSeconds = refreshIntervalSeconds;
  }

  /**
   * A generic reader; readPrefByKey, fetchPrefString, loadPrefString, getPrefString,
   * readStoredString and getStoredValue share this body. A missing key, null prefs or any
   * exception, such as ClassCastException when the key holds a non-string value, all give "".
   * Callers cannot tell an absent value from a stored empty one.
   */
  public static String readPrefString(String key) {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        return prefs.getString(key, "");
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
    return "";
  }

  public static Typeface getMediumTypeface() {
    return mediumTypeface;
  }

  public static String getSelectedSubscription() {
    return selectedSubscription;
  }

  public static String getTokenKey() {
    return tokenKey;
  }

  public static boolean isPmJayBannerEnabled() {
    return isPmJayBannerEnabled;
  }

  public static void setOnboarded(boolean isOnboarded) {
    DriefCaseApplication.isOnboarded = isOnboarded;
  }

  public static void setNhaThemeIconUrl(String nhaThemeIconUrl) {
    DriefCaseApplication.nhaThemeIconUrl = nhaThemeIconUrl;
  }

  /**
   * Memory is set first, so getRsaPrivateKey, which checks memory before anything else, returns
   * the new key at once. The store write runs on a new single-thread executor; calling shutdown()
   * right after execute() still lets that queued task finish and only blocks new submissions. The
   * prefs write then runs on the calling thread, so two copies are kept besides memory.
   */
  public static void setRsaPrivateKey(String rsaPrivateKey) {
    DriefCaseApplication.rsaPrivateKey = rsaPrivateKey;
    ExecutorService executor = Executors.newSingleThreadExecutor();
    executor.execute(() -> {
      // The store is read into a local when the task runs, not when it is queued. If the store is
      // still null at that point, only memory and prefs receive the key.
      LocalDocumentStore localStore = store;
      if(localStore != null){
        localStore.saveKey("RSA_PVT_KEY", "RSA_PVT_KEY", rsaPrivateKey);
      }
    });
    executor.shutdown();
    SharedPreferences prefs = DriefCaseApplication.getSecurePrefs();
    if (prefs != null) {
      prefs.edit().putString("RSA_PVT_KEY", rsaPrivateKey).apply();
    }
  }

  public static void setTokenHistoryLimit(String tokenHistoryLimit) {
    DriefCaseApplication.tokenHistoryLimit = tokenHistoryLimit;
  }

  public static int getNonMonetorySlideDuration() {
    return nonMonetorySlideDuration;
  }

  public static Typeface getRegularTypeface() {
    return regularTypeface;
  }

  public static ArrayList getAbhaAddressList() {
    return abhaAddressList;
  }

  public static String getPageTitle() {
    return pageTitle;
  }

  public static boolean isStepCounterFeatureEnabled() {
    return isStepCounterFeatureEnabled;
  }

  public static void setDoctorSearchContext(DoctorSearchResultContextClass context) {
    DriefCaseApplication.doctorSearchContext = context;
  }

  public static void setProgramName(String programName) {
    DriefCaseApplication.programName = programName;
  }

  public static void setInAppAdConfigs(JSONArray inAppAdConfigs) {
    DriefCaseApplication.inAppAdConfigs = inAppAdConfigs;
  }
  public static void setRunningTokenApiWaitInterval(long runningTokenApiWaitInterval) {
    DriefCaseApplication.runningTokenApiWaitInterval = runningTokenApiWaitInterval;
  }

  public static void setRetryCount(int retryCount) {
    DriefCaseApplication.retryCount = retryCount;
  }

  public static int getLightModeSwitchDuration() {
    return lightModeSwitchDuration;
  }

  public static Typeface getSemiBoldTypeface() {
    return semiBoldTypeface;
  }

  public static String getPmJayEnglishBannerUrl() {
    return pmJayEnglishBannerUrl;
  }

  public static String getSearchQuery() {
    return searchQuery;
  }
  public static boolean isSetupComplete(){
    return isSetupComplete;
  }
  public static void setSessionToken(String sessionToken) {
    DriefCaseApplication.sessionToken = sessionToken;
  }

  public static void setGoogleWalletIssuerId(String googleWalletIssuerId) {
    DriefCaseApplication.googleWalletIssuerId = googleWalletIssuerId;
  }

  public static void setBlogsPageJsEnabled(boolean isBlogsPageJsEnabled) {
    DriefCaseApplication.isBlogsPageJsEnabled = isBlogsPageJsEnabled;
  }

  public static void setCurrentRunningTokenEnabled(boolean isCurrentRunningTokenEnabled) {
    DriefCaseApplication.isCurrentRunningTokenEnabled = isCurrentRunningTokenEnabled;
  }

  public static void setUserVerified(boolean isUserVerified) {
    DriefCaseApplication.isUserVerified = isUserVerified;
  }

  public static int getServicesCacheInterval() {
    return servicesCacheInterval;
  }

  public static String getServerMessage() {
    return serverMessage;
  }

  public static String getDeepLink() {
    return deepLink;
  }

  public static String getStepCounterHint() {
    return stepCounterHint;
  }

  public static boolean isLanguageChanged() {
    return isLanguageChanged;
  }

  public static void setBannerAutoSlideEnabled(boolean isBannerAutoSlideEnabled) {
    DriefCaseApplication.isBannerAutoSlideEnabled = isBannerAutoSlideEnabled;
  }

  public static void setGoogleWalletPassObjectId(String googleWalletPassObjectId) {
    DriefCaseApplication.googleWalletPassObjectId = googleWalletPassObjectId;
  }

  public static void setOffersPageJsEnabled(boolean isOffersPageJsEnabled) {
    DriefCaseApplication.isOffersPageJsEnabled = isOffersPageJsEnabled;
  }

  public static void setRunningTokenUpdatedAt(String runningTokenUpdatedAt) {
    SharedPreferences prefs = DriefCaseApplication.getSecurePrefs();
    if(prefs != null){
      prefs.edit().putString("RunningTokenLastUpdatedTime", runningTokenUpdatedAt).apply();
    }
    DriefCaseApplication.runningTokenUpdatedAt = runningTokenUpdatedAt;
  }

  public static void setSearchEnabled(boolean isSearchEnabled) {
    DriefCaseApplication.isSearchEnabled = isSearchEnabled;
  }

  public static int getCacheDuration() {
    return cacheDuration;
  }

  public static boolean isHapticEnabled() {
    return isHapticEnabled;
  }

  public static int getPortalAppApiTimeoutSeconds() {
    return portalAppApiTimeoutSeconds;
  }

  public static String getOnboardingTitle() {
    return onboardingTitle;
  }

  /**
   * The inverse of termsAccepted, which starts false, so this returns true until
   * setTermsAccepted(true) runs.
   */
  public static boolean isTermsNotAccepted() {
    return !termsAccepted;
  }

  public static void setBannerAutoSlideInterval(long bannerAutoSlideInterval) {
    DriefCaseApplication.bannerAutoSlideInterval = bannerAutoSlideInterval;
  }
  public static void setGoogleWalletTokenExpiryDuration(int googleWalletTokenExpiryDuration) {
    DriefCaseApplication.googleWalletTokenExpiryDuration = googleWalletTokenExpiryDuration;
  }

  public static void setJsWhitelistedDomains(JSONArray jsWhitelistedDomains) {
    DriefCaseApplication.jsWhitelistedDomains = jsWhitelistedDomains;
  }

  public static void setRunningTokenNumber(String runningTokenNumber) {
    SharedPreferences prefs = DriefCaseApplication.getSecurePrefs();
    if(prefs != null){
      prefs.edit().putString("RunningTokenNumber", runningTokenNumber).apply();
    }
    DriefCaseApplication.runningTokenNumber = runningTokenNumber;
  }

  public static void setUserApiTimeoutSeconds(int userApiTimeoutSeconds) {
    DriefCaseApplication.userApiTimeoutSeconds = userApiTimeoutSeconds;
  }

  /**
   * Null before onCreate. getAppUserId calls through this without checking for null.
   */
  public static LocalDocumentStore getAppStorage() {
    return store;
  }

  /**
   * Refreshes the field from the stored "isDeviceTokenUpdated", with memory as default, and
   * returns its inverse: true while the flag is false or absent, false after
   * setDeviceTokenUpdated(true). Example: a fresh install with nothing stored and the field false
   * returns true.
   */
  public static boolean isDeviceTokenUpdated() {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        DriefCaseApplication.deviceTokenUpdated = prefs.getBoolean("isDeviceTokenUpdated", deviceTokenUpdated);
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
    return !deviceTokenUpdated;
  }

  public static long getOtpIntervalMillis() {
    return otpIntervalMillis;
  }

  public static String getPendingCount() {
    return pendingCount;
  }

  public static boolean isDataSyncing() {
    return isDataSyncing;
  }

  public static void setHealthCardList(JSONArray healthCardList) {
    DriefCaseApplication.healthCardList = healthCardList;
  }

  public static void setRegisterUserRequest(RegisterUserMobileRequestModel request) {
    DriefCaseApplication.registerUserRequest = request;
  }

  public static void setDataSyncing(boolean isDataSyncing) {
    DriefCaseApplication.isDataSyncing = isDataSyncing;
  }
  public static void setRunningTokenRefreshDisableInterval(long runningTokenRefreshDisableInterval) {
    DriefCaseApplication.runningTokenRefreshDisableInterval = runningTokenRefreshDisableInterval;
  }
  public static void setDocumentDisabled(boolean isDocumentDisabled) {
    DriefCaseApplication.isDocumentDisabled = isDocumentDisabled;
  }

  public static String getAppVersion() {
    return appVersion;
  }

  /**
   * The prefs-only "ISDELETED" flag. It is false when absent, when prefs are null or on error.
   * setDeleted writes the same key and keeps no field.
   */
  public static boolean isDeleted() {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        return prefs.getBoolean("ISDELETED", false);
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
    return false;
  }

  public static int getPostTokenCloseButtonDelaySeconds() {
    return postTokenCloseButtonDelaySeconds;
  }

  public static long getWalletRefreshSeconds() {
    return walletRefreshSeconds;
  }
  public static boolean isNotificationShown(){
    return isNotificationShown;
  }
  public static void setCachedKeys(String[] cachedKeys) {
    DriefCaseApplication.cachedKeys = cachedKeys;
  }
  public static void setFirstRun(boolean isFirstRun) {
    DriefCaseApplication.isFirstRun = isFirstRun;
  }
  public static void setScanAndPayHipCacheDuration(int scanAndPayHipCacheDuration){
    DriefCaseApplication.scanAndPayHipCacheDuration = scanAndPayHipCacheDuration;
  }
  public static void setUserDisplayName(String userDisplayName){
    DriefCaseApplication.userDisplayName = userDisplayName;
  }

  public static ArrayList getPendingRequests() {
    return pendingRequests;
  }

  public static boolean isGoogleWalletTokenNumberEnabled() {
    return isGoogleWalletTokenNumberEnabled;
  }

  // Uses the session value first, then the stored one; falls back to "English".
  public static String getLanguageCode(String key) {
    // The session value wins whatever key is passed, so a language saved under one key is returned
    // even when another key is asked for, until the process restarts.
    if (!(languageCode == null || languageCode.isEmpty())) {
      return languageCode;
    }
    if (getSecurePrefs() != null) {
      try {
        languageCode = securePrefs.getString(key, "");
      } catch (Exception e) {
        AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
      }
    }
    // Null can reach this point after saveLanguageCode(key, null) when prefs are missing or the
    // read fails. Turning it into "" keeps the isEmpty check below from throwing.
    if (languageCode == null) {
      languageCode = "";
    }

    // The "English" fallback is not cached. The field stays "", so every later call reads prefs
    // again until a language is saved.
    if (languageCode.isEmpty()) {
      return "English";
    }

    return languageCode;
  }

  public static String getWalletBalance() {
    return walletBalance;
  }

  public static boolean isPostTokenReelEnabled() {
    return isPostTokenReelEnabled;
  }
  public static void setReminderList(ArrayList reminderList) {
    DriefCaseApplication.reminderList = reminderList;
  }
  public static void setItemList(ArrayList itemList) {
    DriefCaseApplication.itemList = itemList;
  }

  public static void setClientSecret(String clientSecret) {
    DriefCaseApplication.clientSecret = clientSecret;
  }

  public static void setLinkedAccounts(ArrayList linkedAccounts) {
    DriefCaseApplication.linkedAccounts = linkedAccounts;
  }

  public static void setPhrProfileResponse(V3PhrProfileResponse phrProfileResponse) {
    DriefCaseApplication.phrProfileResponse = phrProfileResponse;
  }

  public static String getDefaultRelationshipId() {
    return defaultRelationshipId;
  }

  public static boolean isLightModeDashboardEnabled() {
    return isLightModeDashboardEnabled;
  }

  public static String readPrefByKey(String key) {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        return prefs.getString(key, "");
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
    return "";
  }

  public static int getStepCounterFetchDays() {
    return stepCounterFetchDays;
  }

  public static boolean isCurrentRunningTokenEnabled(){
    return isCurrentRunningTokenEnabled;
  }
  public static void setFavoriteList(ArrayList favoriteList) {
    DriefCaseApplication.favoriteList = favoriteList;
  }
  public static void setExtrasBundle(Bundle extrasBundle) {
    DriefCaseApplication.extrasBundle = extrasBundle;
  }

  public static void setLambdaApiTimeoutSeconds(int lambdaApiTimeoutSeconds) {
    DriefCaseApplication.lambdaApiTimeoutSeconds = lambdaApiTimeoutSeconds;
  }

  public static void setPollIntervalSeconds(long pollIntervalSeconds) {
    DriefCaseApplication.pollIntervalSeconds = pollIntervalSeconds;
  }

  public static void setTokenValidityMinutes(int tokenValidityMinutes) {
    DriefCaseApplication.tokenValidityMinutes = tokenValidityMinutes;
  }
  public static JSONObject getDefaultServicesList(){
    return defaultServicesList;
  }
  public static boolean isMigrated(){
    return isMigrated;
  }

  /**
   * While the store exists, the field is overwritten from it on every call, even with null. The
   * field set by saveApiAuthKey is returned only while the store is still null.
   */
  public static String getApiAuthKey() {
    if (store != null) {
      apiAuthKey = store.getKeyValue("ApiAuthKey");
    }
    return apiAuthKey;
  }

  public static int getStepCounterUploadDataInterval() {
    return stepCounterUploadDataInterval;
  }

  public static boolean isAutoSyncEnabled() {
    return isAutoSyncEnabled;
  }

  public static void savePrefValue(String key, String value) {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        prefs.edit().putString(key, value).apply();
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
  }

  public static void setPaymentType(String paymentType) {
    DriefCaseApplication.paymentType = paymentType;
  }

  public static void markLanguageSetByUser() {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        prefs.edit().putBoolean("IsLanguageSetByUser", true).apply();
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
  }

  public static void setLinkedRecords(ArrayList linkedRecords) {
    DriefCaseApplication.linkedRecords = linkedRecords;
  }
  public static ArrayList getLinkedRecords() {
    return linkedRecords;
  }
  /**
   * Runs on a background thread that onCreate starts when securePrefs is still null. A failure is
   * only logged and leaves securePrefs null, so the next getSecurePrefs call tries again and,
   * unlike this method, wipes the file if it hits a SecurityException.
   */
  public void initSecurePrefs(){
    try{
      MasterKey masterKey =
          new MasterKey.Builder(getApplicationContext(), "_androidx_security_master_key_")
              .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
              .build();

      // The key alias, the file name "my_prefs" and both schemes must stay identical to those in
      // getSecurePrefs. If either path used a different file or key, the two would open different
      // stores, and values written through one would be missing from the other.
      securePrefs = EncryptedSharedPreferences.create(
          getApplicationContext(),
          "my_prefs",
          masterKey,
          EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
          EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
      );
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
  }

  public static void setVideoCompletionRatio(double videoCompletionRatio) {
    DriefCaseApplication.videoCompletionRatio = videoCompletionRatio;
  }

  /**
   * The stored "DeviceToken" wins over memory. setDeviceToken writes prefs first and memory after,
   * so the two match unless the prefs write fails.
   */
  public static String getDeviceToken() {
    try {
      SharedPreferences pref = getSecurePrefs();
      if (pref != null) {
        deviceToken = pref.getString("DeviceToken", deviceToken);
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
    return deviceToken;
  }

  public static boolean isSignupInProgress() {
    return isSignupInProgress;
  }

  public static String fetchPrefString(String key) {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        return prefs.getString(key, "");
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
    return "";
  }

  public static String getSurveyFormSubmissionUrl() {
    return surveyFormSubmissionUrl;
  }

  public static boolean isConsentGiven() {
    return isConsentGiven;
  }

  public static void setBlurredCardUrl(String blurredCardUrl) {
    DriefCaseApplication.blurredCardUrl = blurredCardUrl;
  }

  public static void setHeartRateBetaNoteEnabled(boolean isHeartRateBetaNoteEnabled) {
    DriefCaseApplication.isHeartRateBetaNoteEnabled = isHeartRateBetaNoteEnabled;
  }

  public static void writePrefString(String key, String value) {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        prefs.edit().putString(key, value).apply();
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
  }

  public static void setVisibilityAutoScrollEnabled(boolean isVisibilityAutoScrollEnabled) {
    DriefCaseApplication.isVisibilityAutoScrollEnabled = isVisibilityAutoScrollEnabled;
  }

  public static String getPrivacyUrl() {
    return privacyUrl;
  }

  public static boolean isLoginFlag() {
    return loginFlag;
  }

  public static String loadPrefString(String key) {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        return prefs.getString(key, "");
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
    return "";
  }

  public static String getCurrentUserId() {
    return currentUserId;
  }

  public static boolean isAbhaCreated() {
    return isAbhaCreated;
  }

  public static void setDocProcessingDaysInfo(String docProcessingDaysInfo) {
    DriefCaseApplication.docProcessingDaysInfo = docProcessingDaysInfo;
  }
  public static void setPlaceholderText(String placeholderText){
    DriefCaseApplication.placeholderText = placeholderText;
  }
  /**
   * "LastUsedServiceId" is written to prefs before memory, and getLastUsedServiceId reads it back
   * with memory as default. This setter has no try/catch, so an exception from the editor reaches
   * the caller.
   */
  public static void setLastUsedServiceId(String lastUsedServiceId) {
    SharedPreferences prefs = getSecurePrefs();
    if(prefs != null){
      prefs.edit().putString("LastUsedServiceId", lastUsedServiceId).apply();
    }
    DriefCaseApplication.lastUsedServiceId = lastUsedServiceId;
  }

  public static void setContactEmail(String contactEmail) {
    DriefCaseApplication.contactEmail = contactEmail;
  }

  public static String getTermsUrl() {
    return termsUrl;
  }

  public static boolean isRegistered() {
    return isRegistered;
  }

  public static String getPrefString(String key) {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        return prefs.getString(key, "");
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
    return "";
  }

  public static String getLightModeEnglishNote() {
    return lightModeEnglishNote;
  }

  public static boolean isStepCounterEnabled() {
    return isStepCounterEnabled;
  }

  /**
   * Stores the fragment through the field's ProgressListener2 type. getConnectionHelper returns
   * the same instance, so the fragment stays referenced until this is called again.
   */
  public static void setConnectionHelper(UploadDocumentFragment uploadDocumentFragment) {
    connectionHelper = uploadDocumentFragment;
  }
  public static void setHeartRateLastReadingCacheInterval(int cacheInterval) {
    heartRateLastReadingCacheInterval = cacheInterval;
  }
  public static void setLastUsedShortCode(String lastUsedShortCode) {
    SharedPreferences prefs = getSecurePrefs();
    if(prefs != null){
      prefs.edit().putString("LastUsedShortCode", lastUsedShortCode).apply();
    }
    DriefCaseApplication.lastUsedShortCode = lastUsedShortCode;
  }

  public static void setLabelText(String labelText){
    DriefCaseApplication.labelText = labelText;
  }
  public static ArrayList getFamilyMembers(){
    return familyMembers;
  }

  public static boolean isUserFlag() {
    return userFlag;
  }

  /**
   * Creates the encrypted prefs on first use and caches them in securePrefs; later calls return
   * the cached instance without touching the key store. It depends on appContext, which onCreate
   * sets before anything else.
   */
  public static SharedPreferences getSecurePrefs(){
    if (securePrefs == null) {
      try {
        MasterKey masterKey =
            new MasterKey.Builder(getAppContext(), "_androidx_security_master_key_")
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build();

        // The master key is AES256_GCM. Pref names are encrypted with AES256_SIV, which is
        // deterministic, so the same key name always maps to the same stored entry and lookups by
        // name keep working. Pref values are encrypted with AES256_GCM.
        securePrefs = EncryptedSharedPreferences.create(
            getAppContext(),
            "my_prefs",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
      } catch (SecurityException e) {
        // Wipe the stored prefs and try once more.
        getAppContext().getSharedPreferences("my_prefs", MODE_PRIVATE).edit().clear().apply();
        // The wipe removes every stored entry, login data and tokens included, and this second
        // attempt uses the same key alias and file. If it also fails, securePrefs stays null,
        // every caller takes its no-prefs path, and the next call starts again from the top.
        try {
          MasterKey masterKey =
              new MasterKey.Builder(getAppContext(), "_androidx_security_master_key_")
                  .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                  .build();

          securePrefs = EncryptedSharedPreferences.create(
              getAppContext(),
              "my_prefs",
              masterKey,
              EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
              EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
          );
        } catch (Exception ex) {
          // Prints the first SecurityException, not ex from the retry.
          e.printStackTrace();
        }
      } catch (Exception e) {
        // Any other failure is logged, with no wipe and no retry.
        AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
      }
    }
    // Null when both attempts failed or when appContext was not set yet. No failure is remembered,
    // so each call while this is null tries again.
    return securePrefs;
  }

  public static String getLightModeHindiNote() {
    return lightModeHindiNote;
  }

  public static boolean isDocumentDisabled() {
    return isDocumentDisabled;
  }

  public static void setCertificateKey(String key) {
    certificateKey = key;
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        prefs.edit().putString("certificateKey", key).apply();
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
  }

  public static void setSelectedCategory(String selectedCategory) {
    DriefCaseApplication.selectedCategory = selectedCategory;
  }

  public static void setConsentVersion(String consentVersion) {
    DriefCaseApplication.consentVersion = consentVersion;
  }

  public static void setReferenceId(String referenceId) {
    DriefCaseApplication.referenceId = referenceId;
  }

  public static UserSessionThread getUserSessionThread() {
    return userSessionThread;
  }

  public static ArrayList getPendingSyncList() {
    return pendingSyncList;
  }

  public static JSONArray getInAppAdConfigs() {
    return inAppAdConfigs;
  }

  /**
   * Gives the same result as the readers above, except there is no try/catch: a ClassCastException
   * from a non-string value under the key reaches the caller.
   */
  public static String getPrefValue(String key) {
    SharedPreferences prefs = getSecurePrefs();
    if (prefs != null) {
      return prefs.getString(key, "");
    }
    return "";
  }
  public static String getNormalModeEnglishNote() {

    return normalModeEnglishNote;
  }
  public static boolean isVisibilityAutoScrollEnabled() {

    return isVisibilityAutoScrollEnabled;
  }

  public static void setRecordsJson(JSONArray recordsJson) {
    DriefCaseApplication.recordsJson = recordsJson;
  }
  public static void setBetaLabel(String betaLabel) {
    DriefCaseApplication.betaLabel = betaLabel;
  }

  public static void setLockerSetupRequest(LockerSetupRequestModel request) {
    lockerSetupRequest = request;
  }


  public static void setSelectedLocation(String selectedLocation) {
    DriefCaseApplication.selectedLocation = selectedLocation;
  }
  /**
   * Wipes the prefs but keeps the two ad keys. The two values are read first, every other key is
   * removed and applied, and then both are written back through the same editor and applied again.
   */
  public static void clearPrefsExceptAds() {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        // Backup important values
        String adsDisabledTime = prefs.getString("AdsDisabledTime", null);
        // A missing AdsDisabledTime is read as null and written back as null. A missing boolean is
        // written back as false, so afterwards the key exists with false.
        boolean isAdsDisabledForStaff = prefs.getBoolean("IsAdsDisabledForStaff", false);


        // Remove every other pref
        Map<String, ?> allPrefs = prefs.getAll();
        SharedPreferences.Editor editor = prefs.edit();

        // Removals only collect in the editor and take effect at apply(), so iterating over the
        // keys returned by getAll() is not disturbed by them.
        for (String key : allPrefs.keySet()) {
          if (!key.equals("AdsDisabledTime") && !key.equals("IsAdsDisabledForStaff")) {
            editor.remove(key);
          }
        }
        editor.apply();

        // Restore important values
        editor.putString("AdsDisabledTime", adsDisabledTime);
        editor.putBoolean("IsAdsDisabledForStaff", isAdsDisabledForStaff);

        editor.apply();
      }
    }
    catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
  }

  public static String[] getStringList() {
    return stringList;
  }

  public static boolean isBlogsPageJsEnabled() {
    return isBlogsPageJsEnabled;
  }
  /**
   * Follows the same pattern as getServicesVersion: the stored "reelsVersion", defaulting to 1,
   * replaces the field on each call, and the field survives only while prefs are null.
   */
  public static int getReelsVersion() {
    SharedPreferences p = DriefCaseApplication.getSecurePrefs();
    if (p != null) {
      reelsVersion = p.getInt("reelsVersion", 1);
    }
    return reelsVersion;
  }

  public static String getNormalModeHindiNote() {
    return normalModeHindiNote;
  }

  /* Initialize typefaces used by the app and set it to the static variables */
  private void initTypefaces() {
    // Runs on a background thread started by onCreate, so the typeface getters return null until
    // it finishes. All five loads share one try: if one asset fails to load, the fonts after it
    // stay null, while those loaded before it are kept.
    try {
      iconTypeface = Typeface.createFromAsset(getAssets(), getString(R.string.icon_typeface_filename));
      regularTypeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_inter_regular_filename));
      boldTypeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_inter_bold_filename));
      mediumTypeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_inter_medium_filename));
      semiBoldTypeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_inter_semi_bold_filaname));
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }

  }

  public static void setCmApiTimeoutSeconds(int cmApiTimeoutSeconds) {
    DriefCaseApplication.cmApiTimeoutSeconds = cmApiTimeoutSeconds;
  }

  public static void setHeartRateResultBetaNote(String heartRateResultBetaNote) {
    DriefCaseApplication.heartRateResultBetaNote = heartRateResultBetaNote;
  }

  public static void setLoginDetailsCacheInterval(int loginDetailsCacheInterval) {
    DriefCaseApplication.loginDetailsCacheInterval = loginDetailsCacheInterval;
  }

  public static String getReportDownloadUrl() {
    return reportDownloadUrl;
  }

  public static DocumentListFragment getDataRequester() {
    return dataRequester;
  }

  public static boolean isOffersPageJsEnabled() {
    return isOffersPageJsEnabled;
  }

  public static String getSelectedServiceName() {
    return selectedServiceName;
  }

  /**
   * The stored "Token" wins, with memory as default, and a read error keeps the field. This pairs
   * with setAuthToken, which writes the same key.
   */
  public static String getAuthToken() {
    SharedPreferences pref = getSecurePrefs();
    if (pref != null) {
      try {
        authToken = pref.getString("Token", authToken);
      } catch (Exception e) {
        AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
      }
    }
    return authToken;
  }

  public static void persistPrefPair(String key, String value) {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        prefs.edit().putString(key, value).apply();
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
  }

  public static void setAppStoreLink(String appStoreLink) {
    DriefCaseApplication.appStoreLink = appStoreLink;
  }

  public static void setHeartRateFeedbackFormUrl(String heartRateFeedbackFormUrl){
    DriefCaseApplication.heartRateFeedbackFormUrl = heartRateFeedbackFormUrl;
  }

  /**
   * Writes "MainUserPinCode" to prefs and then to memory. getMainUserPin re-reads the stored
   * value, so memory is what it returns only when prefs can't be read.
   */
  public static void setMainUserPin(String pin) {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        prefs.edit().putString("MainUserPinCode", pin).apply();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    mainUserPin = pin;
  }

  public static void setSessionListener(SearchResultFragment sessionResult) {
    sessionListener = sessionResult;
  }
  public static String getClientId(){
    return clientId;
  }
  public static String getDefaultDocumentType() {
    return defaultDocumentType;
  }
  public static JSONArray getJsWhitelistedDomains(){
    return jsWhitelistedDomains;
  }

  public static int getModeSwitchNoteDisplayDuration() {
    return modeSwitchNoteDisplayDuration;
  }

  public static int getRefreshIntervalSeconds() {
    return refreshIntervalSeconds;
  }

  public static void savePrefPair(String key, String value) {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        prefs.edit().putString(key, value).apply();
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
  }

  public static void setIdentityId(String identityId) {
    SharedPreferences pref = getSecurePrefs();
    if (pref != null) {
      try {
        pref.edit().putString("IdentityId", identityId).apply();
      } catch (Exception e) {
        AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
      }
    }
    DriefCaseApplication.identityId = identityId;
  }

  public static void setPendingToken(String pendingToken) {
    DriefCaseApplication.pendingToken = pendingToken;
  }

  public static void setPendingRequestMap(Hashtable pendingRequest) {
    pendingRequestMap = pendingRequest;
  }

  public static void setApiEndpoint(String endpoint) {
    apiEndpoint = endpoint;
  }

  public static String getUserIdentifier() {
    return userIdentifier;
  }

  public static String getBadgeCount() {
    return badgeCount;
  }

  public static boolean isFirstRun() {
    return isFirstRun;
  }

  public static JSONObject getRelationshipList() {
    return relationshipList;
  }

  public static String getTokenHistoryLimit(){
    return tokenHistoryLimit;
  }
  public static void setDeviceToken(String sDeviceToken) {
    try {
      SharedPreferences pref = getSecurePrefs();
      if (pref != null) {
        pref.edit().putString("DeviceToken", sDeviceToken).apply();
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
    deviceToken = sDeviceToken;
  }
  public static void setConsentDetail(ConsentDetailInfo detail) {
    DriefCaseApplication.consentDetail = detail;
  }
  public static void setReferralCode(String referralCode){
    DriefCaseApplication.referralCode = referralCode;
  }
  public static void setMemberAbhaListCacheInterval(int memberAbhaListCacheInterval){
    DriefCaseApplication.memberAbhaListCacheInterval = memberAbhaListCacheInterval;
  }

  public static void setMemberFullName(String memberFullName) {
    DriefCaseApplication.memberFullName = memberFullName;
  }
  public static int getAbhaCardCacheInterval() {
    return abhaCardCacheInterval;
  }

  public static String getApiBaseUrl() {
    return apiBaseUrl;
  }

  public static String getClientSecret(){
    return  clientSecret;
  }
  /**
   * The try covers only the read. The outcome matches the other readers, because getSecurePrefs
   * handles its own failures and returns null rather than throwing.
   */
  public static String readPrefValueSafe(String key) {
    SharedPreferences prefs = getSecurePrefs();
    if (prefs != null) {
      try {
        return prefs.getString(key, "");
      } catch (Exception e) {
        AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
      }
    }
    return "";
  }

  public static int getRetryCount() {
    return retryCount;
  }

  public static void storeStringValue(String key, String value) {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        prefs.edit().putString(key, value).apply();
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
  }

  public static void setCacheMap(HashMap cacheMap) {
    DriefCaseApplication.cacheMap = cacheMap;
  }
  /**
   * Stores the current time as epoch milliseconds under "InAppReview" as a long. The Date only
   * wraps System.currentTimeMillis() and returns it unchanged. Readers must use getLong for this
   * key, or they get a ClassCastException.
   */
  public static void recordInAppReviewTime() {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        Date date = new Date(System.currentTimeMillis());
        prefs.edit().putLong("InAppReview", date.getTime()).apply();
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
  }

  public static void setMemberListCacheInterval(int memberListCacheInterval) {
    DriefCaseApplication.memberListCacheInterval = memberListCacheInterval;
  }

  public static String getAbhaBaseUrl() {
    return abhaBaseUrl;
  }

  public static String getBlogUrl(){
    return blogUrl;
  }

  public static int getLambdaApiTimeoutSeconds() {
    return lambdaApiTimeoutSeconds;
  }

  public static String readPrefValueOrEmpty(String key) {
    SharedPreferences prefs = getSecurePrefs();
    if (prefs != null) {
      try {
        return prefs.getString(key, "");
      } catch (Exception e) {
        AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
      }
    }
    return "";
  }

  public static boolean isUserVerified() {
    return isUserVerified;
  }

  public static void saveStringToPrefs(String key, String value) {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        prefs.edit().putString(key, value).apply();
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
  }

  public static void setDocumentUploadEnabled(boolean isDocumentUploadEnabled) {
    DriefCaseApplication.isDocumentUploadEnabled = isDocumentUploadEnabled;
  }

  public static void setPendingIntent(Intent pendingIntent) {
    DriefCaseApplication.pendingIntent = pendingIntent;
  }

  public static void setMenuListCacheInterval(int menuListCacheInterval) {
    DriefCaseApplication.menuListCacheInterval = menuListCacheInterval;
  }

  /**
   * Memory is set and "healthIdOnDashboard" is stored, but getHealthIdOnDashboard and
   * getSelectedAbhaAddress read memory only. The stored copy is seen only by code that reads the
   * key directly, such as readPrefString("healthIdOnDashboard").
   */
  public static void setHealthIdOnDashboard(String abhaId) {
    DriefCaseApplication.healthIdOnDashboard = abhaId;
    storeStringValue("healthIdOnDashboard", abhaId);
  }

  public static int getAdsDisabledDurationForStaff() {
    return adsDisabledDurationForStaff;
  }

  public static String readStoredString(String key) {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        return prefs.getString(key, "");
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
    return "";
  }

  /**
   * A prefs-only flag set to true by markLanguageSetByUser. Nothing in this class writes false, so
   * once set it stays until the prefs are cleared, for example by clearPrefsExceptAds.
   */
  public static boolean isLanguageSetByUser() {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        return prefs.getBoolean("IsLanguageSetByUser", false);
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
    return false;
  }

  public static JSONObject getReturningUserUiDetails() {
    return returningUserUiDetails;
  }

  public static boolean isSearchEnabled() {
    return isSearchEnabled;
  }

  public static void setDeleted(boolean isDeleted) {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        prefs.edit().putBoolean("ISDELETED", isDeleted).apply();
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
  }

  public static void setCurrentDayStepCount(String currentDayStepCount) {
    DriefCaseApplication.currentDayStepCount = currentDayStepCount;
    try {
      SharedPreferences pref = getSecurePrefs();
      if(pref != null){
        pref.edit().putString("CurrentDayStepCount", currentDayStepCount).apply();
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
  }

  public static void setPendingAction(String pendingAction) {
    DriefCaseApplication.pendingAction = pendingAction;
  }

  public static void setMonetoryReels(ArrayList monetoryReels) {
    DriefCaseApplication.monetoryReels = monetoryReels;
  }

  public static void setTrackingId(String trackingId) {
    DriefCaseApplication.trackingId = trackingId;
  }
  /**
   * The stored "AdsDisabledTime" replaces the field, or "" when absent. The field, which starts as
   * null, is returned only when prefs are null or the read fails.
   */
  public static String getAdsDisabledTime() {
    try {
      SharedPreferences pref = getSecurePrefs();
      if (pref != null) {
        adsDisabledTime = pref.getString("AdsDisabledTime", "");
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
    return adsDisabledTime;
  }

  public static String getSessionId() {
    return sessionId;
  }

  public static String getStoredValue(String key) {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        return prefs.getString(key, "");
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
    return "";
  }

  /**
   * The lookup order is memory, then the store, then prefs. Once the store exists its answer is
   * final, even null, and prefs are not consulted; prefs serve only before onCreate has created
   * the store. Nothing read here is cached in memory, and an exception gives null.
   */
  public static String getRsaPrivateKey() {
    try {
      if (rsaPrivateKey != null) {
        return rsaPrivateKey;
      }
      if (store != null) {
        return store.getKeyValue("RSA_PVT_KEY");
      }
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        return prefs.getString("RSA_PVT_KEY", rsaPrivateKey);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static int getUserApiTimeoutSeconds() {
    return userApiTimeoutSeconds;
  }

  /**
   * Stores "LoginUserEmailID" and then memory. getLoginEmail reads that key with memory as
   * default.
   */
  public static void setLoginEmail(String loginEmail) {
    SharedPreferences pref = getSecurePrefs();
    if (pref != null) {
      try {
        pref.edit().putString("LoginUserEmailID", loginEmail).apply();
      } catch (Exception e) {
        AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
      }

    }
    DriefCaseApplication.loginEmail = loginEmail;
  }

  public static void setNonMonetorySlideDuration(int nonMonetorySlideDuration) {
    DriefCaseApplication.nonMonetorySlideDuration = nonMonetorySlideDuration;
  }

  public static void setPreviousScreen(String previousScreen) {
    DriefCaseApplication.previousScreen = previousScreen;
  }

  public static void setNdhmApiTimeoutSeconds(int ndhmApiTimeoutSeconds) {
    DriefCaseApplication.ndhmApiTimeoutSeconds = ndhmApiTimeoutSeconds;
  }

  public static void setServicesVersion(int servicesVersion) {
    DriefCaseApplication.servicesVersion = servicesVersion;
    SharedPreferences p = DriefCaseApplication.getSecurePrefs();
    if (p != null) {
      p.edit().putInt("servicesVersion", servicesVersion).apply();
    }
  }

  public static String getFcmToken() {
    return fcmToken;
  }

  public static int getEuaApiTimeoutSeconds() {
    return euaApiTimeoutSeconds;
  }

  public static String getLastUsedServiceId() {
    SharedPreferences prefs = getSecurePrefs();
    if(prefs != null) {
      lastUsedServiceId = prefs.getString("LastUsedServiceId", lastUsedServiceId);
    }
    return lastUsedServiceId;
  }

  public static long getRunningTokenApiWaitInterval(){
    return runningTokenApiWaitInterval;
  }
  public static UserLockerSubscriptionModel getLockerSubscription() {
    return lockerSubscription;
  }

  /** The locker whose auto-approval policy screen is opened (set by the locker list). */
  public static UserLockerDetailResponse getUserLockerDetail() {
    return userLockerDetail;
  }

  public static void setUserLockerDetail(UserLockerDetailResponse detail) {
    userLockerDetail = detail;
  }

  public static void setFirstName(String firstName) {
    SharedPreferences pref = getSecurePrefs();
    if (pref != null) {
      try {
        pref.edit().putString("FName", firstName).apply();
      } catch (Exception e) {
        AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
      }
    }
    DriefCaseApplication.firstName = firstName;
  }

  public static void setLightModeSwitchDuration(int lightModeSwitchDuration) {
    DriefCaseApplication.lightModeSwitchDuration = lightModeSwitchDuration;
  }

  public static void setServerMessage(String serverMessage) {
    DriefCaseApplication.serverMessage = serverMessage;
  }

  public static void setAbhaAddressLimitMessage(String message) {
    DriefCaseApplication.abhaAddressLimitMessage = message;
  }
  public static void setDeviceUuid(String deviceUuid) {
    DriefCaseApplication.deviceUuid = deviceUuid;
  }

  public static ArrayList getSelectedDocuments() {
    return selectedDocuments;
  }

  public static JSONArray getExceptionalHistoryUrls() {
    return exceptionalHistoryUrls;
  }

  public static String getLastUsedShortCode() {
    SharedPreferences prefs = getSecurePrefs();
    if(prefs != null) {
      lastUsedShortCode = prefs.getString("LastUsedShortCode", lastUsedShortCode);
    }
    return lastUsedShortCode;
  }

  /**
   * The stored "RunningTokenLastUpdatedTime" wins over memory. setRunningTokenUpdatedAt writes
   * that key before the field, so the two agree after a normal set.
   */
  public static String getRunningTokenUpdatedAt() {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        runningTokenUpdatedAt = prefs.getString("RunningTokenLastUpdatedTime", runningTokenUpdatedAt);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return runningTokenUpdatedAt;
  }

  public static String getUserDisplayName() {
    return userDisplayName;
  }

  /**
   * Memory is set first, then "UserID" in prefs. getAppUserId prefers a non-empty in-memory id.
   * Signing out (null) leaves the empty id the field starts with, so callers compare ids as before.
   */
  public static void setUserId(String userid) {
    userId = userid == null ? "" : userid;
    try {
      SharedPreferences pref = getSecurePrefs();
      if (pref != null) {
        pref.edit().putString("UserID", userid).apply();
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
  }

  public static void setServicesCacheInterval(int servicesCacheInterval) {
    DriefCaseApplication.servicesCacheInterval = servicesCacheInterval;
  }

  public static void setWalletLoading(boolean isWalletLoading) {
    DriefCaseApplication.isWalletLoading = isWalletLoading;
  }

  public static ArrayList getBloodStockList() {
    return bloodStockList;
  }

  public static void setBloodStockList(ArrayList bloodStockList) {
    DriefCaseApplication.bloodStockList = bloodStockList;
  }

  public static void setStepSummaries(ArrayList stepSummaries) {
    DriefCaseApplication.stepSummaries = stepSummaries;
  }

  public static void setAbhaHealthId(String abhaHealthId) {
    DriefCaseApplication.abhaHealthId = abhaHealthId;
  }

  public static ArrayList getSelectedItems() {
    return selectedItems;
  }

  /**
   * Prefs are consulted only when memory already holds a non-empty id, and then the stored
   * "FamilyMemberId" wins with memory as default. An empty or null field is returned as it is,
   * even when prefs hold an id. Examples: field "" after a restart and prefs "M" gives ""; field
   * "A" and prefs "M" gives "M".
   */
  public static String getFamilyMemberId() {
    if (getSecurePrefs() != null) {
      try {
        if (familyMemberId != null && !familyMemberId.isEmpty()) {
          return securePrefs.getString("FamilyMemberId", familyMemberId);
        }
      } catch (Exception e) {
        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
      }
    } else if (familyMemberId != null && !familyMemberId.isEmpty()) {
      // The same value the final return gives; without prefs, memory is the only source.
      return familyMemberId;
    }
    return familyMemberId;
  }
  public static String getConsentVersion() {
    return consentVersion;
  }
  /**
   * The stored "RunningTokenNumber" wins, with memory as default. setRunningTokenNumber writes
   * that key before the field.
   */
  public static String getRunningTokenNumber() {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        runningTokenNumber = prefs.getString("RunningTokenNumber", runningTokenNumber);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return runningTokenNumber;
  }

  public static V3PhrProfileResponse getPhrProfileResponse() {
    return phrProfileResponse;
  }

  public static void setLastName(String lastName) {
    SharedPreferences pref = getSecurePrefs();
    if (pref != null) {
      try {
        pref.edit().putString("LName", lastName).apply();
      } catch (Exception e) {
        AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
      }
    }
    DriefCaseApplication.lastName = lastName;
  }
  public static void setCacheDuration(int cacheDuration) {
    DriefCaseApplication.cacheDuration = cacheDuration;
  }
  public static void setVaultOpen(boolean isVaultOpen) {
    DriefCaseApplication.isVaultOpen = isVaultOpen;
  }

  public static void setNonMonetoryServicesRanking(JSONArray nonMonetoryServicesRanking) {
    DriefCaseApplication.nonMonetoryServicesRanking = nonMonetoryServicesRanking;
  }

  public static void setShareCounterId(String shareCounterId) {
    DriefCaseApplication.shareCounterId = shareCounterId;
  }

  public static Bundle getSavedState() {
    return savedState;
  }
  public static String getLastError() {
    return lastError;
  }

  public static LockerSetupRequestModel getLockerSetupRequest() {
    return lockerSetupRequest;
  }
  public static long getRunningTokenRefreshDisableInterval(){
    return runningTokenRefreshDisableInterval;
  }

  public static int getTokenValidityMinutes() {
    return tokenValidityMinutes;
  }

  /**
   * Memory first, then "MOBILENUMBER". getMobileNumber prefers non-empty memory, so a value set
   * here is read back without touching prefs. Setting "" sends getMobileNumber to prefs, where ""
   * has now been stored as well, so it returns "".
   */
  public static void setMobileNumber(String mobileNumber) {
    DriefCaseApplication.mobileNumber = mobileNumber;
    try {
      SharedPreferences pref = getSecurePrefs();
      if (pref != null) {
        pref.edit().putString("MOBILENUMBER", mobileNumber).apply();
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
  }

  public static void setDayStepCount(String dayStepCount) {
    DriefCaseApplication.dayStepCount = dayStepCount;
    try {
      SharedPreferences pref = getSecurePrefs();
      if (pref != null) {
        pref.edit().putString("DayStepCount", dayStepCount).apply();
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
  }
  public static void setLinkRequested(boolean isLinkRequested) {
    DriefCaseApplication.isLinkRequested = isLinkRequested;
  }

  public static void setNonMonetoryVideoCacheInterval(int nonMonetoryVideoCacheInterval) {
    DriefCaseApplication.nonMonetoryVideoCacheInterval = nonMonetoryVideoCacheInterval;
  }

  public static void setShareHipId(String shareHipId) {
    DriefCaseApplication.shareHipId = shareHipId;
  }

  public static int getAmazonPharmacyUploadFileSizeLimit() {
    return amazonPharmacyUploadFileSizeLimit;
  }

  public static ArrayList getModelList() {
    return modelList;
  }

  public static String getLoginEmail() {
    SharedPreferences pref = getSecurePrefs();
    if (pref != null) {
      try {
        loginEmail = pref.getString("LoginUserEmailID", loginEmail);
      } catch (Exception e) {
        AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
      }
    }
    return loginEmail;
  }

  public static ArrayList getLinkedAccounts() {
    return linkedAccounts;
  }
  public static double getVideoCompletionRatio() {
    return videoCompletionRatio;
  }

  public static void storePrefPairValue(String key, String value) {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        prefs.edit().putString(key, value).apply();
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
  }

  public static void setAppVersion(String appVersion) {
    DriefCaseApplication.appVersion = appVersion;
  }

  public static void setHapticEnabled(boolean isHapticEnabled) {
    DriefCaseApplication.isHapticEnabled = isHapticEnabled;
  }

  public static void setOffersUrl(String offersUrl) {
    DriefCaseApplication.offersUrl = offersUrl;
  }

  public static void setAnalyticsListener(SharedWithMeFragment analyticsListener) {
    DriefCaseApplication.analyticsListener = analyticsListener;
  }

  public static int getApiTimeoutInterval() {
    return apiTimeoutInterval;
  }

  public static Typeface getBoldTypeface() {
    return boldTypeface;
  }

  /**
   * The stored "FName" wins, with memory as default; setFirstName writes that key first.
   * getLastName works the same way with "LName".
   */
  public static String getFirstName() {
    SharedPreferences pref = getSecurePrefs();
    if (pref != null) {
      try {
        firstName = pref.getString("FName", firstName);
      } catch (Exception e) {
        AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
      }
    }
    return firstName;
  }

  public static long getPollIntervalSeconds() {
    return pollIntervalSeconds;
  }

  public static Context getHostContext() {
    return hostContext;
  }

  public static void commitPrefPair(String key, String value) {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        prefs.edit().putString(key, value).apply();
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
  }


  public static void setDefaultRelationshipId(String defaultRelationshipId) {
    DriefCaseApplication.defaultRelationshipId = defaultRelationshipId;
  }

  public static void setChangeLanguageEnabled(boolean isChangeLanguageEnabled) {
    DriefCaseApplication.isChangeLanguageEnabled = isChangeLanguageEnabled;
  }
  public static void setNotificationShown(boolean isShown){
    isNotificationShown = isShown;
  }

  public static void setDialogDismissed(boolean isDialogDismissed) {
    DriefCaseApplication.isDialogDismissed = isDialogDismissed;
  }

  public static DoctorSearchResultContextClass getDoctorSearchContext() {
    return doctorSearchContext;
  }

  public static String getProgramIconUrl() {
    return programIconUrl;
  }

  /**
   * Lookup order is non-empty memory, then "UserID" in prefs (with memory as the default), then
   * the local store's user id. The store step needs onCreate to have created the store whenever
   * neither memory nor prefs hold an id. The null and empty branches below do the same thing.
   * Not named getUserId: a static method of that name clashes with ContextWrapper.getUserId().
   */
  public static String getAppUserId() {
    if (!(userId == null || userId.isEmpty())) {
      return userId;
    }

    if (getSecurePrefs() != null) {
      try {
        userId = securePrefs.getString("UserID", userId);
      } catch (Exception e) {
        AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
      }
    }

    // Falls back to the local store when the prefs hold no user id
    if (userId == null) {
      String dbUserId = getAppStorage().getStoredUserId();
      if (dbUserId != null && !dbUserId.isEmpty()) {
        userId = dbUserId;
      }
    } else if (userId.isEmpty()) {
      String dbUserId = getAppStorage().getStoredUserId();
      if (dbUserId != null && !dbUserId.isEmpty()) {
        userId = dbUserId;
      }
    }
    return userId;
  }

  public static void setDefaultServicesList(JSONObject defaultServicesList) {
    DriefCaseApplication.defaultServicesList = defaultServicesList;
  }

  /**
   * The flag is stored before the field. isDeviceTokenUpdated reads it back and returns the
   * inverse, so passing true here makes that method return false.
   */
  public static void setDeviceTokenUpdated(boolean deviceTokenUpdated) {
    try {
      SharedPreferences pref = getSecurePrefs();
      if (pref != null) {
        pref.edit().putBoolean("isDeviceTokenUpdated", deviceTokenUpdated).apply();
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
    DriefCaseApplication.deviceTokenUpdated = deviceTokenUpdated;
  }

  public static void setPostTokenServicesDisplayDuration(int postTokenServicesDisplayDuration) {
    DriefCaseApplication.postTokenServicesDisplayDuration = postTokenServicesDisplayDuration;
  }
  public static void setAutoSyncEnabled(boolean isAutoSyncEnabled) {
    DriefCaseApplication.isAutoSyncEnabled = isAutoSyncEnabled;
  }

  public static String getLastPassId() {
    return lastPassId;
  }
  public static String getNhaThemeIconUrl() {
    return nhaThemeIconUrl;
  }

  public static String getLastName() {
    SharedPreferences pref = getSecurePrefs();
    if (pref != null) {
      try {
        lastName = pref.getString("LName", lastName);
      } catch (Exception e) {
        AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
      }
    }
    return lastName;
  }

  public static boolean isAbhaCreationAddressMandatory(){
    return isAbhaCreationAddressMandatory;
  }
  /**
   * Unlike the writers above, the try covers only the write. getSecurePrefs handles its own
   * failures, so the outcome is the same.
   */
  public static void commitPrefPairQuietly(String key, String value) {
    SharedPreferences prefs = getSecurePrefs();
    if (prefs != null) {
      try {
        prefs.edit().putString(key, value).apply();
      } catch (Exception e) {
        AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
      }
    }
  }



  /**
   * Only drops the reference; the thread is not stopped here. The next startUserSessionThread call
   * creates and starts a new one.
   */
  public static void clearUserSessionThread() {
    userSessionThread = null;
  }
  /**
   * Writes three places in order: the store (name, alias and "true" or "false"), memory, then
   * prefs under the lower-case key "isFamilyMemberLogin". isFamilyMemberLogin reads the store
   * first and reads prefs only if the store call throws, so whenever the store works, its copy
   * decides.
   */
  public static void setFamilyMemberLogin(boolean familyMemberLogin) {
    if(store != null){
      store.saveKey("IsFamilyMemberLogin", "IsFamilyMemberLogin_key", String.valueOf(familyMemberLogin));
    }
    DriefCaseApplication.isFamilyMemberLogin = familyMemberLogin;
    try {
      SharedPreferences pref = getSecurePrefs();
      if (pref != null) {
        pref.edit().putBoolean("isFamilyMemberLogin", familyMemberLogin).apply();
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
  }

  public static void setRecentSearches(ArrayList recentSearches) {
    DriefCaseApplication.recentSearches = recentSearches;
  }

  public static void setLocked(boolean isLocked) {
    DriefCaseApplication.isLocked = isLocked;
  }

  public static boolean isLocked() {
    return isLocked;
  }
  public static String getSessionToken(){
    return sessionToken;
  }
  public static String getProgramName() {
    return programName;
  }
  public static String getMainUserPin() {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        mainUserPin = prefs.getString("MainUserPinCode", mainUserPin);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return mainUserPin;
  }
  public static String getContactEmail() {
    return contactEmail;
  }
  public static boolean isAbhaCreationPincodeMandatory() {
    return isAbhaCreationPincodeMandatory;
  }
  public static void setReportDownloadUrl(String url) {
    reportDownloadUrl = url;
  }

  public static void setPrivacyUrl(String privacyUrl) {
    DriefCaseApplication.privacyUrl = privacyUrl;
  }
  public static void setMobileVerified(boolean mobileVerified) {
    isMobileVerified = mobileVerified;
  }

  public static void setParentId(String parentId) {
    DriefCaseApplication.parentId = parentId;
    SharedPreferences prefs = DriefCaseApplication.getSecurePrefs();
    if(prefs != null){
      prefs.edit().putString("ParentId", parentId).apply();
    }
  }

  public static void setConsentGiven(boolean consentGiven) {
    isConsentGiven = consentGiven;
  }
  /**
   * Creates and starts the thread on the first call and returns that same thread on later calls,
   * until clearUserSessionThread drops the reference.
   */
  public static UserSessionThread startUserSessionThread() {
    if (userSessionThread == null) {
      userSessionThread = new UserSessionThread();
      userSessionThread.start();
    }
    return userSessionThread;
  }

  public static String getGoogleWalletIssuerId() {
    return googleWalletIssuerId;
  }

  public static Hashtable getResponseCache() {
    return responseCache;
  }

  public static String getLabelText() {
    return labelText;
  }

  public static boolean isCardRefreshing() {
    return isCardRefreshing;
  }

  public static void setClientId(String clientId) {
    DriefCaseApplication.clientId = clientId;
  }

  public static void setTermsUrl(String termsUrl) {
    DriefCaseApplication.termsUrl = termsUrl;
  }
  public static void setGoogleWalletEnabled(boolean isGoogleWalletEnabled) {
    DriefCaseApplication.isGoogleWalletEnabled = isGoogleWalletEnabled;
  }

  public static void setAccountLabel(String accountLabel) {
    DriefCaseApplication.accountLabel = accountLabel;
  }

  public static void setAbhaCreated(boolean abhaCreated) {
    isAbhaCreated = abhaCreated;
  }

  public static String getLastPassSerial() {
    return lastPassSerial;
  }

  public static String getGoogleWalletPassObjectId() {
    return googleWalletPassObjectId;
  }

  public static Hashtable getPendingRequestMap() {
    return pendingRequestMap;
  }

  public static String getReferenceId() {
    return referenceId;
  }

  /**
   * Refreshes isAdsDisabled from the stored "IsAdsDisabledForStaff" (false when absent) and
   * returns its inverse, so true means the staff flag is off. Example: after
   * setAdsDisabledForStaff(true) this returns false; on a fresh install it returns true.
   */
  public static boolean isAdsDisabled() {
    SharedPreferences pref = getSecurePrefs();
    if (pref != null) {
      try {
        isAdsDisabled = pref.getBoolean("IsAdsDisabledForStaff", false);
      } catch (Exception e) {
        AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
      }
    }
    return !isAdsDisabled;
  }

  public static void setUserIdentifier(String identifier) {
    DriefCaseApplication.userIdentifier = identifier;
  }

  public static void setFeatureEnabled(boolean isFeatureEnabled) {
    DriefCaseApplication.isFeatureEnabled = isFeatureEnabled;
  }

  public static void setGoogleWalletTokenNumberEnabled(boolean isGoogleWalletTokenNumberEnabled) {
    DriefCaseApplication.isGoogleWalletTokenNumberEnabled = isGoogleWalletTokenNumberEnabled;
  }

  /**
   * Memory is set at once, while the prefs write goes to a new single-thread executor that is shut
   * down right after, so it ends once that task has run. getCtSignUpType reads prefs, so it
   * returns the new type only after the background write has been applied.
   */
  public static void setCtSignUpType(String type) {
    ctSignUpType = type;
    ExecutorService executor = Executors.newSingleThreadExecutor();
    executor.execute(() -> {
      try {
        SharedPreferences pref = getSecurePrefs();
        if (pref != null) {
          pref.edit().putString("ctSignUpType", type).apply();
        }
      } catch (Exception e) {
        AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
      }
    });
    executor.shutdown();
  }

  public static void setSelectedUserType(String selectedUserType) {
    DriefCaseApplication.selectedUserType = selectedUserType;
  }

  public static long getBannerAutoSlideInterval() {
    return bannerAutoSlideInterval;
  }

  public static int getGoogleWalletTokenExpiryDuration() {
    return googleWalletTokenExpiryDuration;
  }

  public static int getMemberAbhaListCacheInterval() {
    return memberAbhaListCacheInterval;
  }

  public static String getSelectedLocation() {
    return selectedLocation;
  }

  public static boolean isAdsDisabledForStaffOnClicks() {
    return isAdsDisabledForStaffOnClicks;
  }

  public static void setAbhaCardCacheInterval(int abhaCardCacheInterval) {
    DriefCaseApplication.abhaCardCacheInterval = abhaCardCacheInterval;
  }

  /**
   * Prefs-only, with no field behind it, so isDoNotShowDocPopup returns false whenever prefs can't
   * be read.
   */
  public static void setDoNotShowDocPopup(boolean doNotShow) {
    try {
      SharedPreferences pref = getSecurePrefs();
      if (pref != null) {
        pref.edit().putBoolean("isDoNotShowDocPopup", doNotShow).apply();
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
  }

  public static void setLightModeDashboardEnabled(boolean isLightModeDashboardEnabled) {
    DriefCaseApplication.isLightModeDashboardEnabled = isLightModeDashboardEnabled;
  }

  public static void setTitle(String title) {
    DriefCaseApplication.title = title;
  }

  public static void setTokenKey(String tokenKey) {
    DriefCaseApplication.tokenKey = tokenKey;
  }

  public static JSONArray getHealthCardList() {
    return healthCardList;
  }

  public static RegisterUserMobileRequestModel getRegisterUserRequest() {
    return registerUserRequest;
  }

  public static int getMemberListCacheInterval() {
    return memberListCacheInterval;
  }

  public static SearchResultFragment getSessionListener() {
    return sessionListener;
  }

  public static boolean isOnboarded() {
    return isOnboarded;
  }

  public static void setSyncing(boolean isSyncing) {
    DriefCaseApplication.isSyncing = isSyncing;
  }
  public static void setFamilyMembers(ArrayList familyMembers){
    DriefCaseApplication.familyMembers = familyMembers;
  }

  public static void setDeepLinkHandled(boolean deepLinkHandled){
    isDeepLinkHandled = deepLinkHandled;
  }

  public static void setCurrentLocation(String currentLocation) {
    DriefCaseApplication.currentLocation = currentLocation;
  }

  public static void setPageTitle(String pageTitle) {
    DriefCaseApplication.pageTitle = pageTitle;
  }

  public static boolean isNetworkAvailable() {
    return isNetworkAvailable;
  }

  public static void setApplicationLevelEncryption(boolean isApplicationLevelEncryption) {
    DriefCaseApplication.isApplicationLevelEncryption = isApplicationLevelEncryption;
  }

  public static String getFeedbackMessage() {
    return feedbackMessage;
  }

  public static void setFeedbackMessage(String feedbackMessage) {
    DriefCaseApplication.feedbackMessage = feedbackMessage;
  }

  public static void setPageSource(String pageSource) {
    DriefCaseApplication.pageSource = pageSource;
  }

  public static String getPageSource() {
    return pageSource;
  }

  public static boolean isDocumentUploadEnabled() {
    return isDocumentUploadEnabled;
  }

  public static String getApiEndpoint() {
    return apiEndpoint;
  }

  public static void setPaymentInProgress(boolean paymentInProgress) {
    DriefCaseApplication.paymentInProgress = paymentInProgress;
  }

  public static JSONArray getVaultedCards() {
    return vaultedCards;
  }

  public static boolean isBannerAutoSlideEnabled() {
    return isBannerAutoSlideEnabled;
  }

  public static void setPendingRequests(ArrayList pendingRequests) {
    DriefCaseApplication.pendingRequests = pendingRequests;
  }

  public static void putPrefString(String key, String value) {
    try {
      SharedPreferences prefs = getSecurePrefs();
      if (prefs != null) {
        prefs.edit().putString(key, value).apply();
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }
  }


  @Override
  protected void attachBaseContext(Context base) {
    // super runs first, so the base context exists before MultiDex.install reads the app's files
    // through it.
    super.attachBaseContext(base);
    // Runs before onCreate, so classes kept in secondary dex files can load for everything that
    // follows, the SDK setup in onCreate included.
    MultiDex.install(this);

  }

  /**
   * The order matters. Lifecycle registration comes first, then the framework's onCreate, then
   * appContext, SDK setup and the WebView suffix on the main thread. Three background tasks follow
   * (fonts, encrypted prefs and opening the store's database), and they may still be running after
   * onCreate returns.
   */
  @Override
  public void onCreate() {
    // Registered before super.onCreate, so the library's activity lifecycle callbacks are in place
    // before any activity starts.
    ActivityLifecycleCallback.register(this);
    super.onCreate();



    // Assigned before anything else uses it: getSecurePrefs, the store and getStorageDir all build
    // on this context.
    appContext = getApplicationContext();

    // The default FirebaseApp, from the google-services strings (no merged library manifest starts it).
    FirebaseApp.initializeApp(this);
    // The Facebook SDK (app events), which facebook-core's init provider would start.
    com.facebook.FacebookSdk.sdkInitialize(this);
    // Crash reports are collected from here on for this process.
    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

    // Each extra process needs its own WebView data directory.
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // Application.getProcessName exists from Android P (API 28), hence the version check. The
        // main process is named after the package and keeps the default WebView directory, while
        // any other process uses its own name as the suffix. The suffix must be set before that
        // process first uses WebView, or the call throws IllegalStateException, which is why it
        // runs this early.
        String processName = Application.getProcessName();
        if (!"apps.driefcase.com".equals(processName)) {
          WebView.setDataDirectorySuffix(processName);
        }
      }
    } catch (Exception e) {
      AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
    }

    // Cleared at each process start. In this class it is only reset here and exposed as a public
    // field.
    isLaunchComplete = false;
    // Fonts load off the main thread, so the typeface getters return null until this task
    // finishes.
    Executors.newSingleThreadExecutor().execute(() -> {
      DriefCaseApplication.this.initTypefaces();// Initialize typefaces.
    });

    // Runs only if prefs were not created yet. The task runs in the background, so code that calls
    // getSecurePrefs in the meantime may build its own instance first. Both open the same file,
    // and the later assignment replaces the earlier one.
    if(securePrefs == null){
      try{
        ExecutorService initPrefsExecutor = Executors.newFixedThreadPool(4);
        initPrefsExecutor.execute(() -> {
          initSecurePrefs();
        });
      }catch (Exception e){
        AppUtils.logMessage("DriefCaseApplication", "Exception: " + e.getMessage());
      }
    }

    // The store object exists as soon as onCreate returns, so getAppStorage is non-null from then
    // on. openDatabase, however, runs on a background thread and may not have finished when the
    // first store calls arrive.
    store = new LocalDocumentStore(appContext);
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    executorService.execute(() -> {
      store.openDatabase();
    });
  }

  /** Set when an ABHA screen found the ABDM services down before going to the home screen. */
  private static boolean abdmDown;

  public static void setAbdmDown(boolean down) {
    abdmDown = down;
  }

  /** Whether the user opted in to WhatsApp messages (login reply IsWhatsAppOptIn). */
  public static boolean whatsAppOptIn;

  public static void setWhatsAppOptIn(boolean optIn) {
    whatsAppOptIn = optIn;
  }

  /** The account's registration date (yyyy-MM-dd) from the login reply. */
  private static String registrationDate = "";

  public static void setRegistrationDate(String date) {
    registrationDate = date;
  }


  // Login start-path values (set by Login, VerifyOtp, DeepLinkActivity).
  /** Whether ABHA creation goes through Aadhaar (Login resets it). */
  private static boolean abhaCreationUsingAadhaar;

  public static void setAbhaCreationUsingAadhaar(boolean abhaCreationUsingAadhaar) {
    DriefCaseApplication.abhaCreationUsingAadhaar = abhaCreationUsingAadhaar;
  }

  /** Cached profile data; emptied on logout. */
  private static String cachedProfileId = "";

  public static void setCachedProfileId(String cachedProfileId) {
    DriefCaseApplication.cachedProfileId = cachedProfileId;
  }

  private static String cachedProfileImage = "";

  public static void setCachedProfileImage(String cachedProfileImage) {
    DriefCaseApplication.cachedProfileImage = cachedProfileImage;
  }

  private static String cachedProfileName = "";

  public static void setCachedProfileName(String cachedProfileName) {
    DriefCaseApplication.cachedProfileName = cachedProfileName;
  }

  private static String cachedUserDetails = "";

  public static void setCachedUserDetails(String cachedUserDetails) {
    DriefCaseApplication.cachedUserDetails = cachedUserDetails;
  }

  private static String cachedDashboardData = "";

  public static void setCachedDashboardData(String cachedDashboardData) {
    DriefCaseApplication.cachedDashboardData = cachedDashboardData;
  }

  /** Whether the account signs up with an e-mail address. */
  private static boolean emailSignup;

  public static void setEmailSignup(boolean emailSignup) {
    DriefCaseApplication.emailSignup = emailSignup;
  }

  /** Whether the profile still lacks a first name. */
  private static boolean firstNameMissing;

  public static void setFirstNameMissing(boolean firstNameMissing) {
    DriefCaseApplication.firstNameMissing = firstNameMissing;
  }

  /** Book-appointment deep link (gw) and its content. */
  private static String gwAppointmentContent = "";

  public static void setGwAppointmentContent(String gwAppointmentContent) {
    DriefCaseApplication.gwAppointmentContent = gwAppointmentContent;
  }

  private static boolean gwBookAppointment;

  public static void setGwBookAppointment(boolean gwBookAppointment) {
    DriefCaseApplication.gwBookAppointment = gwBookAppointment;
  }

  /** Whether the Login screen is showing. */
  private static boolean loginScreenActive;

  public static void setLoginScreenActive(boolean loginScreenActive) {
    DriefCaseApplication.loginScreenActive = loginScreenActive;
  }

  /** Whether the app was opened from a deep link. */
  private static boolean openedFromDeeplink;

  public static void setOpenedFromDeeplink(boolean openedFromDeeplink) {
    DriefCaseApplication.openedFromDeeplink = openedFromDeeplink;
  }

  /** Whether the OTP screen ad was loaded ahead. */
  private static boolean otpScreenAdPreloaded;

  public static void setOtpScreenAdPreloaded(boolean otpScreenAdPreloaded) {
    DriefCaseApplication.otpScreenAdPreloaded = otpScreenAdPreloaded;
  }

  /** Whether the account has a password. */
  private static boolean passwordSet;

  public static void setPasswordSet(boolean passwordSet) {
    DriefCaseApplication.passwordSet = passwordSet;
  }

  /** Remote config is_scan_share_token_history_enabled_v2_android. */
  private static boolean isScanShareTokenHistoryEnabled;

  public static void setScanShareTokenHistoryEnabled(boolean isScanShareTokenHistoryEnabled) {
    DriefCaseApplication.isScanShareTokenHistoryEnabled = isScanShareTokenHistoryEnabled;
  }

  /** Notification intent waiting to be opened after login. */
  private static android.content.Intent pendingNotification;

  public static void setPendingNotification(android.content.Intent pendingNotification) {
    DriefCaseApplication.pendingNotification = pendingNotification;
  }

  /** The install came from the scan-QR campaign: home's Scan QR then opens the scanner (canScanQrCode). */
  public static void setScanQrFlow(boolean scanQrFlow) {
    // Shares canScanQrCode with setAbhaAddressAvailable and setCanScanQrCode, so whichever of them
    // runs last decides what canScanQrCode returns.
    canScanQrCode = scanQrFlow;
  }

  /** Unread notification count; "0" on logout. */
  private static String unreadNotificationCount = "";

  public static void setUnreadNotificationCount(String unreadNotificationCount) {
    DriefCaseApplication.unreadNotificationCount = unreadNotificationCount;
  }

  /** utm_term of the install/deep link. */
  private static String utmTerm = "";

  public static void setUtmTerm(String utmTerm) {
    DriefCaseApplication.utmTerm = utmTerm;
  }

  /** The ABHA card waits to be opened once login completes (set from a notification/deep link). */
  private static boolean abhaCardPending;

  public static boolean isAbhaCardPending() {
    return abhaCardPending;
  }

  /**
   * Stores the inverse: true clears the pending flag and false marks the card as waiting.
   * isAbhaCardPending reads that flag, and no setter takes the pending value directly.
   */
  public static void setAbhaCardOpened(boolean opened) {
    abhaCardPending = !opened;
  }

  /** Base URL the deep-link paths are appended to. */
  private static String deeplinkBaseUrl = "";

  public static String getDeeplinkBaseUrl() {
    return deeplinkBaseUrl;
  }

  /** Whether login may go on without a health id. */
  private static boolean healthIdOptional;

  public static boolean isHealthIdOptional() {
    return healthIdOptional;
  }

  /** Whether home opens through the app navigation host. */
  private static boolean appNavigation = true;

  public static boolean useAppNavigation() {
    return appNavigation;
  }


  // Document screens (DocumentListFragment, UploadDocumentFragment).
  /** Name of the document being opened: doctor name, else date, else "Document". */
  private static String documentName = "";

  public static void setDocumentName(String documentName) {
    DriefCaseApplication.documentName = documentName;
  }

  /** Results of the last advanced search; cleared when the list reloads. */
  private static ArrayList advanceSearchResult;

  public static void setAdvanceSearchResult(ArrayList advanceSearchResult) {
    DriefCaseApplication.advanceSearchResult = advanceSearchResult;
  }

  /** Documents picked for a care-context link request. */
  private static ArrayList careContextDocuments;

  public static void setCareContextDocuments(ArrayList careContextDocuments) {
    DriefCaseApplication.careContextDocuments = careContextDocuments;
  }

  /** Whether the profile name still has to be filled in. */
  private static boolean namePending;

  public static void setNamePending(boolean namePending) {
    DriefCaseApplication.namePending = namePending;
  }

  /** Whether the profile was updated in this session. */
  private static boolean profileUpdated;

  public static void setProfileUpdated(boolean profileUpdated) {
    DriefCaseApplication.profileUpdated = profileUpdated;
  }

  // Home screen (DashboardFragment).
  /** Heart-rate measuring service key, token and client id. */
  private static String heartRateKey = "";

  public static String getHeartRateKey() {
    return heartRateKey;
  }

  public static void setHeartRateKey(String heartRateKey) {
    DriefCaseApplication.heartRateKey = heartRateKey;
  }

  private static String heartRateToken = "";

  public static String getHeartRateToken() {
    return heartRateToken;
  }

  public static void setHeartRateToken(String heartRateToken) {
    DriefCaseApplication.heartRateToken = heartRateToken;
  }

  private static String heartRateClientId = "";

  public static String getHeartRateClientId() {
    return heartRateClientId;
  }

  public static void setHeartRateClientId(String heartRateClientId) {
    DriefCaseApplication.heartRateClientId = heartRateClientId;
  }

  private static boolean heartRateDisabled = false;

  public static boolean isHeartRateDisabled() {
    return heartRateDisabled;
  }

  public static void setHeartRateDisabled(boolean heartRateDisabled) {
    DriefCaseApplication.heartRateDisabled = heartRateDisabled;
  }

  /** Service picked on home: its extras, details id and short code. */
  private static Bundle serviceBundle = null;

  public static Bundle getServiceBundle() {
    return serviceBundle;
  }

  public static void setServiceBundle(Bundle serviceBundle) {
    DriefCaseApplication.serviceBundle = serviceBundle;
  }

  private static String serviceDetailsId = "";

  public static String getServiceDetailsId() {
    return serviceDetailsId;
  }

  public static void setServiceDetailsId(String serviceDetailsId) {
    DriefCaseApplication.serviceDetailsId = serviceDetailsId;
  }

  private static String serviceDetailShortcode = "";

  public static String getServiceDetailShortcode() {
    return serviceDetailShortcode;
  }

  public static void setServiceDetailShortcode(String serviceDetailShortcode) {
    DriefCaseApplication.serviceDetailShortcode = serviceDetailShortcode;
  }

  /** ABHA address picked on home: the health id on the dashboard the other screens read (one value, two names). */
  public static String getSelectedAbhaAddress() {
    return healthIdOnDashboard;
  }

  public static void setSelectedAbhaAddress(String selectedAbhaAddress) {
    // Goes through setHealthIdOnDashboard, so the address is also stored under
    // "healthIdOnDashboard" in prefs, besides being set in memory.
    setHealthIdOnDashboard(selectedAbhaAddress);
  }

  private static String selectedAbhaName = "";

  public static String getSelectedAbhaName() {
    return selectedAbhaName;
  }

  public static void setSelectedAbhaName(String selectedAbhaName) {
    DriefCaseApplication.selectedAbhaName = selectedAbhaName;
  }

  private static String selectedAbhaToken = "";

  public static String getSelectedAbhaToken() {
    return selectedAbhaToken;
  }

  public static void setSelectedAbhaToken(String selectedAbhaToken) {
    DriefCaseApplication.selectedAbhaToken = selectedAbhaToken;
  }

  private static String hipId = "";

  public static String getHipId() {
    return hipId;
  }

  public static void setHipId(String hipId) {
    DriefCaseApplication.hipId = hipId;
  }

  private static String counterId = "";

  public static String getCounterId() {
    return counterId;
  }

  public static void setCounterId(String counterId) {
    DriefCaseApplication.counterId = counterId;
  }

  private static String abhaNumber = "";

  public static String getAbhaNumber() {
    return abhaNumber;
  }

  public static void setAbhaNumber(String abhaNumber) {
    DriefCaseApplication.abhaNumber = abhaNumber;
  }

  private static String abhaMemberId = "";

  public static String getAbhaMemberId() {
    return abhaMemberId;
  }

  public static void setAbhaMemberId(String abhaMemberId) {
    DriefCaseApplication.abhaMemberId = abhaMemberId;
  }

  private static String abhaMobileNumber = "";

  public static String getAbhaMobileNumber() {
    return abhaMobileNumber;
  }

  public static void setAbhaMobileNumber(String abhaMobileNumber) {
    DriefCaseApplication.abhaMobileNumber = abhaMobileNumber;
  }

  private static boolean abhaAddressAvailable = false;

  public static boolean isAbhaAddressAvailable() {
    return abhaAddressAvailable;
  }

  /** Home shows an ABHA address (or none): its Scan QR may open the scanner for it (canScanQrCode). */
  public static void setAbhaAddressAvailable(boolean abhaAddressAvailable) {
    DriefCaseApplication.abhaAddressAvailable = abhaAddressAvailable;
    // Overwrites canScanQrCode, so calling this with false after setScanQrFlow(true) turns the
    // scanner off again.
    canScanQrCode = abhaAddressAvailable;
  }

  // The dashboard's ABHA address list (and the card list it opens) is the one kept in cachedKeys,
  // which the ABHA screens read.
  public static String[] getAbhaAddresses() {
    return cachedKeys;
  }

  public static void setAbhaAddresses(String[] abhaAddresses) {
    DriefCaseApplication.cachedKeys = abhaAddresses;
  }

  /**
   * Card details and addresses share the one array, so setting card details replaces the address
   * list and changes what getAbhaAddressCount returns.
   */
  public static String[] getAbhaCardDetails() {
    return cachedKeys;
  }

  public static void setAbhaCardDetails(String[] abhaCardDetails) {
    DriefCaseApplication.cachedKeys = abhaCardDetails;
  }

  private static String pendingHealthId = "";

  public static String getPendingHealthId() {
    return pendingHealthId;
  }

  public static void setPendingHealthId(String pendingHealthId) {
    DriefCaseApplication.pendingHealthId = pendingHealthId;
  }

  private static String referenceNumber = "";

  public static String getReferenceNumber() {
    return referenceNumber;
  }

  public static void setReferenceNumber(String referenceNumber) {
    DriefCaseApplication.referenceNumber = referenceNumber;
  }

  /** Queue token shown on the home card: ABHA address, token number (selectedLocation), provider (referenceId). */
  private static String queueAbhaAddress = "";

  public static String getQueueAbhaAddress() {
    return queueAbhaAddress;
  }

  public static void setQueueAbhaAddress(String queueAbhaAddress) {
    DriefCaseApplication.queueAbhaAddress = queueAbhaAddress;
  }

  /**
   * The same field as getSelectedLocation, so setSelectedLocation changes the token number and
   * setQueueTokenNumber changes the location.
   */
  public static String getQueueTokenNumber() {
    return selectedLocation;
  }

  public static void setQueueTokenNumber(String queueTokenNumber) {
    DriefCaseApplication.selectedLocation = queueTokenNumber;
  }

  /**
   * The same field as getReferenceId, so setReferenceId and setQueueProvider overwrite each other.
   */
  public static String getQueueProvider() {
    return referenceId;
  }

  public static void setQueueProvider(String queueProvider) {
    DriefCaseApplication.referenceId = queueProvider;
  }

  /** Whether home still has to show the profile just updated (setProfileUpdated). */
  public static boolean isProfileUpdatePending() {
    // Reads profileUpdated, the flag setProfileUpdated sets. Nothing here clears it, so it stays
    // true until setProfileUpdated(false) runs.
    return profileUpdated;
  }

  /** Pin code of the user's profile. */
  private static String pinCode = "";

  public static String getPinCode() {
    return pinCode;
  }

  public static void setPinCode(String pinCode) {
    DriefCaseApplication.pinCode = pinCode;
  }

  /** Whether home's Scan QR may open the scanner: an ABHA address shows there, or the install came from the scan-QR campaign. */
  private static boolean canScanQrCode = false;

  public static boolean canScanQrCode() {
    return canScanQrCode;
  }

  public static void setCanScanQrCode(boolean canScanQrCode) {
    DriefCaseApplication.canScanQrCode = canScanQrCode;
  }

  /** Family member picked on home, and how many there are. */
  private static int familyMemberCount = 0;

  public static int getFamilyMemberCount() {
    return familyMemberCount;
  }

  public static void setFamilyMemberCount(int familyMemberCount) {
    DriefCaseApplication.familyMemberCount = familyMemberCount;
  }

  // The member picked on home is the tracking id the member requests send (one value, two names).
  public static String getSelectedMemberId() {
    return trackingId;
  }

  public static void setSelectedMemberId(String selectedMemberId) {
    DriefCaseApplication.trackingId = selectedMemberId;
  }

  // Its name is the one set with the tracking id (memberFullName); none set reads as empty.
  public static String getSelectedMemberName() {
    return memberFullName == null ? "" : memberFullName;
  }

  public static void setSelectedMemberName(String selectedMemberName) {
    DriefCaseApplication.memberFullName = selectedMemberName;
  }

  /** Deep-link actions home runs: show the ABHA card, add it to Google Wallet, open a booking. */
  private static boolean showAbhaCard = false;

  public static boolean isShowAbhaCard() {
    return showAbhaCard;
  }

  public static void setShowAbhaCard(boolean showAbhaCard) {
    DriefCaseApplication.showAbhaCard = showAbhaCard;
  }

  private static boolean addToGoogleWallet = false;

  public static boolean isAddToGoogleWallet() {
    return addToGoogleWallet;
  }

  public static void setAddToGoogleWallet(boolean addToGoogleWallet) {
    DriefCaseApplication.addToGoogleWallet = addToGoogleWallet;
  }

  private static String appointmentId = "";

  public static String getAppointmentId() {
    return appointmentId;
  }

  public static void setAppointmentId(String appointmentId) {
    DriefCaseApplication.appointmentId = appointmentId;
  }

  private static boolean openAppointmentBooking = false;

  public static boolean isOpenAppointmentBooking() {
    return openAppointmentBooking;
  }

  public static void setOpenAppointmentBooking(boolean openAppointmentBooking) {
    DriefCaseApplication.openAppointmentBooking = openAppointmentBooking;
  }

  /** Token of the health reels service. */
  private static String reelsToken = "";

  public static String getReelsToken() {
    return reelsToken;
  }

  public static void setReelsToken(String reelsToken) {
    DriefCaseApplication.reelsToken = reelsToken;
  }

  /** Whether home reloads the profile on its next start. */
  private static boolean refreshProfile = false;

  public static boolean shouldRefreshProfile() {
    return refreshProfile;
  }

  public static void setRefreshProfile(boolean refreshProfile) {
    DriefCaseApplication.refreshProfile = refreshProfile;
  }

  /** How many ABHA addresses the user has. */
  public static int getAbhaAddressCount() {
    // Counts the entries of the shared cachedKeys array, whichever setter filled it last, and
    // returns 0 when it was never set.
    return cachedKeys == null ? 0 : cachedKeys.length;
  }

  /** Whether a family member is picked on home. */
  public static boolean isMemberSelected() {
    // True when a tracking id is set, so both setTrackingId and setSelectedMemberId count as
    // picking a member; setting an empty string clears the pick.
    return trackingId != null && !trackingId.isEmpty();
  }

  public static boolean isFeatureEnabled() {
    return isFeatureEnabled;
  }

  /** Whether the profile name still has to be filled in. */
  public static boolean isProfileSetupPending() {
    // Reads namePending, which setNamePending sets. firstNameMissing is a separate flag and is not
    // consulted here.
    return namePending;
  }

  /** Whether a screen of the app is showing. */
  private static boolean activityVisible = false;

  public static boolean isAppInForeground() {
    return activityVisible;
  }

  /** The screen last opened: the progress loader shows over it. */
  public static void setCurrentActivity(android.app.Activity activity) {
    // Passes the activity to LoaderManager.getInstance and discards the result; this class keeps
    // no reference to the activity.
    unnamed.LoaderManager.getInstance(activity);
  }

  public static void setActivityVisible(boolean activityVisible) {
    DriefCaseApplication.activityVisible = activityVisible;
  }

  /** Slides of the "more about DriefCase" screen. */
  private static JSONArray moreAboutDfcSlides = new JSONArray();

  public static JSONArray getMoreAboutDfcSlides() {
    return moreAboutDfcSlides;
  }

  public static void setMoreAboutDfcSlides(JSONArray moreAboutDfcSlides) {
    DriefCaseApplication.moreAboutDfcSlides = moreAboutDfcSlides;
  }

  /** Whether the family member list changed and home should reload it. */
  private static boolean memberListUpdated = false;

  public static boolean isMemberListUpdated() {
    return memberListUpdated;
  }

  public static void setMemberListUpdated(boolean memberListUpdated) {
    DriefCaseApplication.memberListUpdated = memberListUpdated;
  }

  /** Image of the family member picked on home. */
  private static String selectedMemberImage = "";

  public static String getSelectedMemberImage() {
    return selectedMemberImage;
  }

  public static void setSelectedMemberImage(String selectedMemberImage) {
    DriefCaseApplication.selectedMemberImage = selectedMemberImage;
  }

  /** The open chat screen, told of incoming chat messages. */
  private static ChatMessageListener chatMessageListener = null;

  public static ChatMessageListener getChatMessageListener() {
    return chatMessageListener;
  }

  public static void setChatMessageListener(ChatMessageListener chatMessageListener) {
    DriefCaseApplication.chatMessageListener = chatMessageListener;
  }

  /** Step counts of the current week and month. */
  private static String weekStepCount = "0";

  public static String getWeekStepCount() {
    return weekStepCount;
  }

  public static void setWeekStepCount(String weekStepCount) {
    DriefCaseApplication.weekStepCount = weekStepCount;
  }

  private static String monthStepCount = "0";

  public static String getMonthStepCount() {
    return monthStepCount;
  }

  public static void setMonthStepCount(String monthStepCount) {
    DriefCaseApplication.monthStepCount = monthStepCount;
  }

  /** Progress of the running document upload, in percent. */
  private static String uploadProgress = "";

  public static String getUploadProgress() {
    return uploadProgress;
  }

  public static void setUploadProgress(String uploadProgress) {
    DriefCaseApplication.uploadProgress = uploadProgress;
  }

  /** Folder of the app's files where captured and picked documents wait for upload. */
  public static String getStorageDir() {
    // Builds the path from appContext's internal files directory. It only returns the string and
    // does not create the folder, and it needs onCreate to have set appContext first.
    return getAppContext().getFilesDir().getAbsolutePath() + "/.DRiefcase/Upload";
  }
}

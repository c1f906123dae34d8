package apps.driefcase.com.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.heartrate.HeartRateMonitor;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.ErrorModel;
import apps.driefcase.com.model.GetAllMenusRequest;
import apps.driefcase.com.model.MenuDetails;
import apps.driefcase.com.model.UpdateProfileRequestModel;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AbhaDetailsFragment;
import unnamed.AbhaProfileFragment;
import unnamed.ApiClient;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.CmApiFactory;
import unnamed.DashboardFragment;
import unnamed.DateUtils;
import unnamed.DialogCallback;
import unnamed.LinkAbhaFragment;
import unnamed.MenuAdapter;
import unnamed.MenuView;
import unnamed.MessageDialog;
import unnamed.NavigationAction;
import unnamed.NoCacheWebViewFragment;
import unnamed.SharedWithMeFragment;
import unnamed.PaymentWebViewFragment;
import unnamed.ScanAndPayV3WebViewFragment;
import unnamed.TokenHistoryFragment;
import unnamed.UploadDocumentFragment;
import unnamed.WebViewFragment;

/**
 * The home host. It holds one fragment container, starts on DashboardFragment and swaps in the
 * screens the dashboard, the menu and the other screens ask for through getInstance(). The bottom
 * bar gives home, upload, Scan & Pay and the menu (from /menu/get).
 */
public class AppNavigationActivity extends AppBaseAppCompatActivity implements MenuView {

    // cameraPermission[0] is the camera; from API 33 the media permission replaces storage.
    public static final String[] cameraPermission = {Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES};
    public static final String[] scanPermissions = {Manifest.permission.CAMERA};
    public static final String[] heartRatePermissions = {Manifest.permission.CAMERA};

    private static AppNavigationActivity instance;

    private NavigationAction navigationAction;
    private BottomSheetDialog menuSheet;
    private final ArrayList<MenuDetails> menuItems = new ArrayList<>();

    public static AppNavigationActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_app_navigation);
        AppConstants.applyFontRecursively(findViewById(R.id.parent));

        findViewById(R.id.navHome).setOnClickListener(v -> showInitialFragment());
        findViewById(R.id.navUpload).setOnClickListener(v -> openUploadOptions());
        findViewById(R.id.navScanPay).setOnClickListener(v -> checkAbhaForScanPay());
        findViewById(R.id.navMenu).setOnClickListener(v -> showMenu());

        if (savedInstanceState == null) {
            // showInitialFragment hands the launch extras to the dashboard and clears them.
            Intent launch = new Intent(getIntent());
            showInitialFragment();
            openRequestedScreen(launch);
        }
        // The push token the registration service kept goes to the server once (FcmTokenCallback marks it sent).
        if (DriefCaseApplication.isDeviceTokenUpdated() && DriefCaseApplication.getDeviceToken() != null) {
            UpdateProfileRequestModel request = new UpdateProfileRequestModel();
            request.setUserId(DriefCaseApplication.getAppUserId());
            request.setFcmToken(DriefCaseApplication.getDeviceToken());
            request.setFcmTokenGeneratedVia("Android");
            new AuthTokenManager(this, (token, statusCode, message) -> CmApiFactory.getClient("").getApi("")
                    .updateUserProfile(token, AppUtils.buildLogStreamName(), request).enqueue(new FcmTokenCallback(this))).refreshToken();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Intent launch = new Intent(intent);
        showInitialFragment();
        openRequestedScreen(launch);
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
        // CameraViewActivity leaves an action here; images it captured go on to the upload screen.
        if (navigationAction != null) {
            navigationAction = null;
            if (DriefCaseApplication.walletCardList != null && !DriefCaseApplication.walletCardList.isEmpty()) {
                openUploadScreen();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    // Screens other activities ask for by extras; the dashboard stays underneath them.
    private void openRequestedScreen(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getBooleanExtra("OpenWebPage", false)) {
            // A Scan & Pay payment page (hipApiVersion V3 or V2) opens in the payment fragment that polls its status.
            String hipApiVersion = intent.getStringExtra("hipApiVersion");
            Fragment fragment = "V3".equals(hipApiVersion) ? new ScanAndPayV3WebViewFragment()
                    : "V2".equals(hipApiVersion) ? new PaymentWebViewFragment() : new WebViewFragment();
            fragment.setArguments(new Bundle(intent.getExtras()));
            replaceFragment(fragment);
        } else if (intent.getBooleanExtra("isLaunchTokenHistory", false)) {
            replaceFragment(new TokenHistoryFragment());
        } else if (intent.getBooleanExtra("openAbhaCard", false)) {
            replaceFragment(new AbhaDetailsFragment());
        } else if ("sharedwithme".equals(intent.getStringExtra("open"))) {
            // A push telling of documents shared with the user (MyFirebaseMessagingService, type 4).
            replaceFragment(new SharedWithMeFragment());
        } else if (intent.getBooleanExtra("IsCalledNoti", false)) {
            // A blood SOS push (MyFirebaseMessagingService, type 6) opens its dialog.
            startActivity(new Intent(this, NotiBloodDialogActivity.class)
                    .putExtra("message", intent.getStringExtra("Message"))
                    .putExtra("BloodSOSId", intent.getStringExtra("BloodSOSId"))
                    .putExtra("EmailTo", intent.getStringExtra("EmailTo")));
        }
    }

    /**
     * Clears the back stack and shows the dashboard. The launch extras (deep link, ABHA linking,
     * KYC) reach the first dashboard only, so a later return home does not repeat them.
     */
    public void showInitialFragment() {
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment fragment = new DashboardFragment();
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            fragment.setArguments(new Bundle(intent.getExtras()));
            intent.replaceExtras(new Bundle());
        }
        manager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    public void returnToHome() {
        showInitialFragment();
    }

    // The new screen replaces the current one; Back returns to it.
    public void replaceFragment(Fragment fragment) {
        if (menuSheet != null && menuSheet.isShowing()) {
            menuSheet.dismiss();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    // The new screen is laid over the current one, which keeps its state (e.g. search text).
    public void loadFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment)
                .addToBackStack(fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    public void onBackNavigation() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else if (!(manager.findFragmentById(R.id.fragment_container) instanceof DashboardFragment)) {
            showInitialFragment();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onBackNavigation();
    }

    public void setNavigationAction(NavigationAction navigationAction) {
        this.navigationAction = navigationAction;
    }

    public void openUploadScreen() {
        replaceFragment(new UploadDocumentFragment());
    }

    // The camera screen offers capture and the gallery; its images come back to openUploadScreen.
    public void openUploadOptions() {
        startActivity(new Intent(this, CameraViewActivity.class));
    }

    // Back from a payment page returns to the unpaid list of the Scan & Pay version it came from.
    public void openScanAndPay(String version) {
        Intent intent = new Intent(this, "V3".equalsIgnoreCase(version) ? ScanAndPayV3Activity.class : ScanAndPayActivity.class);
        intent.putExtra("loadUnPaidSection", true);
        startActivity(intent);
    }

    /**
     * Scan & Pay needs an ABHA address. Without one the user is offered to link or create it;
     * with one, a fresh ABHA token (under 28 minutes old) is used, else the scan goes on without.
     */
    public void checkAbhaForScanPay() {
        String abhaAddress = DriefCaseApplication.getHealthIdOnDashboard();
        if (abhaAddress == null || abhaAddress.isEmpty()) {
            MessageDialog dialog = new MessageDialog(this, getString(R.string.ABHA_address_not_found_Please_create_your_ABHA_Address), new DialogCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    replaceFragment(new LinkAbhaFragment());
                }
            });
            dialog.setButtonText(getString(R.string.Link_Create_ABHA_Address));
            dialog.show();
            return;
        }
        Hashtable pendings = DriefCaseApplication.getPendingRequestMap();
        Object entry = pendings == null ? null : pendings.get(abhaAddress);
        if (entry != null) {
            CheckUserLoginStatusResponse access = (CheckUserLoginStatusResponse) entry;
            Date tokenDate = null;
            try {
                tokenDate = DateUtils.parseDate(access.getAccessTokenDtm(), "dd-MM-yyyy HH:mm");
            } catch (ParseException e) {
                AppUtils.logError("AppNavigationActivity", "token date", e);
            }
            if (access.getAccessToken() != null && !access.getAccessToken().isEmpty()
                    && tokenDate != null && DateUtils.isWithinTwentyEightMinutes(tokenDate)) {
                proceedWithAbhaToken(this, access.getAccessToken(), abhaAddress);
                return;
            }
        }
        onAbhaTokenInvalid(this, abhaAddress);
    }

    // The token is already kept under key; the scanner opens and the payment list uses it.
    static void proceedWithAbhaToken(AppNavigationActivity activity, String token, String key) {
        activity.startActivity(new Intent(activity, ScanAndPayQRCodeScannerMLActivity.class));
    }

    // A stale or refused token is dropped, so the payment list is fetched without one.
    static void onAbhaTokenInvalid(AppNavigationActivity activity, String key) {
        Hashtable pendings = DriefCaseApplication.getPendingRequestMap();
        if (pendings != null) {
            pendings.remove(key);
        }
        activity.startActivity(new Intent(activity, ScanAndPayQRCodeScannerMLActivity.class));
    }

    // AbhaDetailsFragment keeps the card of each ABHA address in "<address>.txt".
    public boolean hasStoredAbhaCard(String abhaAddress) {
        File file = new File(getFilesDir(), abhaAddress + ".txt");
        return file.exists() && file.length() > 0;
    }

    static void writeStringToFileStatic(Context context, String text, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    public void showLogoutDialog() {
        MessageDialog dialog = new MessageDialog(this, getString(R.string.are_you_sure_you_want_to_logout), new DialogCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                logoutUser();
            }
        });
        dialog.setButtonText(getString(R.string.logout));
        dialog.show();
    }

    /**
     * Ends the session: the stored session, tokens and cached files go, and Login opens as a new
     * task.
     */
    public void logoutUser() {
        try {
            AppUtils.logoutUser("AppNavigationActivity");
            DriefCaseApplication.clearPrefsExceptAds();
            DriefCaseApplication.setUserId("");
            DriefCaseApplication.setMobileNumber(null);
            DriefCaseApplication.setPendingRequestMap(new Hashtable<>());
            AppUtils.deleteTextFiles(this);
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        Intent intent = new Intent(this, Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * English or Hindi. A new choice is saved and the home screen is rebuilt under it.
     */
    public void showChangeLanguageDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.change_language);
        LinearLayout englishLayout = dialog.findViewById(R.id.englishLanguageLayout);
        LinearLayout hindiLayout = dialog.findViewById(R.id.hindiLanguageLayout);
        RadioButton englishRadio = dialog.findViewById(R.id.englishLanguageRadioBtn);
        RadioButton hindiRadio = dialog.findViewById(R.id.hindiLanguageRadioBtn);
        boolean hindi = "Hindi".equals(AppConstants.getAppLanguage());
        englishRadio.setChecked(!hindi);
        hindiRadio.setChecked(hindi);
        View.OnClickListener english = v -> chooseLanguage(dialog, "English");
        View.OnClickListener hindiChoice = v -> chooseLanguage(dialog, "Hindi");
        englishLayout.setOnClickListener(english);
        englishRadio.setOnClickListener(english);
        hindiLayout.setOnClickListener(hindiChoice);
        hindiRadio.setOnClickListener(hindiChoice);
        dialog.show();
    }

    private void chooseLanguage(BottomSheetDialog dialog, String language) {
        dialog.dismiss();
        if (language.equals(AppConstants.getAppLanguage())) {
            return;
        }
        DriefCaseApplication.saveLanguageCode("AppLanguage", language);
        DriefCaseApplication.setLanguageChanged(true);
        Intent intent = new Intent(this, AppNavigationActivity.class);
        intent.putExtra("DontShowReview", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    // The menu sheet lists what /menu/get returns, in its sort order.
    private void showMenu() {
        menuSheet = new BottomSheetDialog(this);
        menuSheet.setContentView(R.layout.menu_sheet);
        RecyclerView list = menuSheet.findViewById(R.id.rvMenu);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(new MenuAdapter(this, menuItems, this));
        menuSheet.show();
        new AuthTokenManager(this, (token, statusCode, message) -> fetchMenu(token, list)).refreshToken();
    }

    private void fetchMenu(String token, RecyclerView list) {
        ApiClient.create("").withAuthKey("").getAllMenus(token, java.util.UUID.randomUUID().toString(), new GetAllMenusRequest())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                        if (!response.isSuccessful() || response.body() == null) {
                            return;
                        }
                        try {
                            // The same envelope as /services/getall: an error code, and the
                            // list as JSON text in responseData.
                            ErrorModel envelope = new Gson().fromJson(response.body(), ErrorModel.class);
                            if (envelope.getErrorCode() > 0) {
                                return;
                            }
                            JSONObject json = new JSONObject(envelope.getResponseData());
                            ArrayList<MenuDetails> items = new Gson().fromJson(json.getJSONArray("lstMenus").toString(),
                                    new TypeToken<ArrayList<MenuDetails>>() {}.getType());
                            Collections.sort(items, Comparator.comparingInt(MenuDetails::getSortOrder));
                            menuItems.clear();
                            menuItems.addAll(items);
                            list.setAdapter(new MenuAdapter(AppNavigationActivity.this, menuItems, AppNavigationActivity.this));
                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    }
                });
    }

    /**
     * Screens the shown fragment started on this activity (consent, locker and subscription
     * details, the SMS OTP reader, Google Wallet) answer here; the fragment handles the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (current instanceof AbhaDetailsFragment) {
            ((AbhaDetailsFragment) current).handleActivityResult(requestCode, resultCode, data);
        } else if (current instanceof AbhaProfileFragment) {
            ((AbhaProfileFragment) current).handleActivityResult(requestCode, resultCode, data);
        } else if (current instanceof DashboardFragment) {
            ((DashboardFragment) current).handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Permissions the dashboard asks for on this activity: 201 opens the QR scanner, 2004 the
     * heart-rate monitor, 2005/2006 the web page it was opening, once granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            return;
        }
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (requestCode == 201 && current instanceof DashboardFragment) {
            ((DashboardFragment) current).openQrScanner();
        } else if (requestCode == 2004) {
            startActivity(new Intent(this, HeartRateMonitor.class));
        } else if (requestCode == 2005 || requestCode == 2006) {
            // The page the dashboard was opening when it asked (DashboardFragment.openAfterPermissions,
            // checkPermissionsThenRun); 2006 is the KYC page.
            Bundle page = requestCode == 2006 ? DriefCaseApplication.getSavedState() : DriefCaseApplication.getExtrasBundle();
            if (page == null) {
                page = DriefCaseApplication.getServiceBundle();
            }
            Fragment fragment = requestCode == 2006 ? new NoCacheWebViewFragment() : new WebViewFragment();
            fragment.setArguments(page);
            replaceFragment(fragment);
        }
    }
}

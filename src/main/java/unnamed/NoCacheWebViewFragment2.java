/*
 * Loads one URL from the fragment arguments and then routes every link through its own
 * WebViewClient, which logs analytics on the success and failure pages and can hand control back
 * to the navigation activity. Back presses, onCloseWindow and the link handler share popupDialog,
 * isFinalPage and the default-page flag to choose between closing a popup, going back in history
 * or leaving the page. File uploads run through a chooser launched by the registered launcher. The
 * picked URI then passes a size check before it is returned to the page's callback. An
 * interstitial loaded in onResume makes onDestroyView mark consent as given.
 */
package unnamed;

import apps.driefcase.com.activity.AppBaseAppCompatActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts a WebView that starts with an empty cache and no cookies. It handles uploads through a
 * chooser that can include the camera, shows popup windows in a PopupDialogFragment, and decides in
 * onResume whether to load an interstitial.
 */
public class NoCacheWebViewFragment2 extends Fragment {
    /**
     * Main WebView. handleBackPress reads its history, so it must be set in onCreateView before
     * any back press arrives.
     */
    private WebView webView;
    /**
     * Content URI of the file the camera writes to, made in onShowFileChooser. It is used as the
     * upload when the result intent carries no data URI.
     */
    private Uri cameraImageUri;
    /**
     * Pending upload callback from the WebView. Each request is answered once, with URIs or null,
     * and the field is then cleared so a finished request is not answered twice.
     */
    private ValueCallback filePathCallback;
    /**
     * Set when a success or failure page is loaded and cleared by any other link. While set, back
     * leaves the page instead of going back in history.
     */
    private boolean isFinalPage;
    /**
     * Holds the first URI of the latest size check.
     */
    private Uri selectedFileUri;
    /**
     * Upload limit in megabytes, read from the application class once when this class is
     * initialised, so later changes to that setting don't apply here.
     */
    private static final long maxFileSizeMb = DriefCaseApplication.getAmazonPharmacyUploadFileSizeLimit();
    /**
     * Limit in bytes, computed in long arithmetic; e.g. a limit of 5 gives 5 * 1024 * 1024 =
     * 5,242,880.
     */
    private static final long maxFileSizeBytes = maxFileSizeMb * 1024 * 1024;
    /**
     * Dialog hosting the current popup window, or null. Every closing path destroys its WebView,
     * dismisses it and nulls the field, so later back presses reach the main page.
     */
    private PopupDialogFragment popupDialog;
    /**
     * Starts false and is overwritten from the enableJavaScript argument before the settings are
     * applied.
     */
    private boolean enableJavaScript = false;
    private Context context;
    private Intent chooserIntent;
    private FirebaseAnalytics analytics;
    private com.clevertap.android.sdk.CleverTapAPI clevertapApi;
    /**
     * True once the default page path has been seen; a later link to that path calls
     * showInitialFragment instead of loading.
     */
    private boolean isAmazonDefaultPage = false;
    private LinearLayout progressBarLayout;
    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the fragment is created. Every result goes to handleActivityResult.
     */
    private final ActivityResultLauncher fileChooserLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> handleActivityResult(result));

    /**
     * Creates an empty JPEG file, named from the current time, in the app's external Pictures
     * directory, creating the directory first if needed. Any exception is printed and the method
     * returns whatever was assigned so far, which may be null or a file that wasn't created.
     */
    private File createImageFile() {
        File imageFile = null;
        try {
            String imageFileName = "IMG_" + System.currentTimeMillis() + ".jpg";
            File storageDir = requireContext().getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES);
            if (!storageDir.exists()) storageDir.mkdirs();
            imageFile = new File(storageDir, imageFileName);
            imageFile.createNewFile();
        } catch (Exception e){
            e.printStackTrace();
        }
        return imageFile;
    }

    /**
     * Completes an upload after the chooser or camera returns. On RESULT_OK it picks a URI. On any
     * other code, or when neither URI exists, uris stays null and the page is answered with null.
     */
    private void handleActivityResult(ActivityResult result) {
        // Only handle results while a file chooser callback is pending
        if (filePathCallback != null) {
            Uri[] uris = null;
            if (result.getResultCode() == Activity.RESULT_OK) {
                // A returned data URI wins over the camera URI. The camera URI is used when the
                // data intent is absent or carries no URI.
                if (result.getData() != null && result.getData().getData() != null) {
                    uris = new Uri[]{result.getData().getData()};
                } else if (cameraImageUri != null) {
                    uris = new Uri[]{cameraImageUri};
                }
            }
            try {
                // checkFileSize returns true only for a file over the limit, so true answers null
                // and the page gets no file; false hands over uris as they are.
                if (checkFileSize(uris)) {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                } else {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(uris);
                        filePathCallback = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onBackClick(View view) {
        handleBackPress(); // Handle the back navigation logic here
    }

    /**
     * Uses the running navigation activity if one exists; otherwise it starts that activity with
     * the context saved in onCreateView.
     */
    private void openAppNavigation() {
        if (AppNavigationActivity.getInstance() != null) {
            AppNavigationActivity.getInstance().showInitialFragment();
        } else {
            startActivity(new Intent(context, AppNavigationActivity.class));
        }
    }

    /**
     * Returns true only when the first URI's reported size exceeds maxFileSizeBytes, after showing
     * a toast. Null or empty input, a null cursor and any exception all return false, so the file
     * is accepted; URIs after the first are not checked.
     */
    private boolean checkFileSize(Uri[] uris)  {
        try {
            if (uris != null && uris.length > 0) {
                selectedFileUri = uris[0];
            } else {
                return false;
            }

            Cursor cursor = requireContext().getContentResolver().query(selectedFileUri,
                    null, null, null, null);
            if (cursor != null) {
                try {
                    // OpenableColumns.SIZE is the provider's byte count; e.g. with a 5 MB limit a
                    // 6,000,000-byte file exceeds 5,242,880 and is rejected.
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    cursor.moveToFirst();
                    long fileSize = cursor.getLong(sizeIndex);

                    if (fileSize > maxFileSizeBytes) {
                        ToastHelper.getInstance().show((Activity)context,
                                "File size should be less than " + maxFileSizeMb + "MB.");
                        return true; // File too big
                    }
                } finally {
                    // Closes the cursor on both the reject return and the normal fall-through.
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Chooses what back does, in this order: close an open popup, leave a final page for app
     * navigation, go back in the WebView history, or leave when there is no history. It always
     * returns true, reporting the press as handled.
     */
    public boolean handleBackPress() {
        if (popupDialog != null) {
            // The popup's WebView is destroyed before the dialog is dismissed, so its page is torn
            // down with the dialog.
            if (popupDialog.getWebView() != null) popupDialog.getWebView().destroy();
            popupDialog.dismiss();
            popupDialog = null;
        } else if (isFinalPage) {
            openAppNavigation();
        } else  {
            if (webView.canGoBack())
                webView.goBack();
            else
                openAppNavigation();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppUtils.logMessage("NoCacheWebViewFragment", "onactivityresult: " + requestCode + "__" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            try {
                Uri[] uris = null;
                if (data != null && data.getData() != null) {
                    if (data.getData() != null) {
                        uris = new Uri[]{data.getData()};
                    }
                } else uris = new Uri[]{cameraImageUri};
                if (checkFileSize(uris)) {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                } else {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(uris);
                        filePathCallback = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_webview, container, false);
        context = getContext();

        analytics = FirebaseAnalytics.getInstance(context);
        clevertapApi = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context);


        webView = v.findViewById(R.id.webView);
        progressBarLayout = v.findViewById(R.id.progressBarLayout);
        // Passing true also deletes cached disk files, so nothing from an earlier session is
        // reused.
        webView.clearCache(true);

        CookieManager cookieManager = CookieManager.getInstance();
        // Cookie removal is asynchronous, and flush writes the cleared store to persistent
        // storage.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();

        TextView title = v.findViewById(R.id.webPageTitle);

        String webViewUrl = "";
        title.setText(getArguments().getString("webPageTitle"));
        enableJavaScript = false;

        // Without arguments the URL stays empty. A starting URL on the default page path sets the
        // default-page flag right away.
        if (getArguments() != null) {
            webViewUrl = getArguments().getString("webViewUrl");
            AppUtils.logMessage("NoCacheWebViewFragment", "URL: " + webViewUrl);
            if (webViewUrl.contains("/Pages/Services/Amazon/Default.aspx")) isAmazonDefaultPage = true;
            enableJavaScript = getArguments().getBoolean("enableJavaScript");
        }

        ImageView backBtn = v.findViewById(R.id.back);

        backBtn.setOnClickListener(view -> onBackClick(view));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(enableJavaScript);
        webSettings.setDomStorageEnabled(true);
        // Together with setJavaScriptCanOpenWindowsAutomatically below, this makes the WebView
        // call onCreateWindow for new windows rather than loading them in this view.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setDatabaseEnabled(true);
        // HTTP subresources on HTTPS pages are blocked. Third-party cookies are accepted for this
        // WebView.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBarLayout.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                       WebResourceError error) {
                AppUtils.logMessage("WebViewError", "Error loading URL: " +
                        request.getUrl() + ", Error: " + error.getDescription());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                String url = request.getUrl().toString();
                AppUtils.logMessage("WebViewRequest", "Loading shouldOverrideUrlLoading URL: " + url);
                if (url.contains("/Pages/Services/Amazon/Success.aspx") ||
                        url.contains("/Pages/Services/Amazon/Failure.aspx")) {
                    if (url.contains("/Pages/Services/Amazon/Success.aspx")){
                        Bundle params = new Bundle();
                        analytics.logEvent("amazon_pharmacy_medicine_booked_success", params);
                        clevertapApi.pushEvent("Amazon Pharmacy Medicine Booked Success");
                    } else if(url.contains("/Pages/Services/Amazon/Failure.aspx")){
                        Bundle params = new Bundle();
                        analytics.logEvent("amazon_pharmacy_medicine_booked_failed", params);
                        clevertapApi.pushEvent("Amazon Pharmacy Medicine Booked Failed");
                    }

                    isFinalPage = true;
                    // The popup is closed first, so the result page shows in the main view and no
                    // open dialog takes the next back press.
                    if (popupDialog != null) {
                        if (popupDialog.getWebView() != null) popupDialog.getWebView().destroy();
                        popupDialog.dismiss();
                        popupDialog = null;
                    }
                    view.loadUrl(url);
                } else {
                    isFinalPage = false;
                    if (url.contains("/Pages/Services/Amazon/Default.aspx")
                            && isAmazonDefaultPage) {
                        AppNavigationActivity.getInstance().showInitialFragment();
                    } else {
                        isAmazonDefaultPage = true;
                        view.loadUrl(url);
                    }
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                AppUtils.logMessage("NoCacheWebViewFragment",  "onCreateWindow onCloseWindow");
                if (popupDialog != null) {
                    if (popupDialog.getWebView() != null) popupDialog.getWebView().destroy();
                    popupDialog.dismiss();
                    popupDialog = null;
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                AppUtils.logMessage("NoCacheWebViewFragment", "WebViewConsole: " + consoleMessage.message());
                return true;
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, android.os.Message resultMsg) {
                AppUtils.logMessage("NoCacheWebViewFragment", "onCreateWindow");
                popupDialog = new PopupDialogFragment();
                // The cast requires the WebView's context to be an AppBaseAppCompatActivity; any
                // other context throws ClassCastException.
                popupDialog.show(((AppBaseAppCompatActivity) view.getContext())
                        .getSupportFragmentManager(), "popup");
                // ensure the dialog & WebView are ready before continuing
                view.post(() -> attachPopupTransport(resultMsg));
                AppUtils.logMessage("NoCacheWebViewFragment", "onCreateWindow showing dialog");
                return true;
            }

            private void attachPopupTransport(android.os.Message resultMsg) {
                // Hand the popup dialog's WebView to the new window request
                WebView popupWebView = popupDialog.getWebView();
                // resultMsg.obj carries the WebViewTransport. setWebView must come before
                // sendToTarget so the new window's content goes into the popup's WebView.
                android.webkit.WebView.WebViewTransport transport =
                        (android.webkit.WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(popupWebView);
                resultMsg.sendToTarget();
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                        ValueCallback<Uri[]> filePathCallbackParam,
                        WebChromeClient.FileChooserParams fileChooserParams) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                filePathCallback = filePathCallbackParam;
                // Create file upload intent
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera option is built only when some activity can handle image capture.
                if (takePictureIntent.resolveActivity(
                        requireContext().getPackageManager()) != null) {
                    try {
                        File imageFile = createImageFile();
                        // getUriForFile needs a FileProvider with the authority packageName +
                        // ".provider" covering this path; if it throws, the catch nulls the intent
                        // and the chooser offers no camera.
                        cameraImageUri = FileProvider.getUriForFile(requireContext(),
                                requireContext().getPackageName() + ".provider", imageFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                        takePictureIntent.addFlags(
                                Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        List<ResolveInfo> resolvedIntentActivities =
                                requireContext().getPackageManager()
                                        .queryIntentActivities(
                                                takePictureIntent,
                                                PackageManager.MATCH_DEFAULT_ONLY);

                        // Grants read and write on the target URI to each app that can take the
                        // capture, so whichever camera app the user picks can write the image.
                        for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                            String packageName = resolvedIntentInfo.activityInfo.packageName;

                            requireContext().grantUriPermission(
                                    packageName, cameraImageUri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        }
                    } catch (Exception e) {
                        takePictureIntent = null;
                    }
                }

                // Create file chooser intent
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                // CATEGORY_OPENABLE limits results to URIs that can be opened as streams, which
                // the size query in checkFileSize relies on.
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // The broad type is narrowed by EXTRA_MIME_TYPES, so the picker offers only images
                // and PDFs.
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES,
                        new String[]{"image/*", "application/pdf"});

                // Create chooser with camera option
                chooserIntent = Intent.createChooser(intent, "Select File");
                // When the camera intent was dropped, the chooser offers only the document picker.
                if (takePictureIntent != null) {
                    chooserIntent.putExtra(
                            Intent.EXTRA_INITIAL_INTENTS,
                            new Intent[]{takePictureIntent});
                }

                // Launch the chooser
                fileChooserLauncher.launch(chooserIntent);

                return true;
            }
        });
        // Loaded after both clients are set, so the first page's links, popups and uploads already
        // go through them.
        webView.loadUrl(webViewUrl);
        return v;
    }

    /**
     * Set by onResume when an interstitial is loaded and read in onDestroyView.
     */
    private boolean showInterstitialOnDestroy = false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (showInterstitialOnDestroy) {
            DriefCaseApplication.setConsentGiven(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if(DriefCaseApplication.getInAppAdConfigs() != null) {
                JSONArray array = DriefCaseApplication.getInAppAdConfigs();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject objSection = array.getJSONObject(i);
                    if(objSection.getString("ad_banner_unit_type")
                            .equalsIgnoreCase("adbanner.dashboard.interstial.after.service") &&
                            objSection.getBoolean("is_enabled")) {
                        // The value from getServerMessage is treated as the last ad time in
                        // dd-MM-yyyy HH:mm:ss form.
                        String lastAdTime = DriefCaseApplication.getServerMessage();
                        if (lastAdTime.isEmpty()) {
                            showInterstitialOnDestroy = true;
                            InterstitialAdLoader.load(context,
                                    objSection.getString("ad_unit_id"));
                            // Stops after one load, so at most one interstitial is requested per
                            // resume.
                            break;
                        } else {
                            String nowTime = DateUtils.formatNow("dd-MM-yyyy HH:mm:ss");
                            long diffInMin = DateUtils.getMinutesRemainder(nowTime,
                                    lastAdTime, "dd-MM-yyyy HH:mm:ss");
                            int minInterval = objSection.getInt("ads_interval_min");
                            if (diffInMin >= minInterval) {
                                showInterstitialOnDestroy = true;
                                InterstitialAdLoader.load(context,
                                        objSection.getString("ad_unit_id"));
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Hosts a WebView page whose URL, title and JavaScript switch come from the fragment arguments,
 * after wiping the WebView cache and all cookies so each view starts without stored session data.
 * A WebViewClient routes every navigation through shouldOverrideUrlLoading, which logs analytics
 * events on the Success.aspx and Failure.aspx paths and uses the onAmazonDefaultPage and
 * wasCloseRequested flags to decide when back or a Default.aspx link returns to the home screen. A
 * WebChromeClient opens page-created windows in a PopupDialogFragment and serves file inputs
 * through a camera-or-file chooser whose result is size-checked before the page receives it.
 * onResume may also load an interstitial ad from remote configuration.
 */
package unnamed;

import apps.driefcase.com.activity.AppBaseAppCompatActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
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
import androidx.fragment.app.Fragment;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoCacheWebViewFragment extends Fragment {

    /**
     * Static, so the limit is read once when the class is initialized and later changes are not
     * seen; e.g. a limit of 5 gives 5 × 1024 × 1024 = 5,242,880 bytes for isFileTooLarge.
     */
    private static final long maxFileSizeMb = DriefCaseApplication.getAmazonPharmacyUploadFileSizeLimit();
    private static final long maxFileSizeBytes = maxFileSizeMb * 1024 * 1024;

    private WebView webView;
    private Context context;
    private boolean enableJavaScript = false;
    private FirebaseAnalytics analytics;
    private com.clevertap.android.sdk.CleverTapAPI cleverTapInstance;
    private LinearLayout progressBarLayout;

    private boolean onAmazonDefaultPage = false;
    /**
     * Pending WebView upload callback; WebView expects each one answered with URIs or null, which
     * is why every path clears it right after onReceiveValue.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * MediaStore entry created for the camera to write into; handleFileResult deletes it when the
     * chooser returns without using it.
     */
    private Uri cameraImageUri;
    private Uri selectedFileUri;

    private PopupDialogFragment popupDialog;

    /**
     * Registered as a field initializer, so it happens during construction, before the fragment is
     * started, as AndroidX requires.
     */
    private final ActivityResultLauncher<Intent> fileChooserLauncher =
            registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> handleFileResult(result)
            );

    /**
     * Set when navigation reaches Success.aspx or Failure.aspx and cleared by any other
     * intercepted navigation; while set, back goes to the home screen instead of the page history.
     */
    private boolean wasCloseRequested;

    private void onBackClicked(View view) {
        handleBackPress();
    }

    /**
     * Reuses the running navigation activity when getInstance returns one, otherwise starts it.
     */
    private void openHomeScreen() {
        if (AppNavigationActivity.getInstance() != null) {
            AppNavigationActivity.getInstance().showInitialFragment();
        } else {
            startActivity(new Intent(context, AppNavigationActivity.class));
        }
    }

    /**
     * Creates an empty JPEG entry under Pictures, named from the current time, for
     * ACTION_IMAGE_CAPTURE to fill; insert may return null, which onShowFileChooser handles by
     * dropping the camera option.
     */
    private Uri insertImageUri() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES); // Save in Pictures folder

        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * On RESULT_OK a URI picked in the content chooser wins and the camera entry is the fallback;
     * a cancelled chooser leaves results null, which the page receives as no selection.
     */
    private void handleFileResult(ActivityResult result) {
        if (filePathCallback != null) {
            Uri[] results = null;
            if (result.getResultCode() == Activity.RESULT_OK) {
                if (result.getData() != null && result.getData().getData() != null) {
                    results = new Uri[]{result.getData().getData()}; // Uri from file manager
                } else if (cameraImageUri != null) {
                    results = new Uri[]{cameraImageUri}; // Uri from camera
                }
            }

            // Deletes the camera placeholder when the user cancelled or picked a file instead, so
            // no empty image stays in the gallery; a camera URI that was used is kept.
            if (cameraImageUri != null && (results == null || !cameraImageUri.equals(results[0]))) {
                context.getContentResolver().delete(cameraImageUri, null, null);
                cameraImageUri = null;
            }

            // An oversized file is answered with null so the page gets no selection; the toast
            // comes from isFileTooLarge.
            if (isFileTooLarge(results)) {
                if(filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                    return;
                }
            }
            if(filePathCallback != null){
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
            }
        }
    }

    /**
     * Looks up OpenableColumns.SIZE for the first URI only, and null or empty input returns false.
     * Any exception during the lookup is printed and also returns false, so the file is accepted.
     */
    private boolean isFileTooLarge(Uri[] results) {
        try {
            if(results != null && results.length > 0){
                selectedFileUri = results[0];
            } else {
                return false;
            }

            // Check file size
            Cursor cursor = requireContext().getContentResolver().query(selectedFileUri, null, null, null, null);
            if(cursor != null){
                try {
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    cursor.moveToFirst();
                    long fileSize = cursor.getLong(sizeIndex);
                    if (fileSize > maxFileSizeBytes) {
                        ToastHelper.getInstance().show((Activity) context, "File size should be less than " + maxFileSizeMb + "MB.");
                        return true;
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * An open popup is closed first, destroying its WebView before dismissing it; otherwise
     * history is walked back unless a success or failure page requested closing, and the home
     * screen is shown when there's nowhere to go. Always returns true, so callers treat back as
     * handled.
     */
    public boolean handleBackPress() {

        if (popupDialog != null) {
            if (popupDialog.getWebView() != null) {
                popupDialog.getWebView().destroy();
            }
            popupDialog.dismiss();
            popupDialog = null;
        } else {
            if (!wasCloseRequested) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    openHomeScreen();
                }
            } else {
                openHomeScreen();
            }
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppUtils.logMessage("NoCacheWebViewFragment", "onactivityresult: " + requestCode + "__" + resultCode);
        // Handles only RESULT_OK and treats an intent without a data URI as a camera capture, then
        // applies the same size check and callback answer as handleFileResult.
        if (resultCode == Activity.RESULT_OK) {
            Uri[] results = null;
            try {
                // If data is null, check for camera output
                if (data == null || data.getData() == null) {
                    results = new Uri[]{cameraImageUri}; // Handle camera result
                } else {
                    if (data.getData() != null) {
                        results = new Uri[]{data.getData()};
                    }
                }
                if (isFileTooLarge(results)) {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                        return;
                    }
                }
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(results);
                    filePathCallback = null;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private boolean interstitialShown = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        context = getContext();
        analytics = FirebaseAnalytics.getInstance(context);
        cleverTapInstance = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context);
        webView = view.findViewById(R.id.webView);
        progressBarLayout = view.findViewById(R.id.progressBarLayout);

        /* clearing cache */
        webView.clearCache(true);

        // Removing every cookie and flushing, together with the cache clear, means the page loads
        // with no earlier session; the removal runs asynchronously with no callback.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();

        TextView webPageTitle = view.findViewById(R.id.webPageTitle);
        webPageTitle.setText(getArguments().getString("webPageTitle"));

        enableJavaScript = false;
        // Without arguments the URL stays empty and JavaScript stays off.
        String urlToLoad = "";
        if (getArguments() != null) {
            urlToLoad = getArguments().getString("webViewUrl");

            AppUtils.logMessage("NoCacheWebViewFragment", "URL: " + urlToLoad);

            // Starting directly on Default.aspx sets the flag up front, so a later link to that
            // page returns to the home screen rather than reloading it.
            if (urlToLoad.contains("/Pages/Services/Amazon/Default.aspx")){
                onAmazonDefaultPage = true;
            }

            enableJavaScript = getArguments().getBoolean("enableJavaScript");
        }
        webView.loadUrl(urlToLoad);

        ImageView back = view.findViewById(R.id.back);
        back.setOnClickListener(v ->
        {
            onBackClicked(v);
        });

        // Enable JavaScript and local storage
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(enableJavaScript);
        webSettings.setDomStorageEnabled(true);
        // Multiple-window support together with automatic window opening is what makes WebView
        // call onCreateWindow below for window.open and target=_blank links.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Enable cookies
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // Add a WebViewClient to handle URL navigation
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                progressBarLayout.setVisibility(View.GONE);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                AppUtils.logMessage("WebViewError", "Error loading URL: " + request.getUrl() + ", Error: " + error.getDescription());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();

                AppUtils.logMessage("WebViewRequest", "Loading shouldOverrideUrlLoading URL: " + url);

                // A result page logs a matching event to both analytics SDKs, marks the flow
                // closed so back goes home, closes any popup and still loads the result page in
                // the main WebView.
                if (url.contains("/Pages/Services/Amazon/Success.aspx") || url.contains("/Pages/Services/Amazon/Failure.aspx")) {
                    if (url.contains("/Pages/Services/Amazon/Success.aspx")) {
                        analytics.logEvent("amazon_pharmacy_medicine_booked_success", new Bundle());
                        cleverTapInstance.pushEvent("Amazon Pharmacy Medicine Booked Success");
                    } else if (url.contains("/Pages/Services/Amazon/Failure.aspx")) {
                        analytics.logEvent("amazon_pharmacy_medicine_booked_failed", new Bundle());
                        cleverTapInstance.pushEvent("Amazon Pharmacy Medicine Booked Failed");
                    }
                    wasCloseRequested = true;

                    // close view
                    if (popupDialog != null) {
                        if(popupDialog.getWebView() != null)
                            popupDialog.getWebView().destroy();
                        popupDialog.dismiss();
                        popupDialog = null;
                    }
                    view.loadUrl(url);

                } else {
                    wasCloseRequested = false;

                    // Trace: after any page loaded through this method the flag is true, so a link
                    // to Default.aspx shows the initial fragment instead; Default.aspx loads only
                    // as the first intercepted link of a fragment that started elsewhere.
                    if (url.contains("/Pages/Services/Amazon/Default.aspx")){
                        if (onAmazonDefaultPage) {
                            AppNavigationActivity.getInstance().showInitialFragment();
                        } else {
                            onAmazonDefaultPage = true;
                            view.loadUrl(url);
                        }
                    } else {
                        onAmazonDefaultPage = true;
                        view.loadUrl(url);
                    }
                }
                return true;
            }
        });

        // WebChromeClient for popup windows, console output and file uploads
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks the message handled after it is logged.
                AppUtils.logMessage("NoCacheWebViewFragment", "WebViewConsole: " + consoleMessage.message());
                return true;
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                try {
                    popupDialog = new PopupDialogFragment(); //use custom web view class
                    popupDialog.show(((AppBaseAppCompatActivity) view.getContext()).getSupportFragmentManager(), "popup");
                    // show() only schedules the dialog, so the hand-off is posted to run later on
                    // the main thread, where popupDialog.getWebView() is read.
                    view.post(() -> sendWindowMessage(resultMsg));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }

            // Attaches the popup's WebView to the transport and sends the message, letting WebView
            // load the new window's content into it.
            private void sendWindowMessage(Message resultMsg) {
                WebView newWebView = popupDialog.getWebView();
                final WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                // Handle window close event if necessary
                if (popupDialog != null) {
                    if(popupDialog.getWebView() != null)
                        popupDialog.getWebView().destroy();
                    popupDialog.dismiss();
                    popupDialog = null;
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallbackParam, FileChooserParams fileChooserParams ) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }

                filePathCallback = filePathCallbackParam;

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // If the placeholder can't be created, the camera intent is dropped and only the
                // file picker is offered.
                cameraImageUri = insertImageUri();
                if (cameraImageUri != null) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                } else {
                    takePictureIntent = null;
                }

                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("*/*");
                contentSelectionIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "application/pdf"});

                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Select file to upload");
                // The camera intent appears as an extra option beside the content picker; the
                // outcome reaches handleFileResult through fileChooserLauncher.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                fileChooserLauncher.launch(chooserIntent);

                // Returning true commits to answering filePathCallback later.
                return true;
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // interstitialShown is set only when onResume started an ad load, so the consent flag is
        // recorded on leaving this view only in that case.
        if(interstitialShown)
            DriefCaseApplication.setConsentGiven(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Scans the ad configurations for the after-service interstitial unit and stops at the
        // first one it loads. An empty stored string loads at once; otherwise
        // DateUtils.getMinutesRemainder for now and that string, both as dd-MM-yyyy HH:mm:ss, must
        // reach ads_interval_min, e.g. 45 against an interval of 30 loads while 20 does not.
        // Missing keys or parse errors are caught and skip the ad.
        try {
            if (DriefCaseApplication.getInAppAdConfigs() != null) {
                JSONArray jsonArray = DriefCaseApplication.getInAppAdConfigs();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.getString("ad_banner_unit_type").equalsIgnoreCase("adbanner.dashboard.interstial.after.service")) {
                        if (jsonObject.getBoolean("is_enabled")) {
                            String lastShownDate = DriefCaseApplication.getServerMessage();
                            if (lastShownDate.isEmpty()) {
                                interstitialShown = true;
                                InterstitialAdLoader.load(context, jsonObject.getString("ad_unit_id"));
                                break;
                            } else {
                                long minutes = DateUtils.getMinutesRemainder(DateUtils.formatNow("dd-MM-yyyy HH:mm:ss"), lastShownDate, "dd-MM-yyyy HH:mm:ss");
                                if (minutes >= jsonObject.getInt("ads_interval_min")) {
                                    interstitialShown = true;
                                    InterstitialAdLoader.load(context, jsonObject.getString("ad_unit_id"));
                                    break;
                                }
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

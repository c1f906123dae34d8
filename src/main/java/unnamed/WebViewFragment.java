/*
 * Shows one web page in a WebView whose URL, title and JavaScript flag come from fragment
 * arguments, clearing cache, cookies and local storage so each visit starts fresh. The
 * WebViewClient intercepts navigation: store, UPI and WhatsApp links go to other apps, and
 * everything else reloads in place. The WebChromeClient hosts window.open popups in a
 * PopupDialogFragment, shared through popupDialog with the back and link handlers. It also answers
 * file inputs through a camera-or-file chooser whose result reaches the page via filePathCallback.
 * handleBackPress is public for the host, and onResume may load an interstitial from the
 * application's ad config.
 */
package unnamed;

import apps.driefcase.com.activity.AppBaseAppCompatActivity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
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
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebViewFragment extends Fragment {

    private WebView webView;
    private Context context;
    private PopupDialogFragment popupDialog;
    /**
     * Starts false; onCreateView sets it from the enableJavaScript argument (true when the key is
     * absent), and both page callbacks reapply it.
     */
    private boolean enableJavaScript = false;
    private FirebaseAnalytics analytics;
    private com.clevertap.android.sdk.CleverTapAPI clevertapInstance;
    /**
     * Pending upload callback from the page; each path that answers it also sets it back to null
     * so it is not answered twice.
     */
    private ValueCallback filePathCallback;
    /**
     * MediaStore row created before the chooser opens so a camera app can write into it;
     * onFileChooserResult deletes it again when it is not the returned file.
     */
    private Uri cameraImageUri;
    /**
     * Registered in the field initializer because AndroidX requires result launchers to be
     * registered before the fragment is created; every result goes to onFileChooserResult.
     */
    private final ActivityResultLauncher fileChooserLauncher = this.registerForActivityResult(
          new ActivityResultContracts.StartActivityForResult(),
          result -> { onFileChooserResult(result);
          }
    );
    private LinearLayout progressBar;
    /**
     * Set when onResume requests an interstitial; onDestroyView reads it to record consent.
     */
    private boolean interstitialShown = false;

    /**
     * Inserts an image row named IMG_<current millis>.jpg under Pictures; a null return from the
     * insert makes onShowFileChooser leave the camera option out.
     */
    private Uri createImageUri() {
        ContentValues values = new ContentValues();
        String     fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE,    "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        return context.getContentResolver()
              .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    // Delivers the file chooser result to the pending WebView callback
    private void onFileChooserResult(ActivityResult result) {
        // No page is waiting for a file, so the result is dropped.
        if (filePathCallback == null) {
            return;
        }

        try {
            Uri[] results = null;

            // A cancelled or failed chooser leaves results null, which tells the page nothing was
            // chosen.
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();

                // A data Uri means a document was picked; with RESULT_OK and no data Uri, the
                // camera is taken to have written into cameraImageUri.
                if (data != null && data.getData() != null) {
                    // file picked
                    results = new Uri[]{ data.getData() };
                } else if (cameraImageUri != null) {
                    // photo captured
                    results = new Uri[]{ cameraImageUri };
                }
            }
            // Deletes the pre-created image row unless it is the Uri being returned, so a picked
            // file or a cancelled capture leaves no unused image entry.
            if (cameraImageUri != null && (results == null || !cameraImageUri.equals(results[0]))) {
                context.getContentResolver().delete(cameraImageUri, null, null);
            }
            filePathCallback.onReceiveValue(results);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the page still gets null so its file request is closed.
            filePathCallback.onReceiveValue(null);
        } finally {
            // Cleared in every path, success or failure, so the next chooser starts with no stale
            // callback.
            filePathCallback = null;

        }
    }

    private void onBackClicked(View view) {
        handleBackPress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, parent, false);
        analytics = FirebaseAnalytics.getInstance(getContext());
        context = getContext();
        clevertapInstance = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context);

        webView = rootView.findViewById(R.id.webView);
        progressBar = rootView.findViewById(R.id.progressBarLayout);
        WebSettings settings = webView.getSettings();
        // Cache and all cookies are wiped on every view creation, so no earlier session carries
        // into this page; flush persists the cookie removal.
        webView.clearCache(true);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();

        TextView webPageTitle = rootView.findViewById(R.id.webPageTitle);
        webPageTitle.setText(getArguments().getString("webPageTitle"));

        String webViewUrl = "";
        enableJavaScript = false;
        // Without arguments the URL stays empty and JavaScript stays off; with arguments a missing
        // enableJavaScript flag means on.
        if (getArguments() != null) {
            webViewUrl = getArguments().getString("webViewUrl");
            AppUtils.logMessage("NoCacheWebViewFragment", "URL: " + webViewUrl);
            enableJavaScript = getArguments().getBoolean("enableJavaScript", true);
        }
        webView.loadUrl(webViewUrl);

        ImageView handleBack = rootView.findViewById(R.id.back);
        handleBack.setOnClickListener(this::onBackClicked);


        settings.setJavaScriptEnabled(enableJavaScript);
        settings.setDomStorageEnabled(true);
        // Multiple-window support makes the page's window.open calls reach onCreateWindow below
        // instead of loading in this view.
        settings.setSupportMultipleWindows(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDatabaseEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The same settings are reapplied at the start and end of each page, using
                // whatever enableJavaScript holds at that moment.
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                view.getSettings().setJavaScriptEnabled(enableJavaScript);
                view.getSettings().setDomStorageEnabled(true);
                view.getSettings().setDatabaseEnabled(true);
                view.getSettings().setUseWideViewPort(true);
                view.getSettings().setLoadWithOverviewMode(true);
                view.getSettings().setAllowContentAccess(true);
                view.getSettings().setAllowFileAccess(true);
                CookieManager.getInstance().setAcceptThirdPartyCookies(view, true);
                // After each page finishes, local storage is emptied and the isDFCUserApp flag set
                // to 1; the javascript: URLs run against the page now showing.
                view.loadUrl("javascript:localStorage.clear();");
                view.loadUrl("javascript:localStorage.setItem('isDFCUserApp', 1);");
                // The loading overlay is only hidden here, on the first finished page, and nothing
                // in this class shows it again.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                view.getSettings().setJavaScriptEnabled(enableJavaScript);
              view.getSettings().setDomStorageEnabled(true);
              view.getSettings().setUseWideViewPort(true);
              view.getSettings().setLoadWithOverviewMode(true);
              view.getSettings().setDatabaseEnabled(true);
              view.getSettings().setAllowContentAccess(true);
                view.getSettings().setAllowFileAccess(true);
                CookieManager.getInstance().setAcceptThirdPartyCookies(view, true);
                // At page start storage is cleared both through evaluateJavascript and through a
                // javascript: URL, then the flag is written; onPageFinished repeats the clear and
                // the write.
                view.evaluateJavascript("window.localStorage.clear();", null);
                view.loadUrl("javascript:localStorage.clear();");
                view.loadUrl("javascript:localStorage.setItem('isDFCUserApp', 1);");
            }

            @Override
            public void onReceivedError(@NonNull WebView view, @NonNull WebResourceRequest request, @NonNull WebResourceError error) {
                // Load errors are only logged; nothing is retried or shown to the user.
                AppUtils.logMessage("WebViewError", "Error loading URL: " + request.getUrl() + ", Error: " + error.getDescription());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                final String url = request.getUrl().toString();
                AppUtils.logMessage("WebViewRequest", "Loading shouldOverrideUrlLoading URL: " + url);
                if (url.contains("play.google.com/store/apps/details?id=")) {
                    try {
                        if (url.startsWith("intent://")) {
                            try {
                                Context context = view.getContext();
                                Intent            intent  = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                if (intent != null) {
                                    // Adding BROWSABLE and clearing component and selector limits
                                    // the parsed intent to activities that accept browsable links
                                    // instead of a target named in the URL.
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    intent.setComponent(null);
                                    intent.setSelector(null);
                                    view.stopLoading();

                                    PackageManager packageManager = context.getPackageManager();
                                    ResolveInfo    info;

                                    info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

                                    // When no activity matches, the URL from the intent's
                                    // browser_fallback_url extra is loaded in this view instead.
                                    if (info != null) {
                                        context.startActivity(intent);
                                    } else {
                                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                        view.loadUrl(fallbackUrl);
                                    }
                                    return true;
                                }
                            } catch (Exception e) {
                                // A parse or start failure is only logged, and control falls
                                // through to the return true below, so the link is neither opened
                                // nor loaded.
                                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                            }
                        } else {
                            String            id  = "";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                URL               urlObj      = new URL(url);
                                Map               queryParams = parseQueryParams(urlObj);
                                id = (String) queryParams.get("id");
                            } else {
                                Uri uri = Uri.parse(url);
                                id = uri.getQueryParameter("id");
                            }

                            // Opens the full URL in the Play Store app by package; if that app is
                            // absent, startActivity throws and the outer catch only logs it.
                            Intent            playStore = new Intent(Intent.ACTION_VIEW);
                            playStore.setPackage("com.android.vending");
                            playStore.setData(Uri.parse(url));
                            startActivity(playStore);
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    }
                    return true;
                } else if (url.startsWith("market://")) {
                    try {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        // CLEAR_TASK with NEW_TASK starts the store in a fresh task; this app then
                        // returns to its initial screen, through the running navigation activity
                        // or by starting a new one.
                        marketIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        marketIntent.setData(Uri.parse(url));
                        startActivity(marketIntent);
                        if (AppNavigationActivity.getInstance() != null) {
                            AppNavigationActivity.getInstance().showInitialFragment();
                        } else {
                            Intent navActivity = new Intent(context, AppNavigationActivity.class);
                            startActivity(navActivity);
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    }
                    return true;
                } else if (url.startsWith("upi://")) {
                    Intent upiIntent = new Intent();
                    upiIntent.setAction(Intent.ACTION_VIEW);
                    upiIntent.setData(Uri.parse(url));
                    // UPI payment links open through a system chooser started with request code 1,
                    // so the outcome arrives in onActivityResult below.
                    Intent chooser = Intent.createChooser(upiIntent, "Pay with...");
                    startActivityForResult(chooser, 1,null);
                    return true;
                } else if (url.contains("whatsapp")) {
                    Intent            intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.whatsapp");
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    // For other links, an open popup is closed first, its WebView destroyed, and
                    // then the URL loads in the main view.
                    if (popupDialog != null) {
                        if (popupDialog.getWebView() != null) {
                            popupDialog.getWebView().destroy();
                        }
                        popupDialog.dismiss();
                        popupDialog = null;
                    }
                    view.loadUrl(url);
                    return true;
                }
            }
        });


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                if (popupDialog != null) {
                    if (popupDialog.getWebView() != null) {
                        popupDialog.getWebView().destroy();
                    }
                    popupDialog.dismiss();
                    popupDialog = null;
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                AppUtils.logMessage("NoCacheWebViewFragment", "WebViewConsole: " + consoleMessage.message());
                // Returning true marks console messages as handled once they are logged.
                return true;
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                try {
                    // The dialog is shown first and the transport is attached in a posted task, so
                    // getWebView is read after the show transaction has had a chance to run rather
                    // than immediately.
                    popupDialog = new PopupDialogFragment();
                    popupDialog.show(((AppBaseAppCompatActivity) view.getContext()).getSupportFragmentManager(), "popup");
                    view.post(() -> attachPopupWebView(resultMsg));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true tells WebView a new window is being supplied through resultMsg.
                return true;
            }

            private void attachPopupWebView(Message resultMsg) {
                // Hands the popup's WebView to the opener through the transport; sendToTarget then
                // lets WebView load the new window's content into it.
                WebView baseWebView = popupDialog.getWebView();
                WebView.WebViewTransport transport =  (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(baseWebView);
                resultMsg.sendToTarget();
            }

            @Override
            public boolean onShowFileChooser(
                  WebView view,
                  ValueCallback callback,
                  FileChooserParams params
            ) {
                // A callback still pending from an earlier chooser is answered with null first,
                // since WebView expects every file callback to receive a value.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                filePathCallback = callback;

                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // If the image row cannot be created, the camera entry is left out of the chooser.
                cameraImageUri = createImageUri();
                if (cameraImageUri != null) {
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                } else {
                    captureIntent = null;
                }

                Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                fileIntent.setType("*/*");
                fileIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "application/pdf"});

                Intent[] extraIntents = new Intent[0];
                if (captureIntent != null) {
                    extraIntents = new Intent[]{ captureIntent };
                }

                // The chooser shows the document picker with camera capture as an extra entry; the
                // outcome goes through fileChooserLauncher to onFileChooserResult.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, fileIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Select file to upload");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

                fileChooserLauncher.launch(chooserIntent);

                return true;
            }
        });


        return rootView;
    }

    /**
     * Returns true on every path. It closes a popup if one is open; otherwise it steps back in
     * history, unless the current URL starts with an entry from getExceptionalHistoryUrls. For
     * example, prefix P and current URL P/1 go to the initial screen instead of going back. With
     * no earlier entry it also goes to the initial screen.
     */
    public boolean handleBackPress() {
        if (popupDialog != null) {
            if (popupDialog.getWebView() != null) {
                popupDialog.getWebView().destroy(); // Clean up the WebView
            }
            popupDialog.dismiss(); // Dismiss the dialog
            popupDialog = null;
            return true;
        }
        WebBackForwardList navList = webView.copyBackForwardList();
        // An index above 0 means there is an earlier history entry to return to.
        if (navList.getCurrentIndex() > 0) {
            if (navList.getCurrentItem() != null) {
                AppUtils.logMessage("WebViewFragment", "Going back with url: " + navList.getCurrentItem().getUrl());
                JSONArray recordsData = DriefCaseApplication.getExceptionalHistoryUrls();
                if (recordsData != null) {
                    try {
                        if (recordsData.length() > 0) {
                            for (int i = 0; i < recordsData.length(); i++) {
                                String dataToCompare = recordsData.get(i).toString();
                                if (navList.getCurrentItem().getUrl().startsWith(dataToCompare)) {
                                    if (AppNavigationActivity.getInstance() != null) {
                                        AppNavigationActivity.getInstance().showInitialFragment();
                                    } else {
                                        openMainActivity();
                                    }
                                    return true;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // A JSON read failure is printed, and the method falls through to a normal
                        // goBack.
                        ex.printStackTrace();
                    }
                }
                webView.goBack();
                return true;
            } else {
                webView.goBack();
                return true;
            }
        } else {
            if (AppNavigationActivity.getInstance() != null) {
                AppNavigationActivity.getInstance().showInitialFragment();
            } else {
                openMainActivity();
            }
            return true;
        }
    }

    /**
     * Starts the navigation activity when no running instance is available to show its initial
     * screen.
     */
    private void openMainActivity() {
        Intent navActivity = new Intent(context, AppNavigationActivity.class);
        startActivity(navActivity);
    }


    /**
     * Splits the query on & and each pair at its first =, URL-decoding both sides into an
     * insertion-ordered map; e.g. id=a%20b&x=1 gives id to "a b" and x to "1". A repeated key
     * keeps its last value, a pair without = throws StringIndexOutOfBoundsException, and a URL
     * with no query throws NullPointerException.
     */
    public Map parseQueryParams(URL url) {
        String        query  = url.getQuery();
        Map           result = new LinkedHashMap();
        String[]      pairs  = query.split("&");
        for (String pair : pairs) {
            int index = pair.indexOf("=");
            result.put(URLDecoder.decode(pair.substring(0, index), StandardCharsets.UTF_8),
                  URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        AppUtils.logMessage("NoCacheWebViewFragment", "onactivityresult: " + requestCode + "__" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            try {
                Uri[] results = null;
                if (intent != null && intent.getData() != null) {
                    // file picked
                    if (intent.getData() != null) {
                        results = new Uri[]{  intent.getData() };
                    }
                } else {
                    results = new Uri[]{ cameraImageUri };
                }
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(results);
                    filePathCallback = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (interstitialShown) {
            DriefCaseApplication.setConsentGiven(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (DriefCaseApplication.getInAppAdConfigs() != null) {
                JSONArray adUnits = DriefCaseApplication.getInAppAdConfigs();
                for (int i = 0; i < adUnits.length(); i++) {
                    JSONObject adUnit = adUnits.getJSONObject(i);
                    String     selectedAdType = adUnit.getString("ad_banner_unit_type");
                    if (selectedAdType.equalsIgnoreCase("adbanner.dashboard.interstial.after.service")) {
                        boolean isEnabled = adUnit.getBoolean("is_enabled");
                        if (isEnabled) {
                            String lastServerTime = DriefCaseApplication.getServerMessage();
                            if (lastServerTime.isEmpty()) {
                                interstitialShown = true;
                                InterstitialAdLoader.load(context, adUnit.getString("ad_unit_id"));
                                // Breaking after a load request means at most one interstitial is
                                // requested per resume.
                                break;
                            } else {
                                String currentTime = DateUtils.formatNow("dd-MM-yyyy HH:mm:ss");
                                long   diffInMin   = DateUtils.getMinutesRemainder(currentTime, lastServerTime, "dd-MM-yyyy HH:mm:ss");
                                if (diffInMin >= adUnit.getInt("ads_interval_min")) {
                                    interstitialShown = true;
                                    InterstitialAdLoader.load(context, adUnit.getString("ad_unit_id"));
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any JSON or date error stops the scan and is only printed, so no ad loads on that
            // resume.
            ex.printStackTrace();
        }
    }
}

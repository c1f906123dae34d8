/*
 * Shows a full-screen web page inside a fragment, set up from its arguments: page URL, title,
 * whether JavaScript starts on, and optional services data. onCreateView hides the host's header
 * and footer bars through local broadcasts, shows a loader, configures the WebView and attaches
 * two clients. The chrome client answers file-upload requests with a chooser offering camera
 * capture and file picking, keeping the page's callback until onActivityResult delivers the result
 * under request code 101. The view client resets settings and local storage on each page, decides
 * per URL whether JavaScript stays on, and sends Play Store, market and UPI links to outside apps.
 */
package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;

public class GenericWebViewFragment extends Fragment {

    private WebView webView;
    /**
     * The file: URI of the last camera temp file, returned to the page when the camera result
     * carries no data string.
     */
    private String photoPath;
    /**
     * Callback of the pending file-chooser request; at most one is kept, and it is cleared once
     * onActivityResult answers it.
     */
    private ValueCallback filePathCallback;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Context mContext;
    /**
     * Set from the enableJavaScript argument; when true, the per-URL whitelist check in
     * onPageStarted does not turn JavaScript off.
     */
    private boolean shouldEnableJS = false;
    /**
     * This and servicesMap are filled only when the isServices argument is true and otherwise stay
     * null.
     */
    private Bundle servicesBundle;
    private HashMap servicesMap;
    private CleverTapAPI clevertapDefaultInstance;

    public GenericWebViewFragment() {
    }

    /**
     * Creates an empty JPEG file in the public pictures directory, named from a timestamp prefix
     * plus generated characters from createTempFile, so two calls in the same second still get
     * distinct files. Any failure is rethrown unchecked.
     */
    private File createImageFile() {
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            return File.createTempFile(imageFileName, ".jpg", picturesDir);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.generic_web_view_layout,
                container, false);


        // Broadcasts go out only when a context is attached; without one the analytics handles
        // stay null.
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent().setAction("hideHeaderNavBar"));
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent().setAction("hideFooterNavBar"));

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            clevertapDefaultInstance = CleverTapAPI.getDefaultInstance(getContext());
        }

        mContext = getContext();

        ViewGroup parent = mView.findViewById(R.id.parent);
        AppConstants.applyFontRecursively(parent);

        // The loader shown here is hidden in onPageFinished, so it stays up until the first page
        // completes.
        LoaderManager.getInstance().show();

        webView = mView.findViewById(R.id.web_view);

        TextView webPageTitle = mView.findViewById(R.id.webPageTitle);
        // Without arguments the title is null and the URL stays empty.
        String title = getArguments() != null ? getArguments().getString("webPageTitle") : null;
        webPageTitle.setText(title);

        String webViewURL = "";
        shouldEnableJS = false;

        if (getArguments() != null) {
            webViewURL = getArguments().getString("webViewUrl");
            shouldEnableJS = getArguments().getBoolean("enableJavaScript");

            boolean isServices = getArguments().getBoolean("isServices");
            if (isServices) {
                servicesBundle = getArguments().getBundle("servicesBundle");
                servicesMap = (HashMap) getArguments().getSerializable("servicesMap");
            }
        }


        ImageView back = mView.findViewById(R.id.back);
        back.setOnClickListener(v -> {
            onBackClicked(v);
        });

        WebSettings webSettings = webView.getSettings();
        // JavaScript starts from the argument, but the page callbacks below switch it on and
        // re-evaluate it for each URL.
        webSettings.setJavaScriptEnabled(shouldEnableJS);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webView.loadUrl(webViewURL);


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // An earlier pending request is cancelled with null before the new callback
                // replaces it.
                if (GenericWebViewFragment.this.filePathCallback != null) {
                    GenericWebViewFragment.this.filePathCallback.onReceiveValue(null);
                }
                GenericWebViewFragment.this.filePathCallback = filePathCallback;

                File photoFile = null;
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


                // The camera option is offered only if some activity can take pictures; if the
                // temp file cannot be made, the camera intent is dropped and only file picking
                // remains.
                if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", photoPath);
                    } catch (Exception ignored) {
                    }

                    if (photoFile != null) {
                        // Stored with a file: prefix so onActivityResult can parse it straight
                        // into a URI; the camera writes its output to this file through
                        // EXTRA_OUTPUT.
                        photoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                    } else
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

                // The chooser lists the file picker as its main intent and the camera, when
                // present, as an extra initial choice; its result comes back under code 101.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT,
                        contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        intentArray);


                startActivityForResult(chooserIntent, 101);
                // Returning true tells WebView the callback will be answered later.
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // After every page load the cache is cleared and disabled, JavaScript and storage
                // are switched on, and third-party cookies are accepted.
                view.clearCache(true);
                view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                view.getSettings().setJavaScriptEnabled(true);
                view.getSettings().setDomStorageEnabled(true);
                view.getSettings().setDatabaseEnabled(true);

                view.getSettings().setUseWideViewPort(true);
                view.getSettings().setLoadWithOverviewMode(true);

                view.getSettings().setAllowContentAccess(true);
                view.getSettings().setAllowFileAccess(true);

                // Let cookies be stored from third parties
                CookieManager.getInstance().setAcceptThirdPartyCookies(view, true);

                // Local storage is wiped and then given a flag entry set to 1, through javascript:
                // URLs that need JavaScript enabled at this point.
                view.loadUrl("javascript:localStorage.clear();");
                view.loadUrl("javascript:localStorage.setItem('isDFCUserApp', 1);");

                LoaderManager.getInstance().hide();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Play Store web links open in an outside app through ACTION_VIEW; every other URL
                // gets the settings reset below.
                if (url.startsWith("https://play.google.com")) {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(i);
                } else {
                    view.clearCache(true);
                    view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                    view.getSettings().setJavaScriptEnabled(true);
                    view.getSettings().setDomStorageEnabled(true);

                    view.getSettings().setUseWideViewPort(true);
                    view.getSettings().setLoadWithOverviewMode(true);
                    view.getSettings().setDatabaseEnabled(true);

                    view.getSettings().setAllowContentAccess(true);
                    view.getSettings().setAllowFileAccess(true);

                    // Let cookies be stored from third parties
                    CookieManager.getInstance().setAcceptThirdPartyCookies(view, true);

                    // Storage is cleared twice, through evaluateJavascript and through a
                    // javascript: URL, before the flag is set.
                    view.evaluateJavascript("window.localStorage.clear();", null);

                    view.loadUrl("javascript:localStorage.clear();");
                    view.loadUrl("javascript:localStorage.setItem('isDFCUserApp', 1);");


                    WebSettings webSettings = webView.getSettings();
                    boolean blogsPageJsEnabled = DriefCaseApplication.isBlogsPageJsEnabled();
                    boolean isJsEnabled = false;
                    if (blogsPageJsEnabled) {
                        try {
                            JSONArray whitelistedDomains = DriefCaseApplication.getJsWhitelistedDomains();
                            if (whitelistedDomains != null && whitelistedDomains.length() > 0) {
                                for (int i = 0; i < whitelistedDomains.length(); i++) {
                                    if (url.contains(whitelistedDomains.get(i).toString())) {
                                        isJsEnabled = true;
                                    }
                                }
                            }

                        } catch (Exception e) {
                            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                        }
                    }

                    // When the argument enabled JavaScript, this check never disables it; the log
                    // still reports the whitelist result.
                    if (!shouldEnableJS) {
                        webSettings.setJavaScriptEnabled(isJsEnabled);
                    }
                    AppUtils.logMessage("JSEnabled", "javascript: " + isJsEnabled);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL is treated as empty, so it falls through to the default handling.
                String URL = url != null ? url : "";
                // Play Store detail links are always reported as handled, even when an error is
                // only logged.
                if (URL.contains("play.google.com/store/apps/details?id=")) {
                    try {
                        if (URL.startsWith("intent://")) {
                            try {
                                Context context = view.getContext();
                                Intent intent = Intent.parseUri(URL, Intent.URI_INTENT_SCHEME);

                                if (intent != null) {
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    intent.setComponent(null);
                                    intent.setSelector(null);

                                    view.stopLoading();

                                    PackageManager packageManager = context.getPackageManager();
                                    ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                    if (info != null) {
                                        context.startActivity(intent);
                                    } else {
                                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                        view.loadUrl(fallbackUrl);
                                    }

                                    return true;
                                }
                            } catch (Exception e) {
                                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                            }
                        } else {
                            Uri uri;

                            String packageName;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                Map<String, String> params = parseQueryParameters(new URL(URL));
                                packageName = params.get("id");
                            } else {
                                uri = Uri.parse(URL);
                                packageName = uri.getQueryParameter("id");
                            }
                            // Plain detail links open in the Play Store app by pinning the
                            // intent's package to it.
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setPackage("com.android.vending");
                            i.setData(Uri.parse(URL));
                            startActivity(i);
                        }


                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    }
                    return true;
                } else if (URL.startsWith("market://")) {
                    try {
                        Intent i = new Intent("android.intent.action.VIEW");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setData(Uri.parse(URL));
                        startActivity(i);

                        if (AppNavigationActivity.getInstance() != null) {
                            AppNavigationActivity.getInstance().showInitialFragment();
                        } else {
                            startActivity(new Intent(mContext, AppNavigationActivity.class));
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    }
                    return true;
                } else if (URL.startsWith("upi://")) {
                    // UPI payment links open through a system chooser under request code 1, whose
                    // result onActivityResult passes only to the superclass.
                    Uri uri = Uri.parse(URL);

                    Intent upiPayIntent = new Intent();
                    upiPayIntent.setAction(Intent.ACTION_VIEW);
                    upiPayIntent.setData(uri);

                    Intent chooser = Intent.createChooser(upiPayIntent, "Pay with...");
                    startActivityForResult(chooser, 1, null);
                    return true;
                }
                else {
                    // Every other URL gets WebView's default decision, which loads it in place.
                    return super.shouldOverrideUrlLoading(view, URL);
                }
            }
        });

        return mView;
    }

    /**
     * Splits the query at '&' and each pair at its first '=', URL-decoding both sides as UTF-8;
     * "id=a%2Eb&x=1" gives {id=a.b, x=1}. The LinkedHashMap keeps query order, and a repeated key
     * keeps its last value.
     */
    public Map parseQueryParameters(URL url) {
        Map query_pairs = new LinkedHashMap();
        String query = url.getQuery();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            Charset charset = StandardCharsets.UTF_8;
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), charset), URLDecoder.decode(pair.substring(idx + 1), charset));
        }
        return query_pairs;
    }

    private void onBackClicked(View v) {
        navigateBack();
    }

    /**
     * Steps back in WebView history when possible; otherwise leaves the page by showing the
     * navigation activity's initial fragment or starting that activity anew.
     */
    public void navigateBack() {
        try {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                if (AppNavigationActivity.getInstance() != null) {
                    AppNavigationActivity.getInstance().showInitialFragment();
                } else {
                    startActivity(new Intent(mContext, AppNavigationActivity.class));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For code 101 with a pending callback the page gets null on cancel, the photoPath URI for
        // a camera shot without a data string, or the picked file's data URI.
        if (requestCode == 101 && filePathCallback != null) {
            Uri[] results = null;

            if (resultCode == Activity.RESULT_OK) {

                // A camera intent given EXTRA_OUTPUT may return no data, so a missing data string
                // is taken to mean the photo stored at photoPath.
                if (data == null || data.getDataString() == null) {
                    if (photoPath != null) {
                        results = new Uri[]{Uri.parse(photoPath)};
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            filePathCallback.onReceiveValue(results);
            // Clearing the callback prevents a second answer and lets the next chooser open
            // without cancelling anything.
            filePathCallback = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}

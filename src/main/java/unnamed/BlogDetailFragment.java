/*
 * Shows one blog article in a WebView, with a share button, a back button and analytics events.
 * onCreateView takes the URL from AppConstants.blogUrl or from the fragment arguments. It allows
 * JavaScript only if the URL matches an application-level domain list. It then installs a
 * WebViewClient that repeats that check for every page that starts, writes localStorage flags, and
 * sends special links out of the WebView. Back steps through WebView history, except after a
 * deeplink launch, which goes to AppNavigationActivity instead. onResume logs a screen-view event
 * for blogUrl.
 */
package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.HealthyBytesActivity;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

import org.json.JSONArray;

public class BlogDetailFragment extends Fragment {

    private String blogUrl;
    /**
     * Comes from the "isCalledFromDeeplink" argument and defaults to false. It decides whether
     * onBackClick goes to AppNavigationActivity or goes back through WebView history.
     */
    private boolean calledFromDeeplink = false;
    /**
     * Set in onCreateView. shareBlog, goBackOrHome and the WebViewClient all use it, so they rely
     * on the view having been created first.
     */
    private Context context;
    private WebView webView;
    FirebaseAnalytics firebaseAnalytics;
    CleverTapAPI cleverTapApi;


    /**
     * The analytics calls have their own try, so a tracking failure is logged and the share sheet
     * still opens.
     */
    private void shareBlog(String link, View view) {
        try {
            firebaseAnalytics.logEvent("hb_share_btn_article_detail_clicked", new Bundle());
            cleverTapApi.pushEvent("Healthy Bytes Detail Page Share Button Clicked");
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        // A plain-text ACTION_SEND wrapped in a chooser with a null title, so the user picks the
        // target app each time.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, link);
        intent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(intent, null);
        context.startActivity(shareIntent);
    }

    private void onBackClick(View view) {
        // Shows the initial fragment when AppNavigationActivity.getInstance returns a live
        // instance; otherwise it starts that activity.
        if (calledFromDeeplink) {
            if (AppNavigationActivity.getInstance() != null) {
                AppNavigationActivity.getInstance().showInitialFragment();
            } else {
                Intent intent = new Intent(context, AppNavigationActivity.class);
                startActivity(intent);
            }
        } else {
            goBackOrHome();
        }
    }

    /**
     * Steps back one page while the WebView has history. On its first page it starts
     * HealthyBytesActivity. webView must already be set, so this only works after onCreateView.
     */
    public void goBackOrHome() {
        if (webView.canGoBack())
            webView.goBack();
        else {
            Intent intent = new Intent(context, HealthyBytesActivity.class);
            startActivity(intent);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blog, container, false);
        AppConstants.applyFontRecursively((ViewGroup) view.findViewById(R.id.parent));

        webView = view.findViewById(R.id.blog_web_view);

        context = getContext();
        // Sends the local broadcast action "hideHeaderNavBar" each time the view is created.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent().setAction("hideHeaderNavBar"));
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        cleverTapApi = CleverTapAPI.getDefaultInstance(context);

        // The default URL can be replaced: if an arguments bundle exists, its "BlogUrl" value
        // wins, and getString gives null when that key is missing.
        blogUrl = AppConstants.blogUrl;

        if (getArguments() != null) {
            blogUrl = getArguments().getString("BlogUrl");
            calledFromDeeplink = getArguments().getBoolean("isCalledFromDeeplink", false);
        }

        ImageView shareBlogBtn = view.findViewById(R.id.blogShare);
        // Captured once, so sharing always sends the URL the fragment opened, not a page reached
        // later inside the WebView.
        final String shareLink = blogUrl;
        shareBlogBtn.setOnClickListener(v -> {
            shareBlog(shareLink, v);
        });

        TextView moduleName = view.findViewById(R.id.modulename);
        moduleName.setText(getString(R.string.healthy_bytes));

        // JavaScript is enabled only when the URL contains one of the listed entries
        boolean isJsEnabled = false;
        if (DriefCaseApplication.isBlogsPageJsEnabled()) {
            try {
                JSONArray whitelistedDomains = DriefCaseApplication.getJsWhitelistedDomains();
                if (whitelistedDomains != null && whitelistedDomains.length() > 0) {
                    for (int i = 0; i < whitelistedDomains.length(); i++) {
                        if (blogUrl.contains(whitelistedDomains.get(i).toString())) {
                            isJsEnabled = true;
                        }
                    }
                }
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
        }

        AppUtils.logMessage("BlogFragment", "isJsEnabled: " + isJsEnabled + "Blog Url: " + blogUrl);

        // Set before loadUrl so the first page loads with the chosen setting; onPageStarted
        // decides again for each later URL.
        webView.getSettings().setJavaScriptEnabled(isJsEnabled);
        webView.loadUrl(blogUrl);

        ImageView backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(v -> {
            onBackClick(v);
        });
        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.clearCache(true);
                view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                view.getSettings().setDomStorageEnabled(true);
                view.getSettings().setDatabaseEnabled(true);
                view.loadUrl("javascript:localStorage.clear();");
                view.loadUrl("javascript:localStorage.setItem('isDFCUserApp', 1);");
                view.loadUrl("javascript:localStorage.setItem('isFooterDeeplinkSupported'," + 1 + ");");

                // Closes the loader that onPageStarted opened for the same page.
                LoaderManager.getInstance().hideLoader();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Paired with hideLoader in onPageFinished. It then repeats the cache and storage
                // steps before the page runs, adding an evaluateJavascript clear alongside the
                // javascript: URL clear.
                LoaderManager.getInstance().showLoader();
                view.clearCache(true);
                view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                view.getSettings().setDomStorageEnabled(true);
                view.getSettings().setDatabaseEnabled(true);
                view.evaluateJavascript("window.localStorage.clear();", null);
                view.loadUrl("javascript:localStorage.clear();");
                view.loadUrl("javascript:localStorage.setItem('isDFCUserApp', 1);");
                view.loadUrl("javascript:localStorage.setItem('isFooterDeeplinkSupported'," + 1 + ");");

                // Same check as in onCreateView, but against the URL now starting. Moving to an
                // unlisted domain turns JavaScript off, and moving back to a listed one turns it
                // on again. The setting is applied through the fragment's webView field.
                boolean isJsEnabled = false;
                if (DriefCaseApplication.isBlogsPageJsEnabled()) {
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

                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(isJsEnabled);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    String triggerLink = "https://app.example/init-app-deeplink?link=";
                    if (url.startsWith(triggerLink)) {
                        try {
                            // everything after "link=" is the in-app deeplink
                            int index = url.indexOf("link=");
                            int linkRefLength = "link=".length();
                            String deeplinkUrl = url.substring(index + linkRefLength);
                            // AppNavigationActivity gets the deeplink in the "deeplinkUrl" extra
                            // and DontShowReview set to true. The same value is logged to both
                            // analytics services before the activity starts.
                            Intent intent = new Intent(context, AppNavigationActivity.class)
                                    .putExtra("DontShowReview", true);
                            intent.putExtra("deeplinkUrl", deeplinkUrl);

                            HashMap<String, Object> prop = new HashMap<>();
                            prop.put("deeplink", deeplinkUrl);
                            cleverTapApi.pushEvent("Blog Footer Deeplink Triggered", prop);
                            Bundle bundle = new Bundle();
                            bundle.putString("deeplink", deeplinkUrl);
                            firebaseAnalytics.logEvent("blog_footer_deeplink_triggered", bundle);

                            startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            // When this fails, the method ends at super, so the WebView loads the
                            // trigger link itself.
                            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                        }
                    } else if (url.startsWith("https://api.whatsapp.com")) {
                        // The intent is limited to the messaging app's package. If that app is not
                        // installed, startActivity throws, the outer catch prints it, and super
                        // handles the URL.
                        Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
                        whatsappIntent.setPackage("com.whatsapp");
                        whatsappIntent.setData(Uri.parse(url));
                        startActivity(whatsappIntent);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // Runs on every resume, including a return from the share chooser, and always logs the
        // initial blogUrl.
        super.onResume();

        try {
            Bundle params = new Bundle();
            params.putString("url", blogUrl);
            firebaseAnalytics.logEvent("hb_detail_screen_viewed", params);
            HashMap<String, Object> prop = new HashMap<>();
            prop.put("url", blogUrl);
            cleverTapApi.pushEvent("Healthy Bytes Detail Screen Viewed", prop);
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }
}

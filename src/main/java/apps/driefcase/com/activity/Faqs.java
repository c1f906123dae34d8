/*
 * Shows a fixed FAQ web page in a WebView under a header whose only visible control is a back
 * button that closes the screen. The back key first steps back through the WebView's history and
 * leaves the activity only when there is no earlier page. Link taps are routed by
 * ExternalLinkClient: http and https pages load inside the WebView, tel links open the dialer,
 * mailto links open an email composer, and any other scheme goes to whichever app handles a view
 * intent. onStart and onStop report the screen's visibility to the application object as true and
 * false.
 */
package apps.driefcase.com.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.HeaderLayout;
import unnamed.Logger;

public class Faqs extends AppBaseAppCompatActivity {

    private WebView webView;

    @Override
    public void onBackPressed() {
        // Pages opened inside the WebView are undone one at a time; the default back handling that
        // finishes the activity runs only once the WebView has no history left.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqs);
        // Must follow setContentView, because the view tree rooted at the parent id exists only
        // after the layout is inflated.
        AppConstants.applyFontRecursively((ViewGroup) findViewById(R.id.parent));
        DriefCaseApplication.setHostContext(this);

        setupHeader();

        // Assigned before loadFaqPage and before any back press can happen, since both of those
        // dereference webView.
        webView = findViewById(R.id.webView);
        loadFaqPage("https://site.example/app/faq");
    }

    @Override
    protected void onStart() {
        super.onStart();
        DriefCaseApplication.setActivityVisible(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DriefCaseApplication.setActivityVisible(false);
    }

    /**
     * Decides, per tapped URL, whether the WebView loads it or another app handles it. Returning
     * true tells the WebView not to load the URL itself.
     */
    private class ExternalLinkClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug("url", " " + url);
            // Returning false lets the WebView load ordinary web links itself, so FAQ navigation
            // stays inside this screen.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                return false;
            }
            if (url.startsWith("tel:")) {
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (url.startsWith("mailto:")) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                // The composer opens with an empty subject and a single-space body, with the
                // recipient taken from the mailto URL.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, " ");
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    Logger.error(getClass().getSimpleName(), "Err", e);
                }
                return true;
            }
            // Otherwise allow the OS to handle it
            Context viewContext = view.getContext();
            // Any other scheme is offered to the system. If no app accepts it, the error is
            // logged, and true is still returned so the WebView never tries to load the URL.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                viewContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.error(getClass().getSimpleName(), "Err", e);
            }
            return true;
        }
    }

    private void setupHeader() {
        HeaderLayout header = new HeaderLayout(this);

        header.toolbar.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.theme_blue));

        // INVISIBLE rather than GONE keeps the hidden header views' space in the layout, so the
        // back button stays where the layout places it.
        header.backButton.setVisibility(View.VISIBLE);
        header.rightButton.setVisibility(View.INVISIBLE);
        header.rightIcon.setVisibility(View.INVISIBLE);
        header.titleView.setVisibility(View.INVISIBLE);

        header.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadFaqPage(String url) {
        webView.setWebViewClient(new WebViewClient() {

            ProgressDialog progressDialog;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {

                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(Faqs.this);
                    progressDialog.setMessage("Loading...");
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e) {
                    Logger.error(getClass().getSimpleName(), "Err", e.fillInStackTrace());
                }
            }
        });
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden. DOM storage lets the
        // page use web storage.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        // Set before loadUrl, so the first page load and every later link tap pass through its
        // routing.
        webView.setWebViewClient(new ExternalLinkClient());
        webView.loadUrl(url);
    }
}

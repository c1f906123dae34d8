/*
 * Screen that shows the privacy policy in a WebView, with a back button and four social buttons.
 * Each social button tries the network's own app first and otherwise opens its web page. The
 * Facebook and Twitter buttons build an intent and start it. The Instagram and LinkedIn buttons
 * start their activity directly. A custom WebViewClient keeps web links inside the view and hands
 * telephone and mail links to other apps.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;

/**
 * Shows the web view privacy policy page
 */
public class PrivacyPolicyFragment extends Fragment {
    ImageButton backButton;
    ImageView facebookButton, twitterButton, instagramButton, linkedinButton;

    /**
     * getPackageInfo throws when the package is not installed, so the catch block gives the web
     * page. An installed app gets its app-scheme page URI.
     */
    public static Intent getFacebookIntent(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            packageManager.getPackageInfo("com.facebook.katana", 0);

            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1234567890"));

        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleorg/?fref=ts"));
        }
    }

    public static Intent getTwitterIntent(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo("com.twitter.android", 0);
            // The app-scheme URI is used only when the app is both installed and enabled. A
            // missing app throws and falls to the web URL below.
            if (info.applicationInfo.enabled) {
                return new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=ExampleOrg"));
            }

        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleOrg"));
        }
        return null;
    }

    private void openInstagram(Context context) {
        Uri uri = Uri.parse("https://instagram.com/exampleorg?igshid=0000000000");
        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Restricting the intent to the app's package makes startActivity throw
        // ActivityNotFoundException when the app is absent.
        instagramIntent.setPackage("com.instagram.android");
        try {
            startActivity(instagramIntent);
        } catch (ActivityNotFoundException e) {
            // The retry has no package set, so any app that handles the web link, such as a
            // browser, can open it.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://instagram.com/exampleorg?igshid=0000000000")));
        }
    }

    public void openLinkedIn(Context context) {
        Intent intent = null;
        // The package lookup only decides which of the two links is built. A missing app throws
        // and selects the second link.
        try {
            PackageManager packageManager = context.getPackageManager();
            packageManager.getPackageInfo("com.linkedin.android", 0);
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.linkedin.com/company/1234567"));
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.linkedin.com/company/1234567?trk=tyah&trkInfo=clickedVertical%3Acompany%2CclickedEntityId%3A1234567%2Cidx%3A2-1-2%2CtarId%3A1475747187588%2Ctas%3Aexample"));
        } finally {
            // Runs in finally, so whichever intent was built is started on both paths.
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called before inflating, so the locale is applied before any views or strings are
        // created.
        AppConstants.applyAppLocale(getContext());
        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        // A failure while applying the font is only logged, so the screen still loads with default
        // fonts.
        try {
            ViewGroup mainLayout = view.findViewById(R.id.parent);
            AppConstants.applyFontRecursively(mainLayout);
        }catch (Exception e){
            AppUtils.logMessage("ViewGroup","ViewGroup error:"+e.getMessage());
        }
        backButton = view.findViewById(R.id.back);
        facebookButton = view.findViewById(R.id.facebook);
        twitterButton = view.findViewById(R.id.twitter);
        instagramButton = view.findViewById(R.id.instagram);
        linkedinButton = view.findViewById(R.id.linkedin);
        // Each listener reads getContext() at click time rather than keeping a context captured at
        // creation.
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(getFacebookIntent(getContext()));
            }
        });
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(getTwitterIntent(getContext()));
            }
        });
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInstagram(getContext());
            }
        });
        linkedinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLinkedIn(getContext());
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the press through the host activity's normal back handling.
                getActivity().onBackPressed();
            }
        });
        WebView webView = view.findViewById(R.id.webviewPrivacy);
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // DOM storage is enabled for pages that use web storage.
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new ExternalLinkWebViewClient());
        webView.loadUrl(DriefCaseApplication.getPrivacyUrl());
        return view;
    }

    /**
     * Decides per URL whether the WebView loads it or another app handles it. Returning false lets
     * the WebView load the URL itself; returning true means the URL was handled here.
     */
    private class ExternalLinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http:") || url.startsWith("https:")) {
                // Web links stay inside this WebView.
                return false;
            }
            // Otherwise allow the OS to handle it
            else if (url.startsWith("tel:")) {
                // Opens the dialer with the number already entered but does not place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (url.startsWith("mailto:")) {
                // The address in the clicked link is not read. The send intent always uses a fixed
                // recipient, an empty subject and a body of one space.
                Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
                mailIntent.setType("application/octet-stream");
                mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@exampleorg.example"});
                mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, " ");
                startActivity(mailIntent);
                return true;
            }
            // Any other scheme is left to the WebView to try loading.
            return false;
        }

    }
}

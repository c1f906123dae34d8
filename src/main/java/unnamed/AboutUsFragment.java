/*
 * Shows an about screen. It applies the app locale and fonts, wires four social icons and a back
 * button to open other apps or browser pages, and loads an about page into a WebView. Each social
 * icon uses the native app when the package manager reports it installed, and falls back to a web
 * URL otherwise. All the click lambdas share the Context captured once in onCreateView. Links
 * tapped inside the WebView go through TermsLinkClient, which keeps web links in the view and
 * hands phone and mail links to other apps.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.MailTo;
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

import apps.driefcase.com.R;

public class AboutUsFragment extends Fragment {

    ImageButton backButton;
    ImageView facebookIcon, twitterIcon,instagramIcon,linkedinIcon;
/**
 * The package lookup throws when Facebook isn't installed, so the catch branch picks the browser
 * URL. Either way the caller gets a non-null ACTION_VIEW intent.
 */
public static Intent getFacebookIntent(Context context) {
    try {
        context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
        return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1000000000000001"));
    } catch (Exception e) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplecompany/?fref=ts"));
    }
}
    /**
     * There are three outcomes: installed and enabled gives the app deep link, not installed
     * throws into the catch and gives the web URL, and installed but disabled falls through to
     * null.
     */
    public static Intent getTwitterIntent(Context context) {
        try {
        ApplicationInfo aInfo = context.getPackageManager().getPackageInfo("com.twitter.android",0).applicationInfo;
        if(aInfo.enabled) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=ExampleCompany"));
        }
}catch(Exception e){
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleCompany"));
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Captured once at view creation; the lambdas below check it for null because getContext()
      // returns null while the fragment is detached.
      final Context context= getContext();
        // Runs before inflate, so the layout is created after the locale has been applied.
        AppConstants.applyAppLocale(context);
        View view = inflater.inflate(R.layout.fragment_aboutus, container, false);
        try {
            // Any exception from the font pass is logged rather than rethrown, so the screen still
            // builds with default fonts.
            AppConstants.applyFontRecursively((ViewGroup) view.findViewById(R.id.parent));
        } catch (Exception e) {
            AppUtils.logMessage("ViewGroup", "ViewGroup error:" + e.getMessage());
        }

        backButton = view.findViewById(R.id.back);
        facebookIcon=view.findViewById(R.id.facebook);
        twitterIcon=view.findViewById(R.id.twitter);
        instagramIcon = view.findViewById(R.id.instagram);
        linkedinIcon = view.findViewById(R.id.linkedin);

        facebookIcon.setOnClickListener(v->{
            if(context !=null) {
                context.startActivity(getFacebookIntent(context));
            }
        });
        twitterIcon.setOnClickListener(v->{
            if(context!=null){
                // null when the Twitter app is installed but disabled
                Intent twitterIntent = getTwitterIntent(context);
                if(twitterIntent!=null) {
                    context.startActivity(twitterIntent);
                }
            }
        });
        instagramIcon.setOnClickListener(v->{
            onInstagramClicked(context,v);
        });
        linkedinIcon.setOnClickListener(v->{
            onLinkedInClicked(context,v);
        });
        backButton.setOnClickListener(v->{
            onBackClicked(v);
        });

        WebView webviewTermsUse = view.findViewById(R.id.webviewTermsUse);
        webviewTermsUse.getSettings().setBuiltInZoomControls(true);
        webviewTermsUse.getSettings().setDisplayZoomControls(false);
        webviewTermsUse.getSettings().setDomStorageEnabled(true);
        // Installs the custom client so that taps on tel: and mailto: links inside the page are
        // routed to the dialer or a mail app.
        webviewTermsUse.setWebViewClient(new TermsLinkClient());
        webviewTermsUse.loadUrl("https://www.examplecompany.example/mobileweb/about/about.html");
        return view;
    }

    private void onInstagramClicked(Context context, View v) {
        openInstagram(context);
    }

    private void onLinkedInClicked(Context context, View v) {
        openLinkedIn(context);
    }

    private void onBackClicked(View v){
        getActivity().onBackPressed();
    }

    private void openInstagram(Context context){
        final Uri instagramUrl = Uri.parse("https://instagram.com/examplecompany");
        final Intent intent = new Intent(Intent.ACTION_VIEW, instagramUrl);
        // Limiting the intent to the Instagram package makes startActivity throw
        // ActivityNotFoundException when that app is absent, which triggers the unrestricted
        // browser fallback below.
        intent.setPackage("com.instagram.android");

        try {
            // Uses the fragment's own startActivity rather than the passed context.
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://instagram.com/examplecompany")));
        }
    }

    /**
     * The finally block launches whichever intent the try or catch chose. Both are https URLs: the
     * plain company URL when the LinkedIn package is found, and the one with tracking parameters
     * when the lookup throws.
     */
    public void openLinkedIn(Context context) {
        Intent intent = null;
        try {
            context.getPackageManager().getPackageInfo("com.linkedin.android", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.linkedin.com/company/10000001"));
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.linkedin.com/company/10000001?trk=tyah&trkInfo=clickedVertical%3Acompany%2CclickedEntityId%3A10000001%2Cidx%3A2-1-2%2CtarId%3A1475747187588%2Ctas%3Aexample"));
        }
        finally {
            startActivity(intent);

        }

    }

    private class TermsLinkClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning false lets the WebView load http and https pages itself instead of handing
            // them to another app.
            if(url.startsWith("http:") || url.startsWith("https:")) {
                return false;
            }

            if(url.startsWith("tel:")){
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
                startActivity(intent);
                return true;
            }
            if(url.startsWith("mailto:")){

                // The recipient is taken from the mailto URL; subject and body are fixed
                // strings.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);

                sendIntent.setType("application/octet-stream");
                // EXTRA_EMAIL expects a String array, so the single address parsed from the mailto
                // URL is wrapped in a one-element array.
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { MailTo.parse(url).getTo() });
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Enter your Question, Enquiry or Feedback below:\n\n");

                startActivity(sendIntent);
                return true;
            }

            // Any other scheme also returns false, so the WebView attempts to load it itself.
            return false;
        }
    }

}

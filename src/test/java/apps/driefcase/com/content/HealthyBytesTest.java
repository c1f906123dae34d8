/*
 * Tests the healthy bytes screens and the web page fragments they open. putBlog stores both an
 * HTML page and a blog entry that links to it, so the list, the article page and every web view
 * load an address the server really answers. host puts a fragment into a bare FragmentActivity so
 * its view exists at once. The tests check the list's order and the intent a card starts, and that
 * each web fragment variant loads the address from its arguments. They also check that window.open
 * shows in a popup sheet, and that closing it removes the loader and hands back to the page's
 * history. The last test checks that a photo taken for a page's file input reaches the page.
 */
package apps.driefcase.com.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.HealthyBytesActivity;
import apps.driefcase.com.services.ServicesTest;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.BlogDetailFragment;
import unnamed.GenericWebViewFragment;
import unnamed.LegacyWebViewFragment;
import unnamed.LoaderManager;
import unnamed.NoCacheWebViewFragment;
import unnamed.NoCacheWebViewFragment2;
import unnamed.PopupDialogFragment;
import unnamed.WebViewFragment;

/** Healthy bytes: the articles list, an article's page and a blog, pages the stand-in serves. */
public class HealthyBytesTest extends ServicesTest {

    /**
     * Stores a page at /pages/blog-<order> whose body is an h1 with the title, and a blog entry
     * whose link is that page's full address; for example putBlog("Walk daily", 1) returns baseUrl
     * + "/pages/blog-1", which tests compare with what a WebView loaded.
     */
    private String putBlog(String title, int order) {
        String path = "/pages/blog-" + order;
        JsonObject page = new JsonObject();
        page.addProperty("path", path);
        page.addProperty("html", "<html><body><h1>" + title + "</h1></body></html>");
        server.store().put("pages", page);
        JsonObject blog = new JsonObject();
        blog.addProperty("title", title);
        blog.addProperty("subtitle", "Read more");
        blog.addProperty("link", server.baseUrl() + path);
        blog.addProperty("featured_image", "");
        blog.addProperty("sort_order", order);
        blog.addProperty("language", "en");
        server.store().put("blogs", blog);
        return server.baseUrl() + path;
    }

    /**
     * commitNow adds the fragment synchronously, so its view is created before this returns and
     * tests can call getView() right away.
     */
    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    @Test
    public void articleListOpensArticlePage() throws Exception {
        signIn("9876543210");
        // The blogs are stored out of order (sort_order 2 before 1); the first row is still "Walk
        // daily", so rows follow sort_order rather than the order of storing.
        putBlog("Sleep well", 2);
        String first = putBlog("Walk daily", 1);
        HealthyBytesActivity bytes = Robolectric.buildActivity(HealthyBytesActivity.class).setup().get();
        RecyclerView articles = bytes.findViewById(R.id.rv_healthy_bytes);
        assertTrue(idleUntil(() -> articles.getChildCount() == 2));
        assertEquals("Walk daily", ((TextView) articles.getChildAt(0).findViewById(R.id.healthyBytesTitle)).getText().toString());
        articles.getChildAt(0).findViewById(R.id.healthyBytesCardView).performClick();
        // A card click starts AppNavigationActivity instead of showing the page inline; the shadow
        // yields that started intent so its extras can be reused below.
        Intent open = shadowOf(bytes).getNextStartedActivity();
        assertEquals(AppNavigationActivity.class.getName(), open.getComponent().getClassName());

        // The host shows the article's page in its web view, as AppNavigationActivity does for OpenWebPage.
        WebViewFragment page = new WebViewFragment();
        // The intent's extras become the fragment's arguments, so the fragment loads the first
        // blog's address and shows its title.
        page.setArguments(new Bundle(open.getExtras()));
        host(page);
        WebView web = page.getView().findViewById(R.id.webView);
        assertEquals(first, shadowOf(web).getLastLoadedUrl());
        assertEquals("Walk daily", ((TextView) page.getView().findViewById(R.id.webPageTitle)).getText().toString());
    }

    @Test
    public void blogShowsItsPage() throws Exception {
        signIn("9876543210");
        String url = putBlog("Eat greens", 1);
        Bundle args = new Bundle();
        // BlogDetailFragment reads its address from BlogUrl; the check uses startsWith because the
        // loaded address may carry more after the blog's own address.
        args.putString("BlogUrl", url);
        BlogDetailFragment blog = new BlogDetailFragment();
        blog.setArguments(args);
        host(blog);
        WebView web = blog.getView().findViewById(R.id.blog_web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(url));
    }

    @Test
    public void partnerPageVariantsLoadTheirPage() throws Exception {
        signIn("9876543210");
        String url = putBlog("Partner offers", 1);
        // All four variants get the same webViewUrl and webPageTitle arguments, and each one must
        // load exactly that address.
        Fragment[] variants = {new LegacyWebViewFragment(), new NoCacheWebViewFragment(), new NoCacheWebViewFragment2(), new GenericWebViewFragment()};
        for (Fragment variant : variants) {
            Bundle args = new Bundle();
            args.putString("webViewUrl", url);
            args.putString("webPageTitle", "Partner offers");
            variant.setArguments(args);
            host(variant);
            // Lets pending work run before the loaded address is read; the condition holds at
            // once.
            idleUntil(() -> true);
            // GenericWebViewFragment lays out its WebView under web_view, while the other variants
            // use webView.
            WebView web = variant.getView().findViewById(variant instanceof GenericWebViewFragment ? R.id.web_view : R.id.webView);
            // The variant's class name is the failure message, so a failing run names the variant
            // that broke.
            assertEquals(variant.getClass().getSimpleName(), url, shadowOf(web).getLastLoadedUrl());
        }
    }

    /** Signs in and gives the fragment the arguments of a partner page ("Partner offers"); returns the page's address. */
    private String partnerPage(Fragment page) throws Exception {
        signIn("9876543210");
        String url = putBlog("Partner offers", 1);
        Bundle args = new Bundle();
        args.putString("webViewUrl", url);
        args.putString("webPageTitle", "Partner offers");
        page.setArguments(args);
        return url;
    }

    /** The web pages are shown in the app's own screens (here the healthy bytes one). */
    private HealthyBytesActivity showInHealthyBytes(WebViewFragment page) {
        HealthyBytesActivity screen = Robolectric.buildActivity(HealthyBytesActivity.class).setup().get();
        // The page sits in the activity's own content, so a popup it opens goes to this activity's
        // fragment manager, where the tests look it up by tag.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return screen;
    }

    /** The page opens a window (window.open); returns the transport once the app has given it a WebView. */
    private WebView.WebViewTransport openWindow(WebView web) throws Exception {
        // WebViewTransport is an inner class of WebView, hence web.new. The message carries it as
        // obj to the main looper, the form onCreateWindow expects; the call passes isDialog false
        // and isUserGesture true, and the wait ends once the app has set a WebView on the
        // transport.
        WebView.WebViewTransport transport = web.new WebViewTransport();
        android.os.Message opened = android.os.Message.obtain(new android.os.Handler(android.os.Looper.getMainLooper()), 1, transport);
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, opened);
        idleUntil(() -> transport.getWebView() != null);
        return transport;
    }

    @Test
    public void pageOpensItsPopupWindow() throws Exception {
        WebViewFragment page = new WebViewFragment();
        partnerPage(page);
        HealthyBytesActivity screen = showInHealthyBytes(page);
        WebView web = page.getView().findViewById(R.id.webView);
        // The page opens a window (window.open): the app shows it in its popup sheet.
        WebView.WebViewTransport transport = openWindow(web);
        // The popup's WebView must be the one handed to the transport, so the new window's content
        // is drawn inside the sheet.
        PopupDialogFragment popup = (PopupDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("popup");
        assertTrue(popup.getDialog().isShowing());
        assertEquals(popup.getWebView(), transport.getWebView());
    }

    @Test
    public void popupClosedWhileLoadingLeavesNoLoaderAndBackThenStepsBack() throws Exception {
        WebViewFragment page = new WebViewFragment();
        String url = partnerPage(page);
        HealthyBytesActivity screen = showInHealthyBytes(page);
        WebView web = page.getView().findViewById(R.id.webView);
        // A history entry gives the page somewhere to step back to, so back has a choice between
        // closing the popup and going back.
        shadowOf(web).pushEntryToHistory(url);
        openWindow(web);
        assertNotNull(LoaderManager.getDialog(screen)); // the popup's page is still loading

        // With a popup open, back closes it first and dismisses its loader too, so no loader
        // dialog is left on the screen.
        page.getView().findViewById(R.id.back).performClick(); // back closes the popup
        assertTrue(idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("popup") == null));
        assertNull(LoaderManager.getDialog(screen));

        shadowOf(web).pushEntryToHistory(server.baseUrl() + "/pages/offer-details"); // the page goes on
        page.getView().findViewById(R.id.back).performClick(); // back now steps back in the page
        // Once the popup is gone, back falls through to the page's history and calls goBack
        // exactly once.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void photoTakenForAPartnerPageReachesThePage() throws Exception {
        NoCacheWebViewFragment2 page = new NoCacheWebViewFragment2();
        partnerPage(page);
        FragmentActivity activity = host(page);
        // Registering a resolver for ACTION_IMAGE_CAPTURE makes the package manager report a
        // camera app, so the page's file chooser includes a capture intent.
        ResolveInfo camera = new ResolveInfo(); // a camera app is installed
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        WebView web = page.getView().findViewById(R.id.webView);
        // A one-element array lets the lambda below store the files the page receives.
        Uri[][] uploaded = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, files -> uploaded[0] = files, null); // the page's file input
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The capture intent is the chooser's first initial intent; its EXTRA_OUTPUT is the
        // address the photo is to be written to.
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera app saves the photo there and answers OK with an intent that holds no data.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new Uri[]{photo}, uploaded[0]);
    }
}

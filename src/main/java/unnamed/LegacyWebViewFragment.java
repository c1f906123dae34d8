/*
 * Hosts a full-screen WebView that loads the URL and title passed in its arguments and keeps most
 * navigation inside the app. Link clicks go through shouldOverrideUrlLoading, which sends store,
 * payment-scheme and messaging links to other apps and loads every other link in the same view.
 * Pages that open a new window get a popup dialog fragment whose WebView is handed back to the
 * page. File inputs open a chooser that offers a document picker and a camera capture, and the
 * chosen Uri reaches the page through a stored callback that is answered once and then cleared.
 * Back presses close the popup first, then walk the WebView history, and return to the app home at
 * the start of history or on configured URL prefixes; on resume the fragment may load an
 * interstitial ad, depending on configuration and a saved time.
 */
package unnamed;

import apps.driefcase.com.activity.AppBaseAppCompatActivity;

import android.annotation.SuppressLint;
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
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LegacyWebViewFragment extends Fragment {


    /**
     * Set in onCreateView; handleBackPress reads its history, so it must not be called before the
     * view is created.
     */
    private WebView webView;
    /**
     * Captured in onCreateView and used to start activities from openAppHome and the market
     * branch, and to load the ad in onResume.
     */
    private Context context;

    /**
     * Popup sheet opened by onCreateWindow; it is non-null while a page popup is showing, and each
     * close path destroys its WebView, dismisses it and sets this back to null.
     */
    private PopupDialogFragment webPageSheet;



    // Callback through which the WebView receives the files picked for an upload
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Content Uri of the file prepared for a camera capture; it is returned to the page when the
     * chooser finishes without a data Uri.
     */
    private Uri cameraImageUri;
    private Intent fileChooserIntent;

    // Initialize ActivityResultLauncher with proper type
    private final ActivityResultLauncher<Intent> fileChooserLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onFileChooserResult
    );

    /**
     * Loading overlay; it is hidden when a page finishes and is not shown again by this class.
     */
    private LinearLayout progressBarLayout;
    /**
     * Set when onResume starts loading an interstitial; onDestroyView reads it to record consent.
     */
    private boolean interstitialShown = false;

    // Helper method to create a temp file for camera capture
    private File createImageFile () {
        // Stays null if getExternalFilesDir returns null, because the exists() call then throws
        // before the file is built; the caller then fails inside FileProvider and offers no camera
        // option.
        File image = null;
        try {
            // Create a unique file name based on timestamp
            String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";

            // Get the pictures directory in the app's private external storage
            File storageDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            // Ensure the directory exists
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }

            // Create the file
            image = new File(storageDir, fileName);
            // Creates an empty file up front so the Uri handed to the camera app points at an
            // existing file; the millisecond timestamp makes each name differ unless two calls
            // fall in the same millisecond.
            image.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }



    // Handle file chooser result
    private void onFileChooserResult (ActivityResult result) {
        // Does nothing when no upload is pending, for example when a result arrives after the
        // callback was already answered.
        if (filePathCallback != null) {
            // Stays null for a cancelled or failed result, which the WebView treats as the user
            // choosing nothing.
            Uri[] results = null;
            if (result.getResultCode() == Activity.RESULT_OK) {
                // A picked document arrives as the result's data Uri; a camera app writing to
                // EXTRA_OUTPUT usually returns no data, so the prepared camera Uri is used
                // instead.
                if (result.getData() != null && result.getData().getData() != null) {
                    results = new Uri[]{result.getData().getData()};
                } else if (cameraImageUri != null) {
                    results = new Uri[]{cameraImageUri};
                }
            }
            try {
                if (filePathCallback != null){
                    // Notify WebView of the result
                    filePathCallback.onReceiveValue(results);
                    // Cleared after use because the callback is answered once per request;
                    // onShowFileChooser relies on null meaning that no request is pending.
                    filePathCallback = null;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }


    /**
     * Click handler for the toolbar back icon; the consumed flag from handleBackPress is not
     * needed for a click, so it is ignored.
     */
    private void onBackClicked(View viewCard) {
        handleBackPress();
    }



    /**
     * Returns to the app's start screen, reusing the running navigation activity when its static
     * instance exists and otherwise launching that activity.
     */
    private void openAppHome(){

        if(AppNavigationActivity.getInstance() != null)
        {
            AppNavigationActivity.getInstance().showInitialFragment();
        }
        else{
            Intent intent = new Intent(context, AppNavigationActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Always returns true, so the host should treat every back press as consumed by this fragment.
     */
    public boolean handleBackPress(){

        // An open popup takes priority: it is closed, and the main page stays where it is.
        if(webPageSheet!=null)
        {
            if(webPageSheet.getWebView() != null)
                webPageSheet.getWebView().destroy();

            webPageSheet.dismiss();
            webPageSheet = null;
        }
        else {
            WebBackForwardList history = webView.copyBackForwardList();
            // Index 0 means the current page is the first entry, so there is nothing to go back
            // to.
            if (history.getCurrentIndex() > 0) {
                if (history.getCurrentItem() != null) {
                    AppUtils.logMessage("WebViewFragment", "Going back with url: " + history.getCurrentItem().getUrl());
                    // If the current URL starts with any entry of this list, back goes to the app
                    // home instead of the previous page; for example, with an entry ending in
                    // /records and a current URL ending in /records/42 on the same host,
                    // isSelectedRecord becomes true and openAppHome runs.
                    JSONArray exceptionalHistoryUrls = DriefCaseApplication.getExceptionalHistoryUrls();
                    if (exceptionalHistoryUrls != null) {
                        try {
                            if (exceptionalHistoryUrls.length() > 0) {
                                //check current urls is in list of selected records urls or not
                                boolean isSelectedRecord = false;
                                for (int i = 0; i < exceptionalHistoryUrls.length(); i++) {
                                    // toString() lets entries of any JSON type be compared; a JSON
                                    // failure is caught below, and the normal goBack still runs.
                                    String selectedUrl = exceptionalHistoryUrls.get(i).toString();
                                    if (history.getCurrentItem().getUrl().startsWith(selectedUrl)) {
                                        isSelectedRecord = true;
                                        break;
                                    }
                                }
                                //if current url is in list of selected records urls then return to the app home
                                if (isSelectedRecord) {
                                    openAppHome();
                                    return true;
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                // Reached when no prefix matched or the list is null, empty or unreadable.
                webView.goBack();
            } else {
                // Nothing to go back to in the WebView; return to the app home
                openAppHome();
            }
        }

        // Return true to indicate that the back press has been consumed
        return true;

    }
    /**
     * Splits the query on '&' and each pair at its first '=', then URL-decodes both sides as
     * UTF-8. For a=1&b=x%20y&a=2 the result is {a=2, b=x y}, and a keeps its first position
     * because LinkedHashMap keeps insertion order while a later duplicate replaces the value.
     */
    public Map parseQueryParams(URL url) {

        Map params = new LinkedHashMap();

        String query = url.getQuery();
        String[] pairs = query.split("&");

        for (String pair : pairs) {

            // For k=a=b the key is k and the value is a=b. A pair with no '=' gives -1 here, so
            // substring throws StringIndexOutOfBoundsException, and a URL with no query makes
            // split throw NullPointerException; in shouldOverrideUrlLoading both are caught by its
            // try.
            int idx = pair.indexOf("=");

            String key = pair.substring(0, idx);
            String value = pair.substring(idx + 1);

            // The decode overload taking a Charset exists on Android only from API 33, which is
            // why the caller uses this method only on TIRAMISU and above.
            key = URLDecoder.decode(key, StandardCharsets.UTF_8);
            value = URLDecoder.decode(value, StandardCharsets.UTF_8);

            params.put(key, value);

        }

        return params;

    }

    /**
     * Receives startActivityForResult results, here from the payment chooser that
     * shouldOverrideUrlLoading launches with request code 1; the request code is not checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        AppUtils.logMessage("NoCacheWebViewFragment", "onactivityresult: " + requestCode + "__" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            try {

                Uri[] uris = null;
                // With RESULT_OK and no data Uri, cameraImageUri is sent as the single result,
                // whatever it holds.
                if (data == null || data.getData() == null) {
                    uris = new Uri[]{cameraImageUri};
                } else if (data.getData() != null) {
                    uris = new Uri[]{data.getData()};
                }

                // Only an upload that is still pending receives the Uri, and it is cleared the
                // same way as in onFileChooserResult.
                if(filePathCallback != null) {
                    filePathCallback.onReceiveValue(uris);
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
        // An interstitial loaded during this fragment's life is recorded as consent once its view
        // is torn down.
        if(interstitialShown) {
            DriefCaseApplication.setConsentGiven(true);
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);

        // Stored so later callbacks can use it; getContext() returns null once the fragment is
        // detached.
        context = getContext();
        webView = rootView.findViewById(R.id.webView);
        progressBarLayout = rootView.findViewById(R.id.progressBarLayout);
        ((TextView)rootView.findViewById(R.id.webPageTitle)).setText(getArguments() != null ? getArguments().getString("webPageTitle") : null);


        // Without arguments an empty string is loaded; if the arguments lack the key, getString
        // gives null.
        String url = "";
        if (getArguments() != null) {
            url = getArguments().getString("webViewUrl");
        }

        ((ImageView)rootView.findViewById(R.id.back)).setOnClickListener(this::onBackClicked);

        // Popups need both setSupportMultipleWindows and setJavaScriptCanOpenWindowsAutomatically
        // before onCreateWindow below is called for window.open.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        // Lets pages load file and content Uris.
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        // Media may start playing without a user tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDatabaseEnabled(true);

        // Allow only passive mixed content (such as images) over HTTP on HTTPS pages
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Set up cookie manager to accept cookies, including third-party ones
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookie acceptance is set per WebView, so this call needs this instance.
        cookieManager.setAcceptThirdPartyCookies(webView, true);



        // The branches in shouldOverrideUrlLoading are tested in order, so a URL that matches the
        // store check never reaches the later branches.
        webView.setWebViewClient(new WebViewClient()
        {


            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Hides the loading overlay each time any page finishes.
                progressBarLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                // Errors are only logged; nothing here retries or tells the user.
                AppUtils.logMessage("WebViewError", "Error loading URL: " + request.getUrl() + ", Error: " +
                        error.getDescription());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                String requestUrl = request.getUrl().toString();
                AppUtils.logMessage("WebViewRequest", "Loading shouldOverrideUrlLoading URL: " + requestUrl);
                if (requestUrl.contains("play.google.com/store/apps/details?id="))
                {
                    try {
                        if (requestUrl.startsWith("intent://")) {
                            try {
                                Context viewContext = view.getContext();

                                // Parse the URI from the custom format
                                Intent intent = Intent.parseUri(requestUrl, Intent.URI_INTENT_SCHEME);

                                if (intent != null) {
                                    // Only let the page reach browsable activities, never an explicit component
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    intent.setComponent(null);
                                    intent.setSelector(null);

                                    view.stopLoading(); // Stop WebView loading

                                    // Verify if an app can handle this intent
                                    PackageManager packageManager = viewContext.getPackageManager();
                                    // MATCH_DEFAULT_ONLY limits the check to activities that
                                    // accept CATEGORY_DEFAULT, which are the ones startActivity
                                    // can reach with an implicit intent.
                                    ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                    if (info != null) {
                                        // If an app is available, start it
                                        viewContext.startActivity(intent);
                                    } else {
                                        // If no app is found, fallback to a browser URL
                                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                        // If the URI carries no browser_fallback_url extra, this
                                        // value is null.
                                        view.loadUrl(fallbackUrl);
                                    }
                                    return true; // Indicate that the URL has been handled
                                }
                            }catch (Exception e)
                            {
                                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                            }
                        } else
                        {
                            // On API 33 and above the id is read with parseQueryParams; below that
                            // it is read with Uri.getQueryParameter.
                            String packageName;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                URL url = new URL(requestUrl);
                                Map<String, String> params = parseQueryParams(url);
                                packageName =  params.get("id");
                            } else {
                                Uri uri = Uri.parse(requestUrl);
                                packageName = uri.getQueryParameter("id");
                            }

                            // Hands the full URL to the fixed store app package with ACTION_VIEW;
                            // if that package is missing, startActivity throws
                            // ActivityNotFoundException, which is caught and logged.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setPackage("com.android.vending");
                            intent.setData(Uri.parse(requestUrl));
                            startActivity(intent);
                        }
                    }
                    catch (Exception e)
                    {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    }
                    return true;
                }

                else if(requestUrl.startsWith("market://"))
                {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // CLEAR_TASK takes effect only together with NEW_TASK, which is added on
                        // the next line.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(requestUrl));
                        startActivity(intent);

                        // After launching the store, the app navigates to its home, just as
                        // openAppHome does.
                        if (AppNavigationActivity.getInstance() != null) {
                            AppNavigationActivity.getInstance().showInitialFragment();
                        } else {
                            Intent homeIntent = new Intent(context, AppNavigationActivity.class);
                            startActivity(homeIntent);
                        }
                    } catch (Exception e) {
                        AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                    }
                    return true;

                }
                else if(requestUrl.startsWith("upi://"))
                {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(requestUrl));

                    // The chooser lets the user pick a payment app, and its result comes back
                    // through onActivityResult with request code 1.
                    Intent chooser = Intent.createChooser(intent, "Pay with...");
                    startActivityForResult(chooser, 1 ,null);
                    return true;
                }
                else if(requestUrl.contains("whatsapp"))
                {
                    // Matches any URL whose text contains the keyword tested above, ordinary web
                    // links included, and pins the intent to that fixed app package; this branch
                    // has no try, so a missing package makes startActivity throw.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.whatsapp");
                    intent.setData(Uri.parse(requestUrl));
                    startActivity(intent);
                    return true;

                }
                else{
                    // Any other link first closes an open popup and then loads in the main
                    // WebView; returning true after loadUrl keeps the navigation in this view
                    // without the default handling also running.
                    if(webPageSheet!=null)
                    {
                        if(webPageSheet.getWebView() != null)
                            webPageSheet.getWebView().destroy();

                        webPageSheet.dismiss();
                        webPageSheet = null;
                    }
                    view.loadUrl(requestUrl);
                    return true;
                }
            }
        });


        // Set up WebChromeClient to handle popups, file uploads and console output
        webView.setWebChromeClient(new WebChromeClient() {

            // Hands the popup sheet's WebView to the page that asked for a new window
            private void sendWebViewTransport(Message resultMsg) {
                // Needs webPageSheet to be set and its WebView created when this runs; sending the
                // message with the transport filled in makes the new window's content load into
                // popupView.
                WebView popupView = webPageSheet.getWebView();
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(popupView);
                resultMsg.sendToTarget();
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                AppUtils.logMessage("NoCacheWebViewFragment", "onCreateWindow");

                webPageSheet = new PopupDialogFragment();
                // The cast requires the WebView's context to be the hosting activity of that base
                // type.
                webPageSheet.show(((AppBaseAppCompatActivity)view.getContext()).getSupportFragmentManager(),"popup");

                // The transport is sent on a later main-thread turn, after show has queued the
                // dialog, because sendWebViewTransport reads the sheet's WebView at that point.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        sendWebViewTransport(resultMsg);
                    }
                });

                AppUtils.logMessage("NoCacheWebViewFragment", "onCreateWindow showing dialog");
                // Returning true tells the WebView that this callback delivers the new window
                // through resultMsg.
                return true;
            }
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                AppUtils.logMessage("NoCacheWebViewFragment", "onCreateWindow onCloseWindow");

                // Called when the popup's page closes itself; it does the same teardown as
                // handleBackPress.
                if(webPageSheet!=null)
                {
                    if(webPageSheet.getWebView() != null)
                        webPageSheet.getWebView().destroy();

                    webPageSheet.dismiss();
                    webPageSheet = null;
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                                    FileChooserParams fileChooserParams) {

                // A request still pending is answered with null, which the WebView treats as
                // cancelled, before the new callback replaces it.
                if (LegacyWebViewFragment.this.filePathCallback != null) {
                    LegacyWebViewFragment.this.filePathCallback.onReceiveValue(null);
                    LegacyWebViewFragment.this.filePathCallback = null;
                }
                LegacyWebViewFragment.this.filePathCallback = filePathCallback;

                // Create the camera capture intent
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Offered beside the document picker; left out if preparing its output file fails
                Intent cameraIntent = null;
                // Camera output goes to a file from createImageFile, exposed through FileProvider;
                // the authority is the package name plus .provider and must match a provider
                // declared with that authority.
                if (takePictureIntent.resolveActivity(requireContext().getPackageManager()) != null) {
                    try {
                        // Create the file where the photo should go
                        File photoFile = createImageFile();
                        cameraImageUri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".provider", photoFile);

                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);


                        // The flags cover the activity that receives the intent, and the loop
                        // below grants the Uri to each package that can handle a capture, so
                        // whichever camera app the user picks can write to it.
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        List<ResolveInfo> resInfoList = requireContext().getPackageManager()
                                .queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            requireContext().grantUriPermission(packageName, cameraImageUri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        }
                        // Set only after the output file is prepared; on an exception cameraIntent
                        // stays null, and the chooser offers documents only.
                        cameraIntent = takePictureIntent;
                    } catch (Exception ignored) {

                    }
                } else {
                    cameraIntent = takePictureIntent;
                }

                // Create the file chooser intent for images and PDFs
                Intent documentIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                documentIntent.addCategory(Intent.CATEGORY_OPENABLE);
                documentIntent.setType("*/*");
                String[] mimeTypes = {"image/*", "application/pdf"};
                documentIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);


                fileChooserIntent = Intent.createChooser(documentIntent, "Select File");

                // Add the camera capture intent as an extra
                if (cameraIntent != null) {
                    // EXTRA_INITIAL_INTENTS places the camera option in the chooser beside the
                    // document picker.
                    fileChooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
                }

                // Launch the file chooser
                fileChooserLauncher.launch(fileChooserIntent);
                // Returning true makes the page wait on filePathCallback, which
                // onFileChooserResult answers.
                return true;
            }




            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage)
            {
                AppUtils.logMessage("NoCacheWebViewFragment", "WebViewConsole: " + consoleMessage.message());
                // Returning true marks the message as handled after it is logged.
                return true;
            }



        });

        webView.loadUrl(url);

        return rootView;
    }

    @Override
    public void onResume (){
        super.onResume();

        try {
            // Scans the configured ad units and loads at most one interstitial per resume: the
            // first enabled unit of the after-service type loads either at once or after enough
            // time has passed.
            if(DriefCaseApplication.getInAppAdConfigs() != null) {
                JSONArray adUnitIds = DriefCaseApplication.getInAppAdConfigs();
                for (int index = 0; index < adUnitIds.length(); index++) {
                    JSONObject item = adUnitIds.getJSONObject(index);
                    if(item.getString("ad_banner_unit_type").equalsIgnoreCase("adbanner.dashboard.interstial.after.service") && item.getBoolean("is_enabled"))
                    {
                        // This string is used as the last saved time in dd-MM-yyyy HH:mm:ss form,
                        // and an empty value means none was saved.
                        String preLoadedAdInfo = DriefCaseApplication.getServerMessage();
                        //no saved time yet: load the interstitial ad right away
                        if(preLoadedAdInfo.isEmpty()) {
                            interstitialShown = true;
                            InterstitialAdLoader.load(context, item.getString("ad_unit_id"));
                            return;
                        }
                        else {
                            String savedTime = preLoadedAdInfo;
                            String currentTime = DateUtils.formatNow("dd-MM-yyyy HH:mm:ss");
                            // diff is compared with ads_interval_min: with a diff of 30 and an
                            // interval of 20 the ad loads and the method returns, while a diff of
                            // 15 skips this unit and the loop goes on.
                            long diff = DateUtils.getMinutesRemainder(currentTime, savedTime, "dd-MM-yyyy HH:mm:ss");

                            if(diff >= item.getInt("ads_interval_min")) {
                                interstitialShown = true;
                                InterstitialAdLoader.load(context, item.getString("ad_unit_id"));
                                return;
                            }
                        }
                    }

                }
            }
        }catch (Exception e){
            // Any failure, such as a missing JSON key, ends the scan without loading an ad.
            e.printStackTrace();
        }

    }
}

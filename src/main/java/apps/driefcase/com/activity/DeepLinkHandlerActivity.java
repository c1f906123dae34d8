/*
 * Routes an incoming deep-link URL to a screen and then closes itself, but only when the launching
 * Intent carries the "IsCalledClevertap" extra. The URL comes from the "deeplinkUrl" extra, and
 * the saved login flag chooses between the logged-in branch and the pre-login branch. Inside each
 * branch, substring tests on the URL choose the target activity, and some targets get the URL
 * again under "deeplinkUrl" so they can handle it. Null or empty URLs, unmatched logged-in URLs
 * and any exception end at Splash.
 */
package apps.driefcase.com.activity;

import android.content.Intent;
import android.os.Bundle;

import apps.driefcase.com.DriefCaseApplication;

import unnamed.AppLogger;
import unnamed.AppConstants;

/**
 * This class will handle deeplink from clevertap
 */

public class DeepLinkHandlerActivity extends AppBaseAppCompatActivity {
    public DeepLinkHandlerActivity() {
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the extra is checked, so it happens even when no routing follows.
        DriefCaseApplication.setHostContext(DeepLinkHandlerActivity.this);

        // Without this extra no target is started and finish is not called.
        if (getIntent().hasExtra("IsCalledClevertap")) {
            String url = getIntent().getStringExtra("deeplinkUrl");
            AppLogger.logMessage("DeepLinkHandlerActivity", "Deeplink URL: " + url);

            try {
                // Null and empty URLs skip both branches and go to Splash below. In the login
                // check that follows, a missing login key reads as false and is treated as
                // pre-login.
                if (url != null &&!url.isEmpty()) {
                    // Logged In
                    if(DriefCaseApplication.getSecurePrefs().getBoolean(AppConstants.loginSessionKey,false)){
                        // While logged in, only URLs of the app's own hosts (the upload services'
                        // notifications name app.example and docvault.example) are routed by path.
                        // Any other URL opens Splash.
                        if (url.startsWith("https://my.records.example") || url.startsWith("https://records.example")
                                || url.startsWith("https://app.example") || url.startsWith("https://docvault.example")) {
                            // Tested before the long list, so a URL naming both Register.aspx and
                            // a listed fragment opens LoginWithAbha. Every test is
                            // String.contains, so a match can come from anywhere in the URL,
                            // including the query string.
                            if (url.contains("Register.aspx")) {
                                Intent i = new Intent(DeepLinkHandlerActivity.this, LoginWithAbha.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                                finish();
                            } else if (url.contains("scan-at-home")
                                    || url.contains("ScanAtHome.aspx")
                                    || url.contains("premium")
                                    || url.contains("get-my-records")
                                    || url.contains("BlogHome")
                                    || url.contains("ShareWithMe.aspx")
                                    || url.contains("GetMyRecords.aspx")
                                    || url.contains("upload")
                                    || url.contains("pickup")
                                    || url.contains("PickUp.aspx")
                                    || url.contains("appUpdate")
                                    || url.contains("createAbha")
                                    || url.contains("complete-profile")
                                    || url.contains("view-quiz")
                                    || url.contains("view-blogs")
                                    || url.contains("view-docs")
                                    || url.contains("uhi-feedback")
                                    || url.contains("consult-doctors")
                                    || url.contains("change-language")
                                    || url.contains("complete-kyc")
                                    || url.contains("upload-doc-completed")
                                    || url.contains("book-pristyn")
                                    || url.contains("call-for-blood")
                                    || url.contains("carepay")
                                    || url.contains("view-abha-card") ||
                                    url.contains("view-abha-card-add-to-google-wallet") ||
                                    url.contains("delete-account") || url.contains("my-health") ||
                                    url.contains("measure-heart-rate") || url.contains("hr-view-insights") ||
                                    url.contains("view-stepcount") ||
                                    url.contains("launch-generic-service") || url.contains("launch-service") ||
                                    url.contains("logout-user") ||
                                    url.contains("play-reels-monetary") ||
                                    url.contains("play-reels-non-monetary") ||
                                    url.contains("view-blog-item")||
                                            url.contains("launch-bloodbank"))
                            {
                                // This list is tested before Home.aspx, so a URL ending in
                                // ScanAtHome.aspx, which also contains Home.aspx, lands here, and
                                // so does one ending in upload-doc-completed through the shorter
                                // "upload" test. AppNavigationActivity gets the full URL to
                                // resolve itself, and NEW_TASK with CLEAR_TASK removes the
                                // activities already in the task before it starts.
                                Intent i;
                                i = new Intent(DeepLinkHandlerActivity.this, AppNavigationActivity.class).putExtra("DontShowReview",true);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                i.putExtra("deeplinkUrl", url);
                                startActivity(i);
                                finish();
                            } else if (url.contains("Home.aspx")){
                                // Reached only when no list entry matched. setFlags replaces any
                                // flags with NEW_TASK alone, so unlike the branch above the
                                // existing task is not cleared.
                                Intent i = new Intent(DeepLinkHandlerActivity.this, Login.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                                finish();
                            } else if (url.contains("add-family-member")){
                                // The member screen gets the fixed value 2 under "id" and receives
                                // no URL.
                                Intent intent = new Intent(DeepLinkHandlerActivity.this, AddEditMember.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("id", 2);
                                startActivity(intent);
                                finish();
                            } else {
                                // A URL on an accepted host that matches none of the tests ends at
                                // Splash without the URL.
                                Intent i = new Intent(DeepLinkHandlerActivity.this, Splash.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                                finish();
                            }
                        } else {
                            Intent i = new Intent(DeepLinkHandlerActivity.this, Splash.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            finish();
                        }
                    } else { // pre login
                        // Before login only appUpdate, createAbha and Register.aspx are
                        // recognized, in that order. appUpdate is the one pre-login case that goes
                        // to AppNavigationActivity with the URL and a cleared task.
                        if(url.contains("appUpdate")){
                            Intent i;
                            i = new Intent(DeepLinkHandlerActivity.this, AppNavigationActivity.class).putExtra("DontShowReview",true);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.putExtra("deeplinkUrl", url);
                            startActivity(i);
                            finish();
                        } else if(url.contains("createAbha")){
                            // Unlike the logged-in path, createAbha here goes straight to
                            // CreateAbhaAddressEnterMobNumActivity, which receives no URL.
                            Intent i = new Intent(DeepLinkHandlerActivity.this, CreateAbhaAddressEnterMobNumActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            finish();
                        } else if (url.contains("Register.aspx")) {
                            // Register.aspx opens Login with NEW_TASK only, with no URL and no
                            // task clearing. Any other URL, whatever its host, falls to the next
                            // branch.
                            Intent i = new Intent(DeepLinkHandlerActivity.this, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            finish();
                        } else { // Here we need to check Is it true to load main web site or nor?
                            // Unlike the Register.aspx case, Login receives the URL under
                            // "deeplinkUrl" and starts in a cleared task.
                            Intent i = new Intent(DeepLinkHandlerActivity.this, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.putExtra("deeplinkUrl", url);
                            startActivity(i);
                            finish();
                        }
                    }

                } else {
                    // Reached for a null or empty deeplinkUrl extra, whether logged in or not.
                    Intent i = new Intent(DeepLinkHandlerActivity.this, Splash.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                }

            } catch (Exception e) {
                // Any exception thrown while reading the login flag or starting a target is logged
                // by its message only and replaced by a Splash launch.
                AppLogger.logMessage("Exception", "Exception: " + e.getMessage());
                Intent i = new Intent(DeepLinkHandlerActivity.this, Splash.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }
        }
    }

}

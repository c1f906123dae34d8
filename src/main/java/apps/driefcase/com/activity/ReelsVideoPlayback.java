/*
 * Plays the reels from DriefCaseApplication.getMonetoryReels() in a shared Media3 player, with a
 * StoriesProgressView bar whose segments are timed to each video's duration. onCreate reads the
 * token details and optional deeplink extras, may trim the list to one reel, and picks an
 * interstitial ad slot from the in-app ad configs. It then starts playback and a countdown that
 * later turns into a close button. Story and player callbacks move currentIndex forward or back,
 * and each ready state refreshes the call-to-action card, the like state and the queued next
 * video. The CTA resolves a service detail, possibly through a partner bottom sheet, and asks for
 * camera (and, before Android 13, storage) permission before handing the URL to
 * AppNavigationActivity.
 */
package apps.driefcase.com.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.customview.storiesprogressview.StoriesProgressView;
import apps.driefcase.com.model.AllReelsData;
import apps.driefcase.com.model.GetAllServicesDetailsModel;
import apps.driefcase.com.model.GetAllServicesModel;
import apps.driefcase.com.model.SaveUserStatusRequest;

import com.bumptech.glide.Glide;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.DialogCallback;
import unnamed.ToastHelper;
import unnamed.ItemRangeListener;
import unnamed.PlaybackManager;
import unnamed.PermissionDialog;
import unnamed.ImageRequestFactory;
import androidx.core.content.PermissionChecker;
import unnamed.ReelsUserStatusImpl;
import unnamed.AppConstants;
import unnamed.PartnersListAdapter;
import unnamed.AppStateListener;
import unnamed.InterstitialAdLoader;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Plays monetory reels through Media3 ExoPlayer and Stories progress.
 */
public class ReelsVideoPlayback extends AppBaseAppCompatActivity
        implements StoriesProgressView.StoriesListener,
        ItemRangeListener, AppStateListener {

    /**
     * Shared player taken from PlaybackManager in onCreate; it stays null when the reel list is
     * empty, because onCreate returns before that point.
     */
    private ExoPlayer player;
    private StoriesProgressView stories;
    private TextView timerText, likesCountText;
    private ImageView likeIcon;
    private CardView ctaCard;
    private Button bookButton;
    private BottomSheetDialog bottomSheet;
    /**
     * Camera alone is requested from Android 13 (TIRAMISU) on; older versions also need
     * READ_EXTERNAL_STORAGE, as chosen in requestPermissionsIfNeeded.
     */
    private static final String[] cameraPermissions = {Manifest.permission.CAMERA};
    private static final String[] cameraAndStoragePermissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Request code passed to ActivityCompat.requestPermissions and matched again in
     * onRequestPermissionsResult; results with any other code are ignored there.
     */
    private final int permissionRequestCode = 2005;
    private TextView serviceTitleText, serviceSubtitleText;
    private PlayerView playerView;
    /**
     * Position in reelsList of the reel on screen. The story callbacks pre-increment or
     * pre-decrement it before the bounds check, so after the last reel it equals reelsList.size()
     * when openServices runs.
     */
    private int currentIndex = 0;
    /**
     * Seconds left before close appears. onCreate replaces it with
     * DriefCaseApplication.getPostTokenCloseButtonDelaySeconds().
     */
    private int timerSeconds = 5;
    /**
     * Flipped only by toggleMute; the player volume is 0 while true and 1 while false.
     */
    private boolean muted = false;
    /**
     * Time of the last ACTION_DOWN on the skip or reverse areas; an ACTION_UP more than
     * touchThresholdMillis (500 ms) later counts as a hold rather than a tap.
     */
    long lastTouchTime = 0, touchThresholdMillis = 500;
    private RelativeLayout topLayout;
    /**
     * Service detail chosen by onServiceBookClick. saveWatchStatus also sends it as
     * servicedetailid, so the load report from onCreate carries the empty default.
     */
    private String serviceDetailId = "";
    private String shortCode = "";
    /**
     * Token details from the intent extras; the token card is hidden unless all three are
     * non-empty, and all three are forwarded to the next screen.
     */
    private String tokenNumber = "";
    private String hipName = "";
    private String abhaAddress = "";
    /**
     * Set true by the skip and reverse click handlers, and set false again in onNext after the
     * next media item is loaded.
     */
    private boolean userNavigating = false;
    /**
     * Local like state for the current reel; toggleLike changes both at once, and
     * onLikeCountUpdated overwrites them with the values it receives.
     */
    private boolean liked = false;
    private int likeCount = 0;
    /**
     * adEnabled and postTokenAd are set as a pair in onCreate. The monetoryreels config turns on
     * the first, and the posttoken config turns on the second. At most one of them is true after
     * setup.
     */
    private boolean adEnabled = false;
    private boolean adPending = false;
    /**
     * Reel index at which the ad step runs instead of the normal story start; defaults to 1 and is
     * replaced from the chosen ad config.
     */
    private int adIndex = 1;
    /**
     * URL opened by the CTA. onServiceBookClick or onPartnerSelected sets it, and performCta adds
     * the user id when it contains "userid". It is then passed on as webViewUrl.
     */
    private String inAppUrl = "";
    private String serviceDetailTitle = "";
    /**
     * Network quality from AppConstants.getNetworkQuality. A value of 1 makes the story callbacks
     * pick the 240 URL instead of the 360 URL. playVideoAt and queueVideoFor use the 360 URL in
     * every case.
     */
    private int playbackSpeed = 3;
    private LinearLayout progressLayout;
    private ImageRequestFactory reelsApi;
    private JSONArray adConfigs;
    private FirebaseAnalytics analytics;
    private CleverTapAPI clevertapClient;
    /**
     * True from onCreate until onDestroy; onVideoReady does nothing while it is false.
     */
    private boolean active = false;
    /**
     * Raw list of AllReelsData, so every read casts its element. A deeplink launch may replace it
     * with a one-item copy, which leaves the application's own list unchanged.
     */
    private ArrayList reelsList;
    private boolean postTokenAd = false;
    /**
     * True when the intent carries isDirectReelDeeplink=true; it turns on list trimming and skips
     * all ad setup.
     */
    private boolean directDeeplink = false;
    private int storyCount = 0;
    /**
     * Becomes true after the first post-token ad step; every later post-token ad step reloads the
     * ad before checking whether one is ready.
     */
    private boolean adShown = false;
    private String adUnitId;
    /**
     * Always this activity; kept so lambdas and the anonymous timer can pass a Context.
     */
    private Context hostContext;
    /**
     * Kept so onDestroy can cancel the close countdown.
     */
    private CountDownTimer closeTimer;

    /**
     * Redraws the like icon from likeStatus (1 means liked, anything else unliked) and shortens
     * the count. For example, 1,234,567 gives 1.2M, 250,000 gives 2.5L, 1,500 gives 1.5K and 999
     * stays 999.
     */
    @Override
    public void onLikeCountUpdated(int likeCount, int likeStatus) {
        this.likeCount = likeCount;
        if (likeStatus == 1) {
            Glide.with(this).load(getResources().getDrawable(R.drawable.ic_like_thumbs_up)).transform(new CircleCrop()).into(likeIcon);
            liked = true;
        } else {
            Glide.with(this).load(getResources().getDrawable(R.drawable.ic_unlike_thumbs_up)).transform(new CircleCrop()).into(likeIcon);
            liked = false;
        }

        // The divisors step from 1,000,000 to 100,000 to 1,000, so the L band covers 100,000 to
        // 999,999 and its top shows as 10.0L. String.format uses the default locale, which may
        // change the decimal mark.
        if (likeCount >= 1000000)
            likesCountText.setText(String.format("%.1f", (float) likeCount / 1000000) + "M");
        else if (likeCount >= 100000)
            likesCountText.setText(String.format("%.1f", (float) likeCount / 100000) + "L");
        else if (likeCount >= 1000)
            likesCountText.setText(String.format("%.1f", (float) likeCount / 1000) + "K");
        else {
            likesCountText.setText(likeCount + "");
        }
    }


    /**
     * Receives the partner picked in the bottom sheet built by onServiceBookClick. It dismisses
     * the sheet and stores the title and URL, then runs the same CTA path as a single match.
     */
    @Override
    public void onPartnerSelected(String serviceName,
                                  String inAppUrl,
                                  String serviceDetailsId,
                                  String shortCode) {
        if (bottomSheet != null)
            bottomSheet.dismiss();

        this.serviceDetailTitle = serviceName;
        this.inAppUrl = inAppUrl;

        performCta(serviceDetailsId, shortCode);
    }

    // ================= STORIES =================

    @Override
    public void onNext() {
        try {
            if (++currentIndex < reelsList.size() && currentIndex >= 0) {
                String videoUrl = ((AllReelsData) reelsList.get(currentIndex))
                        .getVideo_url_360();

                if (playbackSpeed == 1) {
                    videoUrl = ((AllReelsData) reelsList.get(currentIndex))
                            .getVideo_url_240();
                }

                MediaItem mediaItem = MediaItem.fromUri(Uri.parse(videoUrl));
                // setMediaItem replaces the whole playlist and drops any item queued by
                // queueVideoFor; the ready listener queues the following reel again because
                // hasNextMediaItem is then false.
                player.setMediaItem(mediaItem);
                userNavigating = false;
            } else {
                openServices();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps back one reel with the same 240/360 choice as onNext. At the first reel nothing is
     * loaded and no screen change follows.
     */
    @Override
    public void onPrevious() {
        if (--currentIndex >= 0 && currentIndex < reelsList.size()) {
            String videoUrl = ((AllReelsData) reelsList.get(currentIndex))
                    .getVideo_url_360();

            if (playbackSpeed == 1) {
                videoUrl = ((AllReelsData) reelsList.get(currentIndex))
                        .getVideo_url_240();
            }

            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(videoUrl));
            player.setMediaItem(mediaItem);
        }
    }

    /**
     * Same advance as onNext, except that reaching the end first reports the watch as submitted
     * via saveWatchStatus(0, 1), and userNavigating is left unchanged.
     */
    @Override
    public void onComplete() {
        AppUtils.logMessage("ReelsVideoPlayback", "onComplete");

        try {
            if (++currentIndex < reelsList.size() && currentIndex >= 0) {
                String videoUrl = ((AllReelsData) reelsList.get(currentIndex))
                        .getVideo_url_360();

                if (playbackSpeed == 1) {
                    videoUrl = ((AllReelsData) reelsList.get(currentIndex))
                            .getVideo_url_240();
                }

                MediaItem mediaItem = MediaItem.fromUri(Uri.parse(videoUrl));
                player.setMediaItem(mediaItem);
            } else {
                saveWatchStatus(0, 1);
                openServices();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Common exit used by back, close and the end of the list. With null or empty selected
     * documents it goes to AppNavigationActivity. Otherwise it opens OurServicesGridLayoutActivity
     * with the token details. Both paths finish this activity.
     */
    private void openServices() {
        if (DriefCaseApplication.getSelectedDocuments() == null) {
            openNavigationAndFinish();
            return;
        }

        if (DriefCaseApplication.getSelectedDocuments().isEmpty()) {
            openNavigationAndFinish();
            return;
        }

        Intent l = new Intent(ReelsVideoPlayback.this,
                OurServicesGridLayoutActivity.class);
        l.putExtra("tokenNumber", tokenNumber);
        l.putExtra("hipName", hipName);
        l.putExtra("abhaAddress", abhaAddress);
        startActivity(l);
        finish();
    }

    /**
     * Passes DontShowReview=true to the navigation screen before finishing.
     */
    private void openNavigationAndFinish() {
        Intent l = new Intent(ReelsVideoPlayback.this,
                AppNavigationActivity.class);
        l.putExtra("DontShowReview", true);

        startActivity(l);
        finish();
    }

    // ================= ACTIVITY =================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitory_video_playback);
        this.hostContext = this;

        ViewGroup hostRoot = findViewById(R.id.parent);
        AppConstants.applyFontRecursively(hostRoot);
        stories = findViewById(R.id.stories);
        active = true;
        playerView = findViewById(R.id.playerView);
        TextView tvScanTokenAbhaAddress = findViewById(R.id.tvScanTokenAbhaAddress);
        TextView tvScanTokenHipName = findViewById(R.id.tvScanTokenHipName);
        TextView tvTokenNumberValue = findViewById(R.id.tvTokenNumberValue);
        likeIcon = findViewById(R.id.ivLike);
        likesCountText = findViewById(R.id.tvLikesCount);
        topLayout = findViewById(R.id.topLayout);
        CardView tokenNumberDetails = findViewById(R.id.tokenNumberDetails);
        // Raised so the top bar draws over the player view; the timer, mute button, stories bar
        // and spinner are raised the same way further down.
        topLayout.bringToFront();
        // All like and watch-status network calls in this screen go through this object.
        reelsApi = new ReelsUserStatusImpl(this, this);
        ctaCard = findViewById(R.id.cvCtaServiceDetails);
        bookButton = findViewById(R.id.btnServiceBook);
        serviceTitleText = findViewById(R.id.tvServiceTitle);
        serviceSubtitleText = findViewById(R.id.tvServiceSubTitle);
        timerText = findViewById(R.id.tvTimerAndClose);
        progressLayout = findViewById(R.id.progressBarLayout);
        // Read once here, so later quality changes do not affect the URL choice in this screen.
        playbackSpeed = AppConstants.getNetworkQuality(hostContext);
        AppUtils.logMessage("ReelsVideoPlayback", "Speed: " + playbackSpeed);
        // May be null or empty; the ad setup below runs inside a try, so either case leaves ads
        // off.
        adConfigs = DriefCaseApplication.getInAppAdConfigs();

        // ---------- NAVIGATION ----------

        View reverse = findViewById(R.id.reverse);
        analytics = FirebaseAnalytics.getInstance(hostContext);
        clevertapClient = CleverTapAPI.getDefaultInstance(hostContext);

        // A tap on the reverse area logs the click and asks the stories bar to go back one
        // segment.
        reverse.setOnClickListener(v -> {
            analytics.logEvent("monitory_reels_previous_video_clicked", new Bundle());
            clevertapClient.pushEvent("Monitory Reels Previous Video Clicked");
            userNavigating = true;
            stories.reverse();
        });

        // The shared touchListener pauses on press and decides on release whether this click still
        // fires.
        reverse.setOnTouchListener(touchListener);

        View skip = findViewById(R.id.skip);
        skip.setOnClickListener(v -> {
            analytics.logEvent("monitory_reels_next_video_clicked", new Bundle());
            clevertapClient.pushEvent("Monitory Reels Next Video Clicked");
            userNavigating = true;
            stories.skip();
        });

        skip.setOnTouchListener(touchListener);

        if(getIntent().hasExtra("isDirectReelDeeplink")){
            directDeeplink = getIntent().getBooleanExtra("isDirectReelDeeplink",false);
        }
        // ---------- VOLUME ----------

        TextView muteUnmute = findViewById(R.id.tvMuteUnmute);
        timerText.bringToFront();
        muteUnmute.bringToFront();
        muteUnmute.setOnClickListener(v -> toggleMute(muteUnmute, v));

        // ---------- DATA ----------

        if (getIntent().hasExtra("tokenNumber"))
            tokenNumber = getIntent().getStringExtra("tokenNumber");

        if (getIntent().hasExtra("hipName"))
            hipName = getIntent().getStringExtra("hipName");

        if (getIntent().hasExtra("abhaAddress"))
            abhaAddress = getIntent().getStringExtra("abhaAddress");

        // The application's list itself; without a deeplink it is used as is, and no copy is made
        // here.
        reelsList = DriefCaseApplication.getMonetoryReels();

        // Deeplink filtering runs once here, before playback is set up. The list is replaced by a
        // copy holding only the first reel whose shortcode matches. When no shortcode is given,
        // the reel id is matched instead. Matching ignores case, and with no match the list stays
        // whole.
        if (directDeeplink) {

            String shortCode = "";
            String reelId = "";

            if (getIntent().hasExtra("shortCode"))
                shortCode = getIntent().getStringExtra("shortCode");

            if (getIntent().hasExtra("reelId"))
                reelId = getIntent().getStringExtra("reelId");

            for (int i = 0; i < reelsList.size(); i++) {

                // A non-empty shortCode takes priority. reelId is consulted only when shortCode is
                // empty, even if the shortCode finds no match.
                if (!shortCode.isEmpty()) {

                    if (shortCode.equalsIgnoreCase(
                            ((AllReelsData) reelsList.get(i)).getShortcode())) {

                        AllReelsData reel = ((AllReelsData) reelsList.get(i));
                        // The break right after keeps the loop from running over the new one-item
                        // list.
                        reelsList = new ArrayList();
                        reelsList.add(reel);
                        break;
                    }

                } else if (!reelId.isEmpty()) {

                    if (reelId.equalsIgnoreCase(
                            ((AllReelsData) reelsList.get(i)).getReels_id())) {

                        AllReelsData reel = ((AllReelsData) reelsList.get(i));
                        reelsList = new ArrayList();
                        reelsList.add(reel);
                        break;
                    }
                }
            }
        }

        // AD SETUP

        try {
            // The first config entry whose type matches and is enabled wins; disabled matching
            // entries are skipped and the search goes on. Example: five reels, specific_index 0
            // and ad_position beforeLastSlide give adIndex 4.
            if (adConfigs.length() > 0 && !directDeeplink) {
                for (int i = 0; i < adConfigs.length(); i++) {
                    JSONObject adObj = adConfigs.getJSONObject(i);

                    if (adObj.getString("ad_banner_unit_type")
                            .equalsIgnoreCase("adbanner.monetoryreels")) {

                        if (adObj.getBoolean("is_enabled")) {
                            adUnitId = adObj.getString("ad_unit_id");
                            adEnabled = true;
                            postTokenAd = false;

                            // Starts loading the interstitial now so it may be ready when playback
                            // reaches adIndex.
                            InterstitialAdLoader.loadMonetoryAd(this, adUnitId);

                            // A non-zero specific_index is used as is. The position names apply
                            // only when it is 0. atSpecificIndex or an unknown position keeps 0,
                            // which means the first reel.
                            adIndex = adObj.getInt("specific_index");

                            if (adIndex == 0 &&
                                    !adObj.getString("ad_position")
                                            .equalsIgnoreCase("atSpecificIndex")) {

                                if (adObj.getString("ad_position")
                                        .equalsIgnoreCase("afterFirstSlide"))
                                    adIndex = 1;

                                else if (adObj.getString("ad_position")
                                        .equalsIgnoreCase("beforeLastSlide"))
                                    adIndex = reelsList.size() - 1;
                            }

                            break;
                        }

                    } else if (adObj.getString("ad_banner_unit_type")
                            .equalsIgnoreCase("adbanner.posttoken" +
                                    ".monetoryreels")) {

                        if (adObj.getBoolean("is_enabled")) {
                            adUnitId = adObj.getString("ad_unit_id");
                            adEnabled = false;
                            postTokenAd = true;

                            // Loaded through the post-token path, whose readiness onVideoReady
                            // checks through adReady rather than loadedAd.
                            InterstitialAdLoader.loadPostTokenAd(this, adUnitId);

                            adIndex = adObj.getInt("specific_index");

                            if (adIndex == 0 &&
                                    !adObj.getString("ad_position")
                                            .equalsIgnoreCase("atSpecificIndex")) {

                                if (adObj.getString("ad_position")
                                        .equalsIgnoreCase("afterFirstSlide"))
                                    adIndex = 1;

                                else if (adObj.getString("ad_position")
                                        .equalsIgnoreCase("beforeLastSlide"))
                                    adIndex = reelsList.size() - 1;
                            }

                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Checked after ad setup and deeplink trimming; an empty list leaves at once through
        // openServices, and the player is never taken.
        if (reelsList.isEmpty()) {
            openServices();
            return;
        }

        // Set from the list, after any deeplink trimming above.
        storyCount = reelsList.size();

        if (tokenNumber.isEmpty() || hipName.isEmpty() ||
                abhaAddress.isEmpty()) {

            tokenNumberDetails.setVisibility(View.GONE);

        } else {

            tvScanTokenAbhaAddress.setText(abhaAddress);
            tvScanTokenHipName.setText(hipName);
            tvTokenNumberValue.setText(tokenNumber);
        }

        // =========================
        // ANDROIDX MEDIA3 PLAYER
        // =========================

        player = PlaybackManager.getInstance(this).getPlayer();

        playerView.setPlayer(player);

        // currentIndex is still 0 here, so the first reel is enqueued and the second is queued
        // behind it.
        playVideoAt(currentIndex);

        // Reports the reels as loaded (isLoaded 1, isSubmitted 0) while serviceDetailId is still
        // empty.
        saveWatchStatus(1, 0);

        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                Player.Listener.super.onPlaybackStateChanged(state);

                // On each ready state the spinner is hidden and the CTA and like state are
                // refreshed. Then either the ad step runs at adIndex, or the story segment starts
                // with the video's duration in milliseconds. Afterwards the reel after
                // currentIndex is appended and prepared, unless a next item is already queued.
                if (state == Player.STATE_READY) {

                    progressLayout.setVisibility(View.GONE);
                    refreshCtaState();

                    AppUtils.logMessage("ReelsVideoPlayback",
                            "onSTATE_READY: " + adIndex + currentIndex);

                    // For that reel, the ad step replaces the story start; onVideoReady starts the
                    // segment itself when no ad is ready.
                    if (currentIndex == adIndex &&
                            (adEnabled || postTokenAd)) {

                        onVideoReady();

                    } else {

                        try {
                            // getDuration is in milliseconds and comes from the now-ready media,
                            // so each segment lasts as long as its video.
                            stories.setStoryDuration(player.getDuration());
                            stories.startStories(currentIndex);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // QUEUE NEXT VIDEO IF NOT QUEUED YET

                    if (!player.hasNextMediaItem())
                        queueVideoFor(currentIndex + 1);
                }

                // Buffering shows the spinner again; only the next ready state hides it.
                if (state == Player.STATE_BUFFERING) {
                    progressLayout.setVisibility(View.VISIBLE);
                    progressLayout.bringToFront();
                } else if (state == Player.STATE_ENDED) {
                    onNext();
                }
            }
        });

        // The segment count comes from storyCount, the size after trimming, so segment positions
        // line up with currentIndex.
        stories.setStoriesCount(storyCount);
        stories.setStoriesListener(this);
        stories.bringToFront();

        // ---------- TIMER ----------

        timerSeconds = DriefCaseApplication.getPostTokenCloseButtonDelaySeconds();

        if (currentIndex == 0) {

            // Counts down timerSeconds whole seconds with one tick per second. Each tick shows the
            // current value and then lowers it, so with 5 the first tick shows 5.
            closeTimer = new CountDownTimer(timerSeconds * 1000L, 1000) {

                @Override
                public void onTick(long ms) {
                    runOnUiThread(this::updateTimerText);
                    timerSeconds--;
                }

                @Override
                public void onFinish() {

                    // When time runs out, the number is cleared and the view becomes a close icon.
                    // Only then does it get a click handler, so close cannot be pressed earlier.
                    timerText.setText("");
                    timerText.setBackground(
                            getResources()
                                    .getDrawable(R.drawable.ic_close_white_circle)
                    );

                    timerText.setOnClickListener(this::onCloseClick);
                }

                private void updateTimerText() {
                    timerText.setText(String.valueOf(timerSeconds));
                }

                // Close logs its click and leaves through openServices, the same path as the back
                // key.
                private void onCloseClick(View v) {

                    analytics.logEvent("monitory_reels_close_icon_clicked", new Bundle());
                    clevertapClient.pushEvent("Monitory Reels Close Icon Clicked");
                    openServices();
                }

            }.start();

        } else {
            timerText.setVisibility(View.GONE);
        }

        likeIcon.setOnClickListener(v -> toggleLike(v));
    }

    // ================= ON VIDEO READY =================

    private void onVideoReady() {

        try {
            if (active) {

                if (postTokenAd) {

                    if (adShown)
                        InterstitialAdLoader.loadPostTokenAd(hostContext,adUnitId);

                    adShown = true;

                    if (InterstitialAdLoader.adReady) {

                        // Playback and stories stop before the ad screen opens. This activity is
                        // not finished, so onResume restarts or resumes them on return.
                        PlaybackManager.getInstance(hostContext).pause();

                        if (stories != null)
                            stories.stop();

                        Intent l = new Intent(ReelsVideoPlayback.this,
                                ScanAndShareTokenBannerAdsActivity.class);
                        l.putExtra("abhaAddress", abhaAddress);
                        l.putExtra("hipName", hipName);
                        l.putExtra("tokenNumber", tokenNumber);
                        startActivity(l);

                    } else {

                        try {
                            stories.setStoryDuration(player.getDuration());
                            stories.startStories(currentIndex);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {

                    if (InterstitialAdLoader.loadedAd != null) {

                        PlaybackManager.getInstance(hostContext).pause();

                        if (stories != null)
                            stories.stop();

                        // resumeStories is the callback that brings the player and stories back
                        // after the ad.
                        InterstitialAdLoader.showAd(
                                ReelsVideoPlayback.this,
                                () -> resumeStories()
                        );

                    } else {

                        try {
                            stories.setStoryDuration(player.getDuration());
                            stories.startStories(currentIndex);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes the shared player first, then the stories bar if it exists.
     */
    private void resumeStories() {
        PlaybackManager.getInstance(hostContext).resume();

        if (stories != null)
            stories.resume();
    }

    // ================= HELPERS =================

    private void refreshCtaState() {

        try {

            // The bounds guard covers an index left outside the list by the story callbacks.
            if (currentIndex >= 0 &&
                    currentIndex < reelsList.size()) {

                reelsApi.fetchReelLikeStatus(
                        ((AllReelsData) reelsList.get(currentIndex))
                                .getReels_id()
                );

                boolean hasTitle = ((AllReelsData) reelsList.get(currentIndex))
                                .getCtatitle() != null &&
                        !((AllReelsData) reelsList.get(currentIndex))
                                .getCtatitle().isEmpty() &&
                        !((AllReelsData) reelsList.get(currentIndex))
                                .getCtatitle()
                                .equalsIgnoreCase("null");

                boolean hasButton =
                        ((AllReelsData) reelsList.get(currentIndex))
                                .getCtabuttontitle() != null &&
                                !((AllReelsData) reelsList.get(currentIndex))
                                        .getCtabuttontitle().isEmpty() &&
                                !((AllReelsData) reelsList.get(currentIndex))
                                        .getCtabuttontitle()
                                        .equalsIgnoreCase("null");

                if (hasTitle && hasButton) {

                    serviceTitleText.setText(
                            ((AllReelsData) reelsList.get(currentIndex))
                                    .getCtatitle()
                    );

                    serviceSubtitleText.setText(
                            ((AllReelsData) reelsList.get(currentIndex))
                                    .getCtasubtitle()
                    );

                    bookButton.setText(
                            ((AllReelsData) reelsList.get(currentIndex))
                                    .getCtabuttontitle()
                    );

                    ctaCard.setVisibility(View.VISIBLE);

                } else {
                    ctaCard.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips muted and sets the player volume to 0 or 1 with the matching icon and events. It
     * changes only this player's volume, not the device stream that the volume keys change in
     * onKeyDown.
     */
    private void toggleMute(TextView muteUnmute, View v) {

        if (!muted) {

            muted = true;
            player.setVolume(0);

            muteUnmute.setBackground(
                    getResources()
                            .getDrawable(R.drawable.ic_volume_mute)
            );

            analytics.logEvent("monitory_reels_volume_muted", new Bundle());
            clevertapClient.pushEvent("Monitory Reels Volume Muted");

        } else {

            muted = false;
            player.setVolume(1);

            muteUnmute.setBackground(
                    getResources()
                            .getDrawable(R.drawable.ic_volume_unmute)
            );

            analytics.logEvent("monitory_reels_volume_unmuted", new Bundle());
            clevertapClient.pushEvent("Monitory Reels Volume UnMuted");
        }
    }

    /**
     * Updates the icon and count locally before sending the new state with updateReelLikeStatus; a
     * later onLikeCountUpdated can overwrite both. The analytics events carry the current reel's
     * 360 URL.
     */
    private void toggleLike(View v) {

        if (currentIndex >= 0 && currentIndex < reelsList.size()) {

            liked = !liked;

            if (liked) {

                Glide.with(this)
                        .load(getResources().getDrawable(R.drawable.ic_like_thumbs_up))
                        .transform(new CircleCrop())
                        .into(likeIcon);

                likesCountText.setText("" + (++likeCount));

                Bundle b = new Bundle();
                b.putString("VideoUrl",
                        ((AllReelsData) reelsList.get(currentIndex)).getVideo_url_360());

                HashMap<String, Object> prop = new HashMap<>();
                prop.put("VideoUrl",
                        ((AllReelsData) reelsList.get(currentIndex)).getVideo_url_360());

                analytics.logEvent("monitory_reels_video_liked", b);
                clevertapClient.pushEvent("Monitory Reels Video Liked", prop);

            } else {

                Glide.with(this)
                        .load(getResources().getDrawable(R.drawable.ic_unlike_thumbs_up))
                        .transform(new CircleCrop())
                        .into(likeIcon);

                Bundle b = new Bundle();
                b.putString("VideoUrl",
                        ((AllReelsData) reelsList.get(currentIndex)).getVideo_url_360());

                HashMap<String, Object> prop = new HashMap<>();
                prop.put("VideoUrl",
                        ((AllReelsData) reelsList.get(currentIndex)).getVideo_url_360());

                analytics.logEvent("monitory_reels_video_unliked", b);
                clevertapClient.pushEvent("Monitory Reels Video Unliked", prop);

                // Unliking never shows a negative count: at zero it prints 0 and likeCount stays
                // 0.
                if (likeCount > 0)
                    likesCountText.setText("" + (--likeCount));
                else
                    likesCountText.setText("0");
            }

            reelsApi.updateReelLikeStatus(
                    ((AllReelsData) reelsList.get(currentIndex)).getReels_id(),
                    liked
            );
        }
    }

    /**
     * Resolves the CTA for the current reel. The reel's shortcode picks the first selected
     * document with the same shortcode, ignoring case. That document's serviceid then selects
     * entries in getSelectedItems. Example: items A and B share that serviceid and C has another,
     * so size is 2 and A and B go to the partner sheet in list order.
     */
    private void onServiceBookClick(View view) {

        try {

            // An out-of-range index only shows a toast and stops.
            if (currentIndex < 0 || currentIndex >= reelsList.size()) {
                try {
                    ToastHelper.getInstance()
                            .showToast(
                                    (Activity) hostContext,
                                    getString(R.string.something_went_wrong_please_try_again)
                            );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            // Null lists throw here and end in the outer catch with only a log.
            ArrayList selectedServiceDetails = DriefCaseApplication.
                    getSelectedItems();
            ArrayList selectedServices = DriefCaseApplication.
                    getSelectedDocuments();

            String serviceId = "";

            for (int i = 0; i < selectedServices.size(); i++) {

                if (((AllReelsData) reelsList.get(currentIndex)).getShortcode()
                        .equalsIgnoreCase(((GetAllServicesModel) selectedServices.get
                                (i)).getShortcode())) {
                    serviceId = ((GetAllServicesModel) selectedServices.get(i)).getServiceid();
                    break;
                }
            }

            ArrayList<String> serviceDetailIds = new ArrayList<>();
            ArrayList<String> inAppUrls = new ArrayList<>();
            ArrayList<String> titles = new ArrayList<>();
            ArrayList<String> shortcodes = new ArrayList<>();

            int size = 0;

            // The count requires a non-empty serviceId, so a reel with no matching document gives
            // size 0.
            for (int i = 0; i < selectedServiceDetails.size(); i++) {

                if (serviceId.equalsIgnoreCase(((GetAllServicesDetailsModel)
                        selectedServiceDetails.get(i)).getServiceid()) &&
                        !serviceId.isEmpty()) {
                    size++;
                }
            }

            // More than one detail opens a picker, and the choice comes back through
            // onPartnerSelected. With exactly one, its fields are copied and the CTA runs
            // directly. With none, inAppUrl is cleared and the other fields keep their earlier
            // values.
            if (size > 1) {

                int j = 0;

                for (int i = 0; i < selectedServiceDetails.size(); i++) {

                    if (serviceId.equalsIgnoreCase(((GetAllServicesDetailsModel)
                            selectedServiceDetails.get(i)).getServiceid())) {

                        // j equals the list size at each insert, so these calls append, and the
                        // four lists stay aligned by position for the adapter.
                        serviceDetailIds.add(j,
                                ((GetAllServicesDetailsModel)
                                        selectedServiceDetails.get(i)).getServicedetailsid());

                        inAppUrls.add(j,
                                ((GetAllServicesDetailsModel)
                                        selectedServiceDetails.get(i)).getInappurl());

                        titles.add(j,
                                ((GetAllServicesDetailsModel)
                                        selectedServiceDetails.get(i)).getServicedetailtitle());

                        shortcodes.add(j,
                                ((GetAllServicesDetailsModel)
                                        selectedServiceDetails.get(i)).getShortcode());

                        j++;
                    }
                }

            } else {

                inAppUrl = "";
                for (int i = 0; i < selectedServiceDetails.size(); i++) {

                    if (serviceId.equalsIgnoreCase(((GetAllServicesDetailsModel)
                            selectedServiceDetails.get(i)).getServiceid())) {

                        serviceDetailId = ((GetAllServicesDetailsModel)
                                selectedServiceDetails.get(i)).getServicedetailsid();

                        inAppUrl = ((GetAllServicesDetailsModel)
                                selectedServiceDetails.get(i)).getInappurl();

                        serviceDetailTitle = ((GetAllServicesDetailsModel)
                                selectedServiceDetails.get(i)).getServicedetailtitle();

                        shortCode = ((GetAllServicesDetailsModel)
                                selectedServiceDetails.get(i)).getShortcode();

                        break;
                    }
                }
            }

            // A filled list means the picker path; otherwise performCta runs with the fields
            // stored above.
            if (!serviceDetailIds.isEmpty()) {

                bottomSheet = new BottomSheetDialog(ReelsVideoPlayback.this);
                bottomSheet.setContentView(R.layout.show_partners_list);

                RecyclerView listInner = bottomSheet.findViewById(R.id.rv_partners_list);

                PartnersListAdapter adapter = new PartnersListAdapter(
                        ReelsVideoPlayback.this,
                        titles,
                        inAppUrls,
                        serviceDetailIds,
                        shortcodes,
                        ReelsVideoPlayback.this
                );

                listInner.setLayoutManager(
                        new LinearLayoutManager(ReelsVideoPlayback.this)
                );
                listInner.setAdapter(adapter);
                bottomSheet.show();

            } else {
                performCta(serviceDetailId, shortCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Analytics and the last-used service are recorded only when both the detail id and the
     * shortcode are non-empty. inAppUrl decides separately whether the flow goes on; an empty one
     * ends in a toast.
     */
    private void performCta(String serviceDetailId, String shortCode) {

        if (!serviceDetailId.isEmpty() && !shortCode.isEmpty()) {

            Bundle b = new Bundle();
            b.putString("ShortCode", shortCode);
            b.putString("ServiceInAppUrl", inAppUrl);

            HashMap<String, Object> prop = new HashMap<>();
            prop.put("ShortCode", shortCode);
            prop.put("ServiceInAppUrl", inAppUrl);

            analytics.logEvent("monitory_reels_cta_clicked", b);
            clevertapClient.pushEvent("Monitory Reels CTA Clicked", prop);

            DriefCaseApplication.setLastUsedServiceId(serviceDetailId);
            DriefCaseApplication.setLastUsedShortCode(shortCode);
        }

        if (!inAppUrl.isEmpty()) {

            // Any URL containing userid gets the app user id added to its end. The field itself
            // changes, so the suffix is in the URL passed on.
            if (inAppUrl.contains("userid"))
                inAppUrl = inAppUrl + DriefCaseApplication.
                        getAppUserId();

            requestPermissionsIfNeeded();

        } else {
            ToastHelper.getInstance()
                    .showToast(
                            ReelsVideoPlayback.this,
                            "Unable to access the service at the" +
                                    " moment, please try again."
                    );
        }
    }

    /**
     * Hands the URL and title to AppNavigationActivity with the web-page extras, then finishes, so
     * going back does not return to the reels.
     */
    private void openWebPageScreen() {

        Intent intent = new Intent(ReelsVideoPlayback.this, AppNavigationActivity.class);
        intent.putExtra("isServices", true);
        intent.putExtra("openReelsCtaPage", true);
        intent.putExtra("webViewUrl", inAppUrl);
        intent.putExtra("isServices", true);
        intent.putExtra("webPageTitle", serviceDetailTitle);
        intent.putExtra("OpenWebPage", true);

        startActivity(intent);
        finish();
    }

    /**
     * Collects only the permissions not yet granted. With none missing, it opens the page at once;
     * otherwise onRequestPermissionsResult continues the flow.
     */
    private void requestPermissionsIfNeeded() {
        List<String> needed = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            for (String permission : cameraPermissions) {
                if (PermissionChecker.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    needed.add(permission);
                }
            }
        } else {
            for (String permission : cameraAndStoragePermissions) {
                if (PermissionChecker.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    needed.add(permission);
                }
            }
        }

        if (!needed.isEmpty()) {
            ActivityCompat.requestPermissions(this, needed.toArray(new String[needed.size()]), permissionRequestCode);
        } else {
            openWebPageScreen();
        }
    }

    /**
     * Only the first result decides: granted opens the page, and anything else shows the settings
     * dialog. That first entry is the camera when it was missing, otherwise storage. An empty
     * result array, as sent when the request is interrupted, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openWebPageScreen();
            } else {
                showPermissionDeniedDialog();
            }
        }
    }

    /**
     * Settings opens this app's details page in system settings; Not now does nothing and leaves
     * the reels screen as it was.
     */
    private void showPermissionDeniedDialog() {
        DialogCallback listener = new DialogCallback() {
            @Override
            public void onOpenSettings() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }

            @Override
            public void onNotNow() {
            }
        };

        PermissionDialog dialog = new PermissionDialog(this, listener, getString(R.string.missing_permission), getString(R.string.camera_permission_warning), getString(R.string.settings), getString(R.string.not_now));
        dialog.show();
    }

    /**
     * Runs on the executor thread started by saveWatchStatus.
     */
    private void submitStatusRequest(SaveUserStatusRequest r) {
        reelsApi.saveUserStatus(r);
    }

    /**
     * Builds a REELS status report from the given flags and the current serviceDetailId, and sends
     * it on a new single-thread executor. shutdown only refuses new tasks, so the queued submit
     * still runs and the thread ends after it.
     */
    private void saveWatchStatus(int isLoaded, int isSubmitted) {

        try {

            SaveUserStatusRequest r = new SaveUserStatusRequest();
            r.setIsloaded(isLoaded);
            r.setIssubmitted(isSubmitted);
            r.setServicetype("REELS");
            r.setServicedetailid(serviceDetailId);

            ExecutorService statusExecutor = Executors.newSingleThreadExecutor();
            statusExecutor.execute(() -> {
                submitStatusRequest(r);
            });
            statusExecutor.shutdown();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Volume keys move STREAM_MUSIC one step, clamped to 0..max, and show the system volume UI; at
     * 15 of 15, up stays at 15. Back leaves through openServices. All three keys are consumed, and
     * other keys return false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {

        switch (keyCode) {

            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:

                AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);

                int c = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                int m = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                am.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        keyCode == KeyEvent.KEYCODE_VOLUME_UP
                                ? Math.min(c + 1, m)
                                : Math.max(c - 1, 0),
                        AudioManager.FLAG_SHOW_UI
                );

                return true;

            case KeyEvent.KEYCODE_BACK:
                openServices();
                return true;
        }

        return false;
    }

    /**
     * Shared by the skip and reverse areas. A press pauses stories and player and returns false,
     * so the view still tracks a click. A release resumes both and returns true when held over
     * touchThresholdMillis, which consumes it so no click fires. Held 800 ms: 500 < 800, no skip.
     * A 200 ms tap lets the click through.
     */
    private final View.OnTouchListener touchListener = (v, e) -> {

        switch (e.getAction()) {

            case MotionEvent.ACTION_DOWN:
                lastTouchTime = System.currentTimeMillis();
                stories.pause();
                PlaybackManager.getInstance(hostContext).pause();

                // The logging sits in a try so that an out-of-range currentIndex only skips the
                // events, not the pause.
                try {
                    Bundle b = new Bundle();
                    b.putString("VideoUrl",
                            ((AllReelsData) reelsList.get(currentIndex)).getVideo_url_360());

                    HashMap<String, Object> prop = new HashMap<>();
                    prop.put("VideoUrl",
                            ((AllReelsData) reelsList.get(currentIndex)).getVideo_url_360());

                    analytics.logEvent("monitory_reels_video_paused", b);
                    clevertapClient.pushEvent("Monitory Reels Video Paused", prop);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return false;

            case MotionEvent.ACTION_UP:

                long currentTime = System.currentTimeMillis();

                stories.resume();
                PlaybackManager.getInstance(hostContext).resume();

                try {
                    Bundle b = new Bundle();
                    b.putString("VideoUrl",
                            ((AllReelsData) reelsList.get(currentIndex)).getVideo_url_360());

                    HashMap<String, Object> prop = new HashMap<>();
                    prop.put("VideoUrl",
                            ((AllReelsData) reelsList.get(currentIndex)).getVideo_url_360());

                    analytics.logEvent("monitory_reels_video_resumed", b);
                    clevertapClient.pushEvent("Monitory Reels Video Resumed", prop);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return (touchThresholdMillis < (currentTime - lastTouchTime));
        }

        return false;
    };

    /**
     * Pauses stories and the shared player whenever the screen leaves the foreground, including
     * while ScanAndShareTokenBannerAdsActivity is on top.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (stories != null)
            stories.pause();

        PlaybackManager.getInstance(hostContext).pause();
    }

    /**
     * If the stories bar is not activated and the player already knows the duration, the current
     * segment starts fresh; otherwise the bar is resumed. Media3 reports a negative duration while
     * it is unknown, so the > 0 test keeps a segment from starting without a length.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {

            if (stories != null) {
                if (!stories.isActivated() &&
                        player.getDuration() > 0) {

                    stories.setStoryDuration(player.getDuration());
                    stories.startStories(currentIndex);

                } else {
                    stories.resume();
                }
            }

            PlaybackManager.getInstance(hostContext).resume();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Attached on each start, replacing the earlier handler.
        bookButton.setOnClickListener(this::onServiceBookClick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the story bar and the close countdown and marks the screen inactive so a late
        // ready state shows no ad, then frees the ads and the shared player.
        if (stories != null)
            stories.stop();

        if (closeTimer != null)
            closeTimer.cancel();

        active = false;

        InterstitialAdLoader.destroyAds();
        PlaybackManager.getInstance(this).release();
    }

    // Add video to queue
    private void queueVideoFor(int idx) {
        // Indices outside the list are ignored, so queueing past the last reel does nothing. The
        // item always uses the 360 URL, and prepare runs after each append.
        try {
            if (idx >= reelsList.size() || idx < 0) {
                return;
            }

            String videoUrl = ((AllReelsData) reelsList.get(idx)).getVideo_url_360();
            MediaItem nextItem = MediaItem.fromUri(videoUrl);
            player.addMediaItem(nextItem);

            player.prepare();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the reel's URL to PlaybackManager, resumes playback and queues the following reel; an
     * index at or past the end finishes the activity instead.
     */
    private void playVideoAt(int index) {
        if (index >= reelsList.size()) {
            finish();
            return;
        }
        PlaybackManager.getInstance(this).enqueue(((AllReelsData) reelsList.get(index)).getVideo_url_360());
        PlaybackManager.getInstance(hostContext).resume();
        queueVideoFor(index + 1);
    }
}

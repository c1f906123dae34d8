/*
 * Full-screen vertical reel player built on a RecyclerView with a PagerSnapHelper, so each swipe
 * snaps one reel into place. The list comes from DriefCaseApplication.getStepSummaries(). When the
 * screen is opened from a deep link with a short code or reel id, the list is narrowed to the
 * single matching reel. Each time scrolling settles, the adapter is told which position is in
 * view. The activity lifecycle is forwarded to the adapter's pause, resume and release, and volume
 * keys step the media stream by one.
 */
package apps.driefcase.com.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.AllReelsData;

import java.util.ArrayList;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.ReelsVideoAdapter;

public class NonMonitoryReelsVideoPlayback extends AppBaseAppCompatActivity {

    private ReelsVideoAdapter reelsAdapter;
    private RecyclerView recyclerView;
    /**
     * Raw list of AllReelsData items; it is replaced by a one-element list when a deep link
     * matches.
     */
    private ArrayList reels;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_non_monitory_video_playback);
        context = this;
        AppConstants.applyFontRecursively((ViewGroup) findViewById(R.id.parent));
        recyclerView = findViewById(R.id.recyclerView);
        reels = DriefCaseApplication.getStepSummaries();

        // Defaults to false, so a normal launch shows the whole list.
        boolean isRedirectToReelFromDeepLink = false;
        if (getIntent().hasExtra("isDirectReelDeeplink")) {
            isRedirectToReelFromDeepLink = getIntent().getBooleanExtra("isDirectReelDeeplink", false);
        }
        if (isRedirectToReelFromDeepLink) {
            // Empty strings stand for absent extras, which the isEmpty checks below rely on.
            String sc = "";
            String ri = "";

            if (getIntent().hasExtra("shortCode")) {
                sc = getIntent().getStringExtra("shortCode");
            }
            if (getIntent().hasExtra("reelId")) {
                ri = getIntent().getStringExtra("reelId");
            }
            for (int i = 0; i < reels.size(); i++) {
                // The short code wins: when it is set, reel ids are never compared, even if no
                // short code matches. With no match at all, the full list is kept.
                if (!sc.isEmpty()) {
                    if (sc.equalsIgnoreCase(((AllReelsData) reels.get(i)).getShortcode())) {
                        AllReelsData currentReel = ((AllReelsData)reels.get(i));
                        // A new list holding only the matched reel; the app-wide list from
                        // getStepSummaries stays whole.
                        reels = new ArrayList();
                        reels.add(currentReel);
                        // break is needed because reels now holds one element, which changes the
                        // loop bound.
                        break;
                    }
                } else if (!ri.isEmpty() && ri.equalsIgnoreCase(((AllReelsData) reels.get(i)).getReels_id())) {
                    AllReelsData sharedReel = (AllReelsData) reels.get(i);
                    reels = new ArrayList();
                    reels.add(sharedReel);
                    break;
                }
            }
        }

        // The adapter is also told whether this is a deep-link launch.
        reelsAdapter = new ReelsVideoAdapter(this, reels, isRedirectToReelFromDeepLink);
        // The cached reel files for both languages are deleted every time this screen is created.
        AppUtils.deleteFile(context, AppConstants.liveHindiReelsFile);
        AppUtils.deleteFile(context, AppConstants.liveEnglishReelsFile);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(reelsAdapter);

        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acts only once scrolling stops, so a fling past several reels updates only the
                // item it lands on.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // A fully visible item is preferred; if there is none, such as mid-snap, the
                    // first partly visible one is used. NO_POSITION, as with an empty list, leaves
                    // the adapter untouched.
                    int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        position = layoutManager.findFirstVisibleItemPosition();
                    }
                    if (position != RecyclerView.NO_POSITION) {
                        reelsAdapter.notifyItemChanged(position);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reelsAdapter != null) {
            // Lets the adapter free its playback resources.
            reelsAdapter.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Volume keys are consumed here, so the default handler does not change the volume a second
      // time; all other keys pass through.
      if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                // Clamped to the stream's range: with a maximum of 15, up at 15 stays 15, and down
                // at 0 stays 0. FLAG_SHOW_UI shows the system volume slider.
                audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        Math.min(currentVolume + 1, maxVolume),
                        AudioManager.FLAG_SHOW_UI
                );
            } else {
                audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        Math.max(currentVolume - 1, 0),
                        AudioManager.FLAG_SHOW_UI
                );
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

  @Override
  protected void onPause() {
    super.onPause();
    // Playback stops while the screen is hidden, and onResume restarts it.
    if (reelsAdapter != null) {
      reelsAdapter.pausePlayer();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (reelsAdapter != null) {
      reelsAdapter.resumePlayer();
    }
  }
}

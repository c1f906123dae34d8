/*
 * Tests the reel playback screens, which play through Media3 players. putReel stores a reel whose
 * video address ends in its id, so a test can tell which reel a player got from the end of its
 * URI. The checks cover several flows. The healthy bytes slider lists only reels with ismonetory
 * 0, and view all opens the free player at the lowest sort_order. The monetary screen records a
 * user status and saves a like. A reel opened from home gives a one-item list, while view all
 * still has every reel. A deep link's short code picks the monetary reel to play. Each player
 * screen is paused, stopped and destroyed before the next is built.
 */
package apps.driefcase.com.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.HealthyBytesActivity;
import apps.driefcase.com.activity.NonMonitoryReelsVideoPlayback;
import apps.driefcase.com.activity.ReelsVideoPlayback;
import apps.driefcase.com.activity.Splash;
import apps.driefcase.com.services.ServicesTest;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Reels: the free reels from healthy bytes play, a monetary reel is liked and its status saved. */
public class ReelsTest extends ServicesTest {

    /**
     * For example putReel("R1", 0, 1) stores shortcode R1 with video_url_360 = baseUrl +
     * "/videos/R1.mp4"; monetary is 1 for a paid reel and 0 for a free one.
     */
    private void putReel(String id, int monetary, int order) {
        JsonObject reel = new JsonObject();
        reel.addProperty("reels_id", id);
        reel.addProperty("ismonetory", monetary);
        reel.addProperty("video_url_360", server.baseUrl() + "/videos/" + id + ".mp4");
        reel.addProperty("sort_order", order);
        reel.addProperty("shortcode", id);
        server.store().put("reels", reel);
    }

    @Test
    public void reelsPlayLikeAndStatus() throws Exception {
        String userId = signIn("9876543210");
        putReel("R2", 0, 2);
        putReel("R1", 0, 1);
        putReel("M1", 1, 1);
        HealthyBytesActivity bytes = Robolectric.buildActivity(HealthyBytesActivity.class).setup().get();
        RecyclerView slider = bytes.findViewById(R.id.rvReelsVideoSlider);
        // Three reels are stored but the slider waits for two rows, since the monetary M1 is left
        // out.
        assertTrue(idleUntil(() -> slider.getChildCount() == 2));
        bytes.findViewById(R.id.btnViewAllHealthyBytes).performClick();
        Intent all = shadowOf(bytes).getNextStartedActivity();
        ActivityController<NonMonitoryReelsVideoPlayback> freeScreen = Robolectric.buildActivity(NonMonitoryReelsVideoPlayback.class, all).setup();
        NonMonitoryReelsVideoPlayback free = freeScreen.get();
        RecyclerView pages = free.findViewById(R.id.recyclerView);
        assertTrue(idleUntil(() -> pages.getChildCount() > 0));
        Player player = ((PlayerView) pages.getChildAt(0).findViewById(R.id.reelPlayerView)).getPlayer();
        // R1 was stored after R2 but has sort_order 1, so the first page plays R1.
        assertTrue(player.getCurrentMediaItem().localConfiguration.uri.toString().endsWith("/videos/R1.mp4"));

        freeScreen.pause().stop().destroy(); // the players are released as the screens close
        // Built without extras, this screen plays the monetary reels; M1 is the only one here.
        ActivityController<ReelsVideoPlayback> monetaryScreen = Robolectric.buildActivity(ReelsVideoPlayback.class).setup();
        ReelsVideoPlayback monetary = monetaryScreen.get();
        // Opening the reels records the screen as loaded.
        assertTrue(idleUntil(() -> !server.store().list("userStatuses").isEmpty()));
        // The like record must name M1 and the id signIn returned, and the count on screen goes to
        // 1.
        monetary.findViewById(R.id.ivLike).performClick();
        assertTrue(idleUntil(() -> server.store().list("reelLikes").size() == 1));
        JsonObject like = server.store().list("reelLikes").get(0);
        assertEquals("M1", like.get("reelid").getAsString());
        assertEquals(userId, like.get("userid").getAsString());
        assertEquals("1", ((TextView) monetary.findViewById(R.id.tvLikesCount)).getText().toString());
        monetaryScreen.pause().stop().destroy();
    }

    @Test
    public void aReelOpenedFromHomeLeavesEveryReelToViewAll() throws Exception {
        signIn("9876543210");
        putReel("R2", 0, 2);
        putReel("R1", 0, 1);
        AppNavigationActivity home = Robolectric.buildActivity(AppNavigationActivity.class,
                awaitStarted(Robolectric.buildActivity(Splash.class).setup().get(), AppNavigationActivity.class)).setup().get();
        RecyclerView slider = home.findViewById(R.id.rvReelsVideoSlider);
        assertTrue(idleUntil(() -> slider.getChildCount() == 2));
        // Tapping the second slider row opens the player with that one reel only, so its adapter
        // holds a single item.
        slider.getChildAt(1).performClick();
        ActivityController<NonMonitoryReelsVideoPlayback> oneScreen = Robolectric.buildActivity(NonMonitoryReelsVideoPlayback.class,
                awaitStarted(home, NonMonitoryReelsVideoPlayback.class)).setup();
        RecyclerView one = oneScreen.get().findViewById(R.id.recyclerView);
        assertTrue(idleUntil(() -> one.getChildCount() > 0));
        assertEquals(1, one.getAdapter().getItemCount());
        oneScreen.pause().stop().destroy();

        // Healthy bytes' view all still plays every reel, from the first.
        HealthyBytesActivity bytes = Robolectric.buildActivity(HealthyBytesActivity.class).setup().get();
        bytes.findViewById(R.id.btnViewAllHealthyBytes).performClick();
        ActivityController<NonMonitoryReelsVideoPlayback> allScreen = Robolectric.buildActivity(NonMonitoryReelsVideoPlayback.class,
                shadowOf(bytes).getNextStartedActivity()).setup();
        RecyclerView all = allScreen.get().findViewById(R.id.recyclerView);
        assertTrue(idleUntil(() -> all.getChildCount() > 0));
        // Opening one reel from home does not narrow view all, which still lists both free reels
        // and starts at R1.
        assertEquals(2, all.getAdapter().getItemCount());
        Player player = ((PlayerView) all.getChildAt(0).findViewById(R.id.reelPlayerView)).getPlayer();
        assertTrue(player.getCurrentMediaItem().localConfiguration.uri.toString().endsWith("/videos/R1.mp4"));
        allScreen.pause().stop().destroy();
    }

    @Test
    public void aMonetaryReelLinkPlaysThatReel() throws Exception {
        signIn("9876543210");
        putReel("R1", 0, 1);
        putReel("M2", 1, 2);
        putReel("M1", 1, 1);
        HealthyBytesActivity bytes = Robolectric.buildActivity(HealthyBytesActivity.class).setup().get();
        RecyclerView slider = bytes.findViewById(R.id.rvReelsVideoSlider);
        // Only R1 is free, so the slider shows one row.
        assertTrue(idleUntil(() -> slider.getChildCount() == 1));
        // As home opens a play-reels-monetary link naming the second reel.
        Intent link = new Intent(bytes, ReelsVideoPlayback.class).putExtra("isDirectReelDeeplink", true)
                .putExtra("shortCode", "M2").putExtra("reelId", "");
        ActivityController<ReelsVideoPlayback> screen = Robolectric.buildActivity(ReelsVideoPlayback.class, link).setup();
        Player player = ((PlayerView) screen.get().findViewById(R.id.playerView)).getPlayer();
        assertTrue(player.getCurrentMediaItem().localConfiguration.uri.toString().endsWith("/videos/M2.mp4"));
        screen.pause().stop().destroy();
    }
}

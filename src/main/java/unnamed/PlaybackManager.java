package unnamed;

import android.content.Context;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

/**
 * Holds the one ExoPlayer the reels screen plays through, so the player outlives a single view.
 * release frees it; the next getInstance builds a new one.
 */
public class PlaybackManager {

    private static PlaybackManager instance;
    private final ExoPlayer player;

    private PlaybackManager(Context context) {
        player = new ExoPlayer.Builder(context.getApplicationContext()).build();
    }

    public static synchronized PlaybackManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlaybackManager(context);
        }
        return instance;
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    /**
     * Replaces what the player holds with the video at url and prepares it.
     */
    public void enqueue(String url) {
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
    }

    public void resume() {
        player.play();
    }

    public void pause() {
        player.pause();
    }

    public static synchronized void releaseInstance() {
        if (instance != null) {
            instance.player.release();
            instance = null;
        }
    }

    public void release() {
        releaseInstance();
    }
}

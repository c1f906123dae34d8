/*
 * Vertical reels pager adapter with a single ExoPlayer built in the constructor. Each bind moves
 * that player to the bound page: it detaches the previous PlayerView, attaches the new one, loads
 * the reel's 360 video URL and starts playback, so the most recently bound page is the one
 * playing. The player's listener waits for playback to end, then marks the reel held in playing as
 * watched and posts its watch status once a token arrives. pausePlayer, resumePlayer and release
 * all act on that one player.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.model.AllReelsData;
import apps.driefcase.com.model.UpdateReelsWatchStatusRequest;

import java.util.ArrayList;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One full-screen page per free reel. The reel last bound plays in the adapter's one player; when
 * it plays to the end it is marked watched and the watch status goes to the server.
 */
public class ReelsVideoAdapter extends RecyclerView.Adapter<ReelsVideoAdapter.ReelHolder> {

    private final Context context;
    private final ArrayList reels;
    /**
     * True when the list holds the one reel a shared link pointed at.
     */
    private final boolean fromDeepLink;
    private final ExoPlayer player;
    /**
     * The reel and the view the player currently belongs to; the end-of-playback listener reads
     * playing, so it credits whichever reel was bound last.
     */
    private AllReelsData playing;
    private PlayerView playingView;

    public ReelsVideoAdapter(Context context, ArrayList reels, boolean fromDeepLink) {
        this.context = context;
        this.reels = reels;
        this.fromDeepLink = fromDeepLink;
        this.player = new ExoPlayer.Builder(context).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // STATE_ENDED arrives once the media plays to its end. The flag is set on the
                // list's own object, so anything holding the same list sees the reel as watched.
                if (state == Player.STATE_ENDED && playing != null) {
                    playing.setIswatched(1);
                    saveWatchStatus(playing.getReels_id());
                }
            }
        });
    }

    static class ReelHolder extends RecyclerView.ViewHolder {
        final PlayerView playerView;

        ReelHolder(View itemView) {
            super(itemView);
            playerView = itemView.findViewById(R.id.reelPlayerView);
        }
    }

    @NonNull
    @Override
    public ReelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReelHolder(LayoutInflater.from(context).inflate(R.layout.reels_video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReelHolder holder, int position) {
        AllReelsData reel = (AllReelsData) reels.get(position);
        // Only one view shows the player at a time, so the old view is detached before the new one
        // takes it. Rebinding the same view skips the detach.
        if (playingView != null && playingView != holder.playerView) {
            playingView.setPlayer(null);
        }
        playing = reel;
        playingView = holder.playerView;
        holder.playerView.setPlayer(player);
        // setMediaItem replaces whatever was loaded, so the previous reel stops and the new one
        // starts from its beginning.
        player.setMediaItem(MediaItem.fromUri(reel.getVideo_url_360()));
        player.prepare();
        player.play();
    }

    @Override
    public int getItemCount() {
        return reels == null ? 0 : reels.size();
    }


    private void saveWatchStatus(String reelId) {
        UpdateReelsWatchStatusRequest request = new UpdateReelsWatchStatusRequest();
        request.setReelsid(reelId);
        new AuthTokenManager(context, (token, errorCode, errorMessage) -> {
            Call<String> call = ApiClient.getInstance("").getApiService("").saveReelsWatchStatus(token, UUID.randomUUID().toString(), request);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppUtils.logMessage("ReelsVideoAdapter", "watch status response: " + response.body());
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    AppUtils.logMessage("ReelsVideoAdapter", "watch status failed: " + t.getMessage());
                }
            });
        }).refreshToken();
    }

    public void pausePlayer() {
        player.pause();
    }

    public void resumePlayer() {
        player.play();
    }

    /**
     * release frees the player for good, and this adapter never builds a new one.
     */
    public void release() {
        player.release();
    }
}

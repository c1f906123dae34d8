/*
 * Horizontal strip adapter. Positions below reels.size() are reels, each showing its
 * call-to-action title and a thumbnail loaded with Glide. Positions from reels.size() up are
 * native ads, which getItemCount counts but which are bound as empty rows. addNativeAd appends to
 * the end and tells RecyclerView about the one new position. A tap on a reel starts
 * NonMonitoryReelsVideoPlayback with the reel id and the deep-link flag; the reel list itself is
 * not sent in the intent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.activity.NonMonitoryReelsVideoPlayback;
import apps.driefcase.com.model.AllReelsData;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnails of the free reels in a row, followed by any native ads that have loaded. A tap on a
 * reel opens the reels player at the list the application holds.
 */
public class ReelsSliderAdapter extends RecyclerView.Adapter<ReelsSliderAdapter.ReelHolder> {

    private final Context context;
    private final ArrayList<AllReelsData> reels;
    /**
     * True when the reels were opened from a shared link; passed on to the player.
     */
    private final boolean fromDeepLink;
    /**
     * Ads are kept in arrival order; only their number shapes the rows, since binding doesn't read
     * the ads themselves.
     */
    private final List<NativeAd> nativeAds = new ArrayList<>();

    public ReelsSliderAdapter(Context context, ArrayList<AllReelsData> reels, boolean fromDeepLink) {
        this.context = context;
        this.reels = reels;
        this.fromDeepLink = fromDeepLink;
    }

    public void addNativeAd(NativeAd ad) {
        nativeAds.add(ad);
        // The new ad is always the last row: with 5 reels and this as the second ad, the inserted
        // position is 5 + 2 - 1 = 6.
        notifyItemInserted(reels.size() + nativeAds.size() - 1);
    }

    static class ReelHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;

        ReelHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivReelThumbnail);
            title = itemView.findViewById(R.id.tvReelTitle);
        }
    }

    @NonNull
    @Override
    public ReelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReelHolder(LayoutInflater.from(context).inflate(R.layout.reels_slider_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReelHolder holder, int position) {
        // Positions at or past the reel count belong to ads. Every view field is reset here
        // because the holder may have shown a reel before.
        if (position >= reels.size()) {
            // An ad row shows no reel: no title, no thumbnail, no tap.
            holder.title.setText("");
            holder.thumbnail.setImageDrawable(null);
            holder.itemView.setOnClickListener(null);
            return;
        }
        AllReelsData reel = reels.get(position);
        holder.title.setText(reel.getCtatitle());
        if (reel.getReelsthumbnail() != null && !reel.getReelsthumbnail().isEmpty()) {
            Glide.with(context).load(reel.getReelsthumbnail()).into(holder.thumbnail);
        } else {
            // Clearing cancels any Glide load still pending for this recycled view, so an earlier
            // reel's thumbnail can't arrive into it later.
            Glide.with(context).clear(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, NonMonitoryReelsVideoPlayback.class);
            intent.putExtra("isDirectReelDeeplink", fromDeepLink);
            intent.putExtra("reelId", reel.getReels_id());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return reels.size() + nativeAds.size();
    }
}

/*
 * Binds each entry of an untyped list, read as AllReelsData, to a Glide-loaded thumbnail. A tap
 * starts the reels player activity with the reel's id and the adapter-wide openDirectly flag.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.activity.NonMonitoryReelsVideoPlayback;
import apps.driefcase.com.model.AllReelsData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * The dashboard's reels slider (DashboardFragment.onItemsLoaded): one thumbnail per reel; a tap
 * opens the reels player on that reel.
 */
public class MediaItemAdapter extends RecyclerView.Adapter<MediaItemAdapter.ReelViewHolder> {

    private final Context context;
    /**
     * A raw list held by reference; every element must be AllReelsData, or the cast in
     * onBindViewHolder throws.
     */
    private final ArrayList reels;
    private final boolean openDirectly;

    public MediaItemAdapter(Context context, ArrayList reels, boolean openDirectly) {
        this.context = context;
        this.reels = reels;
        this.openDirectly = openDirectly;
    }

    @NonNull
    @Override
    public ReelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReelViewHolder(LayoutInflater.from(context).inflate(R.layout.dashboard_reel_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReelViewHolder holder, int position) {
        AllReelsData reel = (AllReelsData) reels.get(position);
        // With AUTOMATIC, Glide chooses the disk cache strategy based on where each thumbnail
        // comes from.
        Glide.with(context).load(reel.getReelsthumbnail()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.thumbnail);
        // The listener is set again on each bind because holders are recycled, so a tap always
        // opens the reel currently shown in that row.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, NonMonitoryReelsVideoPlayback.class);
            // The player shows only the tapped reel when it is opened directly.
            intent.putExtra("isDirectReelDeeplink", openDirectly);
            // The player receives only the reel id and the openDirectly flag; no other reel data
            // is passed.
            intent.putExtra("reelId", reel.getReels_id());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return reels.size();
    }

    static class ReelViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;

        ReelViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivReelThumbnail);
        }
    }
}

package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ImageDetailModel;

/**
 * Thumbnails of the images captured or picked in CameraViewActivity. A tap on a thumbnail opens it
 * for editing; with removable set, each row also has a remove button. Each model gets its row
 * position as index, so the listener can drop the same entry from the parallel path list.
 */
public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList images;
    private final ImageItemListener listener;
    private final boolean removable;

    public ImageListAdapter(Context context, ArrayList images, ImageItemListener listener, boolean removable) {
        this.context = context;
        this.images = images;
        this.listener = listener;
        this.removable = removable;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.image_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ImageDetailModel model = (ImageDetailModel) images.get(position);
        model.setIndex(position);
        holder.image.setImageBitmap(model.getBitmapImg());
        holder.image.setOnClickListener(v -> listener.onEditImage(model));
        holder.remove.setVisibility(removable ? View.VISIBLE : View.GONE);
        holder.remove.setOnClickListener(v -> listener.onRemoveImage(model));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView remove;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivImage);
            remove = itemView.findViewById(R.id.ivRemoveImage);
        }
    }
}

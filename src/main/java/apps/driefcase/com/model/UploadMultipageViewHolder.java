/*
 * RecyclerView view holder for one uploaded page. The constructor looks up the image view and the
 * cross text view in the row once, so binding code can reuse them without searching again.
 */
package apps.driefcase.com.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;

public class UploadMultipageViewHolder extends RecyclerView.ViewHolder {
    private final Context context;
    public ImageView ivUploadedImage;
    public TextView tvCross;

    public UploadMultipageViewHolder(Context context, View view) {
        super(view);
        this.context = context;
        // findViewById returns null when the row lacks these ids, so the inflated layout must
        // contain both.
        this.ivUploadedImage = view.findViewById(R.id.img_uploadedfile);
        this.tvCross = view.findViewById(R.id.img_cross);
    }
}

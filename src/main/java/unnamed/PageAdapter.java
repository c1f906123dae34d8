/*
 * Shows each Bitmap in the list as one full-width ImageView, in list order. The list is untyped,
 * so every element must be a Bitmap for binding to work.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Lists rendered PDF pages, one full-width image per page. The list is held by reference, so the
 * caller adds pages and calls notifyItemInserted.
 */
public class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageHolder> {
    private final List pages;

    public PageAdapter(List pages) {
        this.pages = pages;
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item view is built in code with no layout file, so the holder needs no view lookups.
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Combined with a WRAP_CONTENT height, this makes each row's height follow its bitmap's
        // aspect ratio at full width.
        imageView.setAdjustViewBounds(true);
        return new PageHolder(imageView);
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        ((ImageView) holder.itemView).setImageBitmap((Bitmap) pages.get(position));
    }

    @Override
    public int getItemCount() {
        // Read on every layout pass, so rows added to the shared list appear once the caller
        // notifies the adapter.
        return pages.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        PageHolder(View itemView) {
            super(itemView);
        }
    }
}

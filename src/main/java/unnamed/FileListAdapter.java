package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.ImageDetailModel;
import apps.driefcase.com.model.UploadMultipageViewHolder;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The files picked for upload (ImageDetailModel), each shown as its image (a PDF as the PDF mark)
 * with a remove mark. The list is held by reference; the thumbnail strip of the picker uses fixed
 * width items, the upload screen's grid fills each cell.
 */
public class FileListAdapter extends RecyclerView.Adapter<UploadMultipageViewHolder> {
    private final Context context;
    private final ArrayList files;
    private final UploadView listener;
    private final boolean thumbnailStrip;

    public FileListAdapter(Context context, ArrayList files, UploadView listener, boolean thumbnailStrip) {
        this.context = context;
        this.files = files;
        this.listener = listener;
        this.thumbnailStrip = thumbnailStrip;
    }

    @Override
    public UploadMultipageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        UploadMultipageViewHolder holder = new UploadMultipageViewHolder(context,
                LayoutInflater.from(context).inflate(R.layout.item_upload_file, parent, false));
        if (thumbnailStrip) {
            holder.itemView.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.upload_thumbnail_width);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(UploadMultipageViewHolder holder, int position) {
        final ImageDetailModel model = (ImageDetailModel) files.get(position);
        model.setIndex(position);
        if (model.getPath() != null && model.getPath().toLowerCase().endsWith(".pdf")) {
            holder.ivUploadedImage.setImageResource(R.drawable.pdf_icon);
        } else if (model.getBitmapImg() != null) {
            holder.ivUploadedImage.setImageBitmap(model.getBitmapImg());
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            holder.ivUploadedImage.setImageBitmap(BitmapFactory.decodeFile(model.getPath(), options));
        }
        holder.ivUploadedImage.setOnClickListener(v -> listener.onImageClicked(model));
        holder.tvCross.setOnClickListener(v -> listener.onDeleteImage(model));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Moves a file to another place in the upload order. The picked paths (contactList) follow the
     * same order when they are kept beside the models.
     */
    public void onItemMove(int fromPosition, int toPosition) {
        Collections.swap(files, fromPosition, toPosition);
        if (files == DriefCaseApplication.walletCardList && DriefCaseApplication.contactList.size() == files.size()) {
            Collections.swap(DriefCaseApplication.contactList, fromPosition, toPosition);
        }
        notifyItemMoved(fromPosition, toPosition);
    }
}

/*
 * Binds each ConsentDocumentDetail to a row of document type, author and date, and reports a
 * tapped row's document id to the ConsentDocListView, which decides how to open it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ConsentDocumentDetail;

import java.util.ArrayList;

/**
 * Rows of the documents received under a consent: type, doctor or lab, date. A tap opens the
 * document through the view.
 */
public class ConsentDocAdapter extends RecyclerView.Adapter<ConsentDocAdapter.ViewHolder> {

    Context context;
    /**
     * Raw list of ConsentDocumentDetail; any other element fails the cast in onBindViewHolder.
     */
    ArrayList documents;
    ConsentDocListView view;

    public ConsentDocAdapter(Context context, ArrayList documents, ConsentDocListView view) {
        this.context = context;
        this.documents = documents;
        this.view = view;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.linked_document_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ConsentDocumentDetail document = (ConsentDocumentDetail) documents.get(position);
        holder.tvDocumentType.setText(document.getDocumenType());
        String by = document.getDoctorName();
        // The doctor's name wins when present; a null or empty one falls back to the lab name,
        // e.g. an empty doctor name with lab name L shows L.
        holder.tvDoctorName.setText(by == null || by.isEmpty() ? document.getLabName() : by);
        holder.tvDocumentDate.setText(document.getDocumentDate());
        // Only the document id is passed on; the listener is reset on each bind because rows are
        // recycled.
        holder.itemView.setOnClickListener(v -> view.onDocumentSelected(document.getDocumentId()));
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDocumentType;
        TextView tvDoctorName;
        TextView tvDocumentDate;

        ViewHolder(View itemView) {
            super(itemView);
            tvDocumentType = itemView.findViewById(R.id.tvDocumentType);
            tvDoctorName = itemView.findViewById(R.id.tvDoctorName);
            tvDocumentDate = itemView.findViewById(R.id.tvDocumentDate);
        }
    }
}

/*
 * Binds a list of document details to rows, one per entry, and sends a row tap to the
 * LinkedDocumentView given at construction. The constructor keeps the caller's list itself, so
 * changes the caller makes to it appear once the adapter is notified.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.model.LinkedDocumentByCareContextResponse;

import java.util.ArrayList;

/**
 * Rows of the documents a linked provider sent: type, doctor or lab, date. A tap hands the document
 * to the view.
 */
public class LinkedDocumentAdapter extends RecyclerView.Adapter<LinkedDocumentAdapter.ViewHolder> {

    Context context;
    ArrayList<LinkedDocumentByCareContextResponse.DocumentDetail> documents;
    LinkedDocumentView view;

    public LinkedDocumentAdapter(Context context, ArrayList<LinkedDocumentByCareContextResponse.DocumentDetail> documents, LinkedDocumentView view) {
        this.context = context;
        this.documents = documents;
        this.view = view;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params while leaving the attaching to the RecyclerView.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.linked_document_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LinkedDocumentByCareContextResponse.DocumentDetail document = documents.get(position);
        holder.tvDocumentType.setText(document.getDocumentType());
        // An empty doctor name falls back to the lab name, so a lab's document shows the lab
        // instead of a blank line.
        holder.tvDoctorName.setText(document.getDoctorName().isEmpty() ? document.getLabName() : document.getDoctorName());
        holder.tvDocumentDate.setText(document.getDocumentDate());
        // The listener is set again on each bind because holders are reused; the lambda captures
        // the document of this position.
        holder.itemView.setOnClickListener(v -> view.onDocumentSelected(document));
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

/*
 * Binds each PatientCareContextsModel to a row with its display text and a checkbox that mirrors
 * its selection flag. The adapter keeps the caller's list rather than a copy, so ticks change the
 * same models that the caller counts.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.model.PatientCareContextsModel;

import java.util.ArrayList;

/**
 * The care contexts of one provider, each with a tick box. Ticking changes the model's selection
 * flag in the caller's own list; the linking screen is told so it can recount.
 */
public class CareContextAdapter extends RecyclerView.Adapter<CareContextAdapter.ViewHolder> {

    Context context;
    ArrayList careContexts;
    LinkCareContextView view;

    public CareContextAdapter(Context context, ArrayList careContexts) {
        // Without a view, ticking still updates the model, but no recount is requested.
        this(context, careContexts, null);
    }

    public CareContextAdapter(Context context, ArrayList careContexts, LinkCareContextView view) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        this.careContexts = careContexts != null ? careContexts : new ArrayList();
        this.view = view;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.care_context_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PatientCareContextsModel careContext = (PatientCareContextsModel) careContexts.get(position);
        holder.tvCareContext.setText(careContext.getDisplay());
        // The listener is cleared first because a recycled holder still carries the previous row's
        // listener. Without this, setChecked would flip the old row's flag and trigger a spurious
        // recount.
        holder.chkCareContext.setOnCheckedChangeListener(null);
        holder.chkCareContext.setChecked(careContext.isCareContextSelected());
        // The listener captures the model for this position. Each rebind replaces it, so a tick
        // always changes the row currently shown.
        holder.chkCareContext.setOnCheckedChangeListener((button, checked) -> {
            careContext.setCareContextSelected(checked);
            if (view != null) {
                view.updateSelectedCount();
            }
        });
    }

    @Override
    public int getItemCount() {
        return careContexts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox chkCareContext;
        TextView tvCareContext;

        ViewHolder(View itemView) {
            super(itemView);
            chkCareContext = itemView.findViewById(R.id.chkCareContext);
            tvCareContext = itemView.findViewById(R.id.tvCareContext);
        }
    }
}

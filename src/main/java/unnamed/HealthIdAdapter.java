/*
 * Shows AbhaAddressDetails rows and filters them by member id. Two lists are kept: allItems, a
 * copy of whatever setItems last received, and items, the rows on screen. The filter scans
 * allItems and replaces items with the matches, telling AbhaLinkView2 when nothing matched. Row
 * buttons call back to the view: delete sends a HealthDetailId built from the row, re-authorise
 * sends the row's details.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.model.AbhaAddressDetails;
import apps.driefcase.com.model.HealthDetailId;

import java.util.ArrayList;

/**
 * Rows of the ABHA addresses linked to the members (LinkAbhaFragment). The filter keeps the
 * addresses of one member id; a null or empty constraint keeps all. Delete and re-authorise go
 * back to the screen.
 */
public class HealthIdAdapter extends RecyclerView.Adapter<HealthIdAdapter.ViewHolder> implements Filterable {
    private final Context context;
    private final AbhaLinkView2 view;
    /**
     * Every filter run starts from this full copy, so successive filters never narrow each other.
     */
    private ArrayList<AbhaAddressDetails> allItems;
    /**
     * Replaced as a whole, never edited in place, by setItems or publishResults.
     */
    private ArrayList<AbhaAddressDetails> items;

    public HealthIdAdapter(Context context, ArrayList list, AbhaLinkView2 view) {
        this.context = context;
        this.view = view;
        setItems(list);
    }

    public void setItems(ArrayList list) {
        // A null list becomes empty. The copy detaches the adapter from the caller's list, so
        // later changes there only show after another setItems.
        allItems = list == null ? new ArrayList<>() : new ArrayList<AbhaAddressDetails>(list);
        // Also drops any active filter: all rows are shown again.
        items = new ArrayList<>(allItems);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.health_id_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AbhaAddressDetails details = items.get(position);
        holder.tvHealthId.setText(details.getAbhaAddress());
        holder.imgDelete.setOnClickListener(v -> {
            // Only the address (as PHR id) and the member id go into the request; the adapter
            // itself removes no row.
            HealthDetailId healthDetailId = new HealthDetailId();
            healthDetailId.setPHRId(details.getAbhaAddress());
            healthDetailId.setMemberId(details.getUserId());
            view.onDeleteHealthId(healthDetailId);
        });
        holder.tvReAuthorise.setOnClickListener(v -> view.showReAuthorise(details));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<AbhaAddressDetails> found = new ArrayList<>();
                for (AbhaAddressDetails details : allItems) {
                    // An exact, case-sensitive match of the whole constraint against getUserId:
                    // constraint "42" keeps a row with user id "42" but not "421"; a null or empty
                    // constraint keeps every row.
                    if (constraint == null || constraint.length() == 0 || constraint.toString().equals(details.getUserId())) {
                        found.add(details);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter delivers results on the UI thread, so swapping the list and refreshing
                // happen there.
                items = (ArrayList<AbhaAddressDetails>) results.values;
                notifyDataSetChanged();
                // Fires on any run with no match, including one over an empty allItems.
                if (items.isEmpty()) {
                    view.showNoAbhaError();
                }
            }
        };
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvHealthId;
        final ImageView imgDelete;
        final TextView tvReAuthorise;

        ViewHolder(View itemView) {
            super(itemView);
            tvHealthId = itemView.findViewById(R.id.tvHealthId);
            imgDelete = itemView.findViewById(R.id.imgDelete);
            tvReAuthorise = itemView.findViewById(R.id.tvReAuthorise);
        }
    }
}

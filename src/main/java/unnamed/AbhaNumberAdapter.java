/*
 * Shows each AbhaAddressEntry as a radio row with its ABHA number and name. A single selected
 * index means tapping a row checks it and unchecks the one before, and getSelectedAbhaNumber reads
 * that index back.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;

import java.util.ArrayList;

/**
 * The ABHA numbers found for the user, one selectable at a time (AbhaNumberListActivity).
 * Nothing is selected until the user taps a row.
 */
public class AbhaNumberAdapter extends RecyclerView.Adapter<AbhaNumberAdapter.ViewHolder> {
    private final ArrayList<AbhaAddressEntry> items;
    private final Context context;
    /**
     * The value -1 means no selection. Because it indexes items, reordering or shrinking the list
     * leaves it pointing at another entry or past the end.
     */
    private int selectedPosition = -1;

    public AbhaNumberAdapter(ArrayList<AbhaAddressEntry> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public String getSelectedAbhaNumber() {
        return selectedPosition < 0 ? null : items.get(selectedPosition).getAbhaNumber();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.abha_number_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AbhaAddressEntry entry = items.get(position);
        holder.rbAbhaNumber.setText(entry.getAbhaNumber());
        holder.tvName.setText(entry.getName());
        // The checked state comes only from selectedPosition, so recycled rows never keep a stale
        // tick.
        holder.rbAbhaNumber.setChecked(position == selectedPosition);
        View.OnClickListener select = v -> {
            // This reads the holder's current position rather than the bound one, so it stays
            // correct after rows move. NO_POSITION (-1), returned during a removal, clears the
            // selection.
            selectedPosition = holder.getAdapterPosition();
            notifyDataSetChanged();
        };
        holder.itemView.setOnClickListener(select);
        // The radio button takes its own clicks, so it gets the same listener as the row.
        holder.rbAbhaNumber.setOnClickListener(select);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final RadioButton rbAbhaNumber;
        final TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            rbAbhaNumber = itemView.findViewById(R.id.rbAbhaNumber);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }
}

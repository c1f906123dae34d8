/*
 * Keeps the slot list and one selected index. Tapping a row moves the index and redraws every row,
 * so only one slot is ever highlighted. setSlots swaps the list and resets the index but does not
 * redraw.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;

import java.util.ArrayList;

/**
 * The time slots of the chosen day ("hh:mm a - hh:mm a"); tapping one selects it. A new list
 * clears the selection.
 */
public class SlotAdapter extends RecyclerView.Adapter<SlotAdapter.ViewHolder> {
    private final Context context;
    private ArrayList slots = new ArrayList();
    /**
     * -1 means no slot is selected.
     */
    private int selected = -1;

    public SlotAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the view after setting new
     * slots.
     */
    public void setSlots(ArrayList slots) {
        this.slots = slots;
        this.selected = -1;
    }

    public String getSelectedSlot() {
        // An index outside the list, including -1, gives "": with 2 slots and selected 3, the
        // result is "".
        return selected >= 0 && selected < slots.size() ? String.valueOf(slots.get(selected)) : "";
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.time_slot_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.slotTime.setText(String.valueOf(slots.get(position)));
        holder.slotTime.setSelected(position == selected);
        holder.slotTime.setBackgroundResource(position == selected ? R.color.theme_blue : R.color.white);
        holder.slotTime.setTextColor(context.getResources().getColor(position == selected ? R.color.white : R.color.black));
        holder.slotTime.setOnClickListener(v -> {
            // Reads the holder's current position, since a recycled row may no longer match the
            // bound position.
            selected = holder.getAdapterPosition();
            // Rebinds all rows, so the row selected before loses its blue background.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return slots.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView slotTime;

        ViewHolder(View itemView) {
            super(itemView);
            slotTime = itemView.findViewById(R.id.slotTime);
        }
    }
}

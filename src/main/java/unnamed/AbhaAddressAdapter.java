/*
 * Shows each list entry as a radio button row and keeps a single selected position. A tap stores
 * the row's position, redraws all rows so only that one is checked, and passes the chosen address
 * to the handler if one was given. getSelectedAddress reads the same position, so a screen can ask
 * for the choice later.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.model.AbhaAddressWithName;

import java.util.ArrayList;

/**
 * The user's ABHA addresses, one of which the user picks (AbhaAddressListActivity). With
 * selectable false the rows only show the addresses. Nothing is selected until a row is tapped.
 */
public class AbhaAddressAdapter extends RecyclerView.Adapter<AbhaAddressAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList addresses;
    private final boolean selectable;
    /**
     * -1 means nothing is selected, and getSelectedAddress then returns null.
     */
    private int selectedPosition = -1;
    private AbhaActionHandler handler;

    public AbhaAddressAdapter(Context context, ArrayList addresses, boolean selectable) {
        this.context = context;
        this.addresses = addresses;
        this.selectable = selectable;
    }

    /** Rows can be picked; a tapped address goes to the handler. */
    public AbhaAddressAdapter(Context context, ArrayList addresses, AbhaActionHandler handler) {
        this(context, addresses, true);
        this.handler = handler;
    }

    public String getSelectedAddress() {
        // The bounds check also returns null when a stored position no longer fits, such as
        // position 3 after the list shrank to two entries.
        return selectedPosition < 0 || selectedPosition >= addresses.size() ? null : addressAt(selectedPosition);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.abha_address_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.rbAbhaAddress.setText(addressAt(position));
        // With selectable false the radio button is disabled, so it ignores taps and the selection
        // stays at -1.
        holder.rbAbhaAddress.setEnabled(selectable);
        holder.rbAbhaAddress.setChecked(position == selectedPosition);
        holder.rbAbhaAddress.setOnClickListener(v -> {
            // getAdapterPosition can return -1 (NO_POSITION) while the list is being updated. In
            // that case the selection is cleared and the handler receives null.
            selectedPosition = holder.getAdapterPosition();
            notifyDataSetChanged();
            if (handler != null) {
                handler.onAbhaNumberChecked(getSelectedAddress());
            }
        });
    }

    /** The found-address screen lists AbhaAddressWithName entries; other lists hold the address text. */
    private String addressAt(int position) {
        Object item = addresses.get(position);
        // Any entry other than AbhaAddressWithName becomes text through String.valueOf. The text
        // is trimmed in both cases, so " abc " is shown and returned as "abc".
        return (item instanceof AbhaAddressWithName ? ((AbhaAddressWithName) item).getAbhaAddress() : String.valueOf(item)).trim();
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final RadioButton rbAbhaAddress;

        ViewHolder(View itemView) {
            super(itemView);
            rbAbhaAddress = itemView.findViewById(R.id.rbAbhaAddress);
        }
    }
}

/*
 * Lists addresses as radio button rows without keeping any selection. A tap looks up the address
 * at the row's current position and passes it straight to the listener's onAbhaLoginResult. The
 * call also carries the showDialog flag fixed at construction, and false.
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
 * The ABHA addresses found for a member, shown in the address sheet. Tapping one hands it to the
 * listener with showDialog as given here (update the user's own profile when set).
 */
public class AbhaAddressAdapter3 extends RecyclerView.Adapter<AbhaAddressAdapter3.ViewHolder> {
    private final Context context;
    private final ArrayList addresses;
    private final FamilyDetailEventListener listener;
    private final boolean showDialog;

    public AbhaAddressAdapter3(Context context, ArrayList addresses, FamilyDetailEventListener listener, boolean showDialog) {
        this.context = context;
        this.addresses = addresses;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    private String addressAt(int position) {
        Object item = addresses.get(position);
        // Entries other than AbhaAddressWithName become text through String.valueOf. Unlike in
        // AbhaAddressAdapter, the text is not trimmed before it is shown or passed on.
        return item instanceof AbhaAddressWithName ? ((AbhaAddressWithName) item).getAbhaAddress() : String.valueOf(item);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.abha_address_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.rbAddress.setText(addressAt(position));
        // A tapped RadioButton checks itself, and a recycled row would keep that state. Clearing
        // it on every bind keeps all rows unchecked.
        holder.rbAddress.setChecked(false);
        // The position is read at tap time rather than captured at bind time, so the address still
        // matches the row if items moved after binding.
        holder.rbAddress.setOnClickListener(v -> listener.onAbhaLoginResult(addressAt(holder.getAdapterPosition()), showDialog, false));
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final RadioButton rbAddress;

        ViewHolder(View itemView) {
            super(itemView);
            rbAddress = itemView.findViewById(R.id.rbAbhaAddress);
        }
    }
}

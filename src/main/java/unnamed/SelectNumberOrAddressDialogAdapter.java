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
 * The ABHA addresses (or, with showNumbers, the ABHA numbers) found for a member, shown in the
 * picker dialog of the member screen. Tapping one hands it to the listener, which closes the
 * dialog and goes on with that entry; isAdult is passed along as given.
 */
public class SelectNumberOrAddressDialogAdapter extends RecyclerView.Adapter<SelectNumberOrAddressDialogAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<AbhaAddressWithName> items;
    private final boolean showNumbers;
    private final FamilyDetailEventListener listener;
    private final boolean isAdult;

    public SelectNumberOrAddressDialogAdapter(Context context, ArrayList<AbhaAddressWithName> items, boolean showNumbers, FamilyDetailEventListener listener, boolean isAdult) {
        this.context = context;
        this.items = items;
        this.showNumbers = showNumbers;
        this.listener = listener;
        this.isAdult = isAdult;
    }

    private String valueAt(int position) {
        AbhaAddressWithName item = items.get(position);
        return showNumbers ? item.getAbhaNumber() : item.getAbhaAddress();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.abha_address_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.rbAddress.setText(valueAt(position));
        holder.rbAddress.setChecked(false);
        holder.rbAddress.setOnClickListener(v -> listener.onAbhaLoginResult(valueAt(holder.getAdapterPosition()), isAdult, true));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final RadioButton rbAddress;

        ViewHolder(View itemView) {
            super(itemView);
            rbAddress = itemView.findViewById(R.id.rbAbhaAddress);
        }
    }
}

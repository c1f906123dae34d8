/*
 * Lists addresses as radio button rows, with a second list holding the ABHA number at the same
 * index. A tap sends both the address and its number to the view's onAbhaAddressResolved.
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

import java.util.ArrayList;

/**
 * The user's ABHA addresses in the teleconsultation sheet. Tapping one hands the address and the
 * ABHA number at the same index to the screen.
 */
public class AbhaAddressAdapter4 extends RecyclerView.Adapter<AbhaAddressAdapter4.ViewHolder> {
    private final Context context;
    private final ArrayList addresses;
    private final ArrayList numbers;
    private final BookConsultationView view;

    public AbhaAddressAdapter4(Context context, ArrayList addresses, ArrayList numbers, BookConsultationView view) {
        this.context = context;
        this.addresses = addresses;
        this.numbers = numbers;
        this.view = view;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.abha_address_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.rbAddress.setText(String.valueOf(addresses.get(position)));
        // Cleared on each bind so that a row recycled after a tap does not appear checked.
        holder.rbAddress.setChecked(false);
        holder.rbAddress.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            // The numbers list may be shorter than the addresses list. A missing or null number is
            // sent as an empty string, so tapping the third of three addresses when there are two
            // numbers passes "".
            Object number = at < numbers.size() ? numbers.get(at) : null;
            // Addresses become text through String.valueOf and are not trimmed, so a null entry is
            // sent as "null".
            view.onAbhaAddressResolved(String.valueOf(addresses.get(at)), number == null ? "" : String.valueOf(number));
        });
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

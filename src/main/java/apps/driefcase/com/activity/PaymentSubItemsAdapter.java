/*
 * Shows one row per service as a checkbox with its rupee amount. The checkbox reads the service
 * object's selected flag and writes changes back into that same object, so the list passed in
 * carries the selection. Each change calls the shared PaymentDetailsListener, so whoever owns the
 * list can recount.
 */
package apps.driefcase.com.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ScanAndPayPaymentSubItems;

import java.util.ArrayList;

/**
 * The services of one open-order category; ticking a service marks it for payment and tells the
 * listener so the screen can recount the total.
 */
public class PaymentSubItemsAdapter extends RecyclerView.Adapter<PaymentSubItemsAdapter.SubItemViewHolder> {

    /**
     * Held as given, not copied, so selections made in these rows are visible to whoever built the
     * list.
     */
    private final ArrayList<ScanAndPayPaymentSubItems> services;
    private final PaymentDetailsAdapter.PaymentDetailsListener listener;

    public PaymentSubItemsAdapter(ArrayList<ScanAndPayPaymentSubItems> services, PaymentDetailsAdapter.PaymentDetailsListener listener) {
        this.services = services;
        this.listener = listener;
    }

    static class SubItemViewHolder extends RecyclerView.ViewHolder {
        CheckBox serviceName;
        TextView amount;

        SubItemViewHolder(View view) {
            super(view);
            serviceName = view.findViewById(R.id.cbServiceName);
            amount = view.findViewById(R.id.tvServiceAmount);
        }
    }

    @Override
    public SubItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_sub_items_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SubItemViewHolder holder, int position) {
        final ScanAndPayPaymentSubItems item = services.get(position);
        // A recycled holder still carries the previous row's listener; without clearing it, the
        // setChecked below would write the old row's state into another service and fire
        // onServiceClicked.
        holder.serviceName.setOnCheckedChangeListener(null);
        holder.serviceName.setText(item.getName());
        holder.serviceName.setChecked(item.isSelected());
        holder.amount.setText("₹ " + item.getAmount());
        // Attached only after setChecked, so only user taps reach the item and the listener.
        holder.serviceName.setOnCheckedChangeListener((button, checked) -> {
            item.setSelected(checked);
            if (listener != null) {
                listener.onServiceClicked();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return services == null ? 0 : services.size();
    }
}

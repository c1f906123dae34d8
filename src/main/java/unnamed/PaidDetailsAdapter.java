/*
 * Shows one row per ScanAndPayPaymentHistoryDetails: hip name, amount, date and status. A tap
 * starts PaymentDetails with that row's order fields. Every row also passes the same ABHA address
 * and display name, which are fixed when the adapter is built.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.activity.PaymentDetails;
import apps.driefcase.com.model.ScanAndPayPaymentHistoryDetails;

import java.util.ArrayList;

/**
 * Paid scan and pay orders, one row each; a tap opens the order's payment details.
 */
public class PaidDetailsAdapter extends RecyclerView.Adapter<PaidDetailsAdapter.PaidViewHolder> {

    private final Context context;
    private final ArrayList records;
    /**
     * Shared by every row and passed unchanged into each PaymentDetails intent.
     */
    private final String abhaAddress;
    private final String displayName;

    public PaidDetailsAdapter(Context context, ArrayList records, String abhaAddress, String displayName) {
        this.context = context;
        this.records = records;
        this.abhaAddress = abhaAddress;
        this.displayName = displayName;
    }

    static class PaidViewHolder extends RecyclerView.ViewHolder {
        TextView hipName, amount, date, status;

        PaidViewHolder(View view) {
            super(view);
            hipName = view.findViewById(R.id.tvHipName);
            amount = view.findViewById(R.id.tvAmount);
            date = view.findViewById(R.id.tvDate);
            status = view.findViewById(R.id.tvPaymentStatus);
        }
    }

    @Override
    public PaidViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PaidViewHolder(LayoutInflater.from(context).inflate(R.layout.paid_details_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PaidViewHolder holder, int position) {
        // Captured at bind time, so the click handler sends this row's ids even though the holder
        // may be rebound later.
        final ScanAndPayPaymentHistoryDetails details = (ScanAndPayPaymentHistoryDetails) records.get(position);
        holder.hipName.setText(details.getHipName());
        // The rupee sign is prefixed to the amount exactly as the record gives it, with no number
        // formatting.
        holder.amount.setText("₹ " + details.getPaymentAmount());
        holder.date.setText(details.getDateCreated());
        holder.status.setText(details.getPaymentStatus());
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, PaymentDetails.class);
            intent.putExtra("abhaAddress", abhaAddress);
            intent.putExtra("displayName", displayName);
            // Read when the row is clicked, not when it was bound, so it reflects the row's
            // current position in the adapter.
            intent.putExtra("clickedIndex", holder.getAdapterPosition());
            intent.putExtra("requestId", details.getOpenOrderRequestId());
            intent.putExtra("orderNumber", details.getOrderNumber());
            intent.putExtra("hipId", details.getHipId());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }
}

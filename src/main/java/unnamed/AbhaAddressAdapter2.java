/*
 * Shows a list of addresses, each with an optional number, in a RecyclerView and reports a tapped
 * row to a CarouselListener. addresses, numbers and values are parallel lists read at the same
 * position, and getItemCount uses addresses.size(), so the other two must be at least as long.
 * onCreateViewHolder inflates each row and onBindViewHolder fills it and attaches the click
 * handler. onItemClick first stores the tapped address and its value in DriefCaseApplication, then
 * calls one of two listener methods chosen by multiSelect.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;

import java.util.ArrayList;

public class AbhaAddressAdapter2 extends RecyclerView.Adapter {
    private final Context context;
    private final ArrayList addresses;
    private final ArrayList numbers;
    /**
     * Value passed to the application and the listener for the tapped row, indexed like addresses.
     */
    private final ArrayList values;
    private final CarouselListener listener;
    /**
     * Chooses which listener callback onItemClick uses.
     */
    private boolean multiSelect;

    private class AbhaAddressViewHolder extends RecyclerView.ViewHolder {
        TextView addressText, numberText;
        LinearLayout addressLayout;

        public AbhaAddressViewHolder(View view) {
            super(view);
            addressText = view.findViewById(R.id.abhaAddress);
            numberText = view.findViewById(R.id.abhaNumber);
            addressLayout = view.findViewById(R.id.abhaAddressNumberLayout);
        }
    }

    public AbhaAddressAdapter2(Context context, ArrayList addresses, ArrayList numbers, CarouselListener listener, boolean multiSelect, ArrayList values) {
        this.context = context;
        this.addresses = addresses;
        this.numbers = numbers;
        this.listener = listener;
        this.multiSelect = multiSelect;
        this.values = values;
    }

    private void onItemClick(AbhaAddressViewHolder holder, int position, View v) {
        DriefCaseApplication.setHealthIdOnDashboard(holder.addressText.getText().toString().trim());
        // Both values are stored before the listener is called, so they are already set when it
        // runs.
        DriefCaseApplication.setTrackingId((String) values.get(position));

        if (!multiSelect) {
            listener.onAddressSelected(holder.addressText.getText().toString().trim(), (String) values.get(position));
        } else {
            // In multi-select mode the listener also gets every address as an array, plus this
            // row's number.
            listener.onAddressListSelected((String[]) addresses.toArray(new String[0]), holder.addressText.getText().toString().trim(), (String) numbers.get(position), (String) values.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AbhaAddressViewHolder addressHolder = (AbhaAddressViewHolder) holder;

        addressHolder.addressText.setText(((String) addresses.get(position)).trim());
        // A number that is blank after trimming hides the number view; the else branch makes it
        // visible again because a reused holder may have hidden it for an earlier row.
        if (((String) numbers.get(position)).trim().isEmpty()) {
            addressHolder.numberText.setVisibility(View.GONE);
        } else {
            addressHolder.numberText.setText(((String) numbers.get(position)).trim());
            addressHolder.numberText.setVisibility(View.VISIBLE);
        }

        addressHolder.addressLayout.setOnClickListener(v -> onItemClick(addressHolder, position, v));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listitem = LayoutInflater.from(context).inflate(R.layout.abha_address_number_list_adapter, parent, false);
        return new AbhaAddressViewHolder(listitem);
    }
}

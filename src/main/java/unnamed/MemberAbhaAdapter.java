/*
 * Shows family members in a RecyclerView, each with a radio icon and a spinner of that member's
 * ABHA addresses, and reports choices to a MemberSelectionListener. onCreateViewHolder joins
 * mediaItems with abhaDetails into addressList. onBindViewHolder reads addressList for names and
 * addresses, while the callbacks read mediaItems for ids and titles, so both lists are expected to
 * share one order. A caret click sets userSelecting, and the spinner listener forwards a selection
 * only while it is set. Every click handler logs an event to Firebase Analytics and to CleverTap
 * before acting.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.AbhaAddressDetails;
import apps.driefcase.com.model.Model_MediaItem;
import apps.driefcase.com.model.NameWithAbhaAddress;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class MemberAbhaAdapter extends RecyclerView.Adapter {
    MemberSelectionListener listener;
    Context context;
    /**
     * Source rows, read as Model_MediaItem; its size is the item count and its order defines
     * adapter positions.
     */
    ArrayList mediaItems;
    /**
     * Per-member names and address lists built from mediaItems and abhaDetails in
     * onCreateViewHolder; binding reads it by adapter position.
     */
    private ArrayList addressList;
    /**
     * Flat list of AbhaAddressDetails; a member may own several entries, matched by user id.
     */
    private ArrayList abhaDetails;
    private final FirebaseAnalytics analytics;
    private final CleverTapAPI cleverTap;
    private final boolean enabled = false;
    /**
     * This is set to true in onCaretClick, and reset once a selection is forwarded or a radio is
     * clicked, so only the selection that follows a caret click is forwarded.
     */
    private boolean userSelecting = false;

    public MemberAbhaAdapter(Context context, ArrayList mediaItems, MemberSelectionListener listener, ArrayList abhaDetails) {
        this.context = context;
        this.mediaItems = mediaItems;
        this.listener = listener;
        this.abhaDetails = abhaDetails;
        this.analytics = FirebaseAnalytics.getInstance(context);
        this.cleverTap = CleverTapAPI.getDefaultInstance(context);
    }

    /**
     * Forwards the member's user id with an empty title, an empty address and a final true. This
     * is the only call path that passes true, and it is reached only from the no-address error
     * text.
     */
    private void onCreateAbhaClick(RecyclerView.ViewHolder holder, View v) {
        this.analytics.logEvent("fam_mem_popup_create_abha_label_clicked", new Bundle());
        this.cleverTap.pushEvent("Family Member Popup Create ABHA Label Clicked");
        this.listener.onUserSelected(((NameWithAbhaAddress) this.addressList.get(holder.getAbsoluteAdapterPosition())).getUserId(), "", holder.getAbsoluteAdapterPosition(), "", true);
    }

    /**
     * Opens the spinner's dropdown programmatically, then arms userSelecting so the next item
     * selection is forwarded to the listener.
     */
    private void onCaretClick(MemberViewHolder holder, View v) {
        this.analytics.logEvent("fam_mem_popup_mul_abha_caret_down_click", new Bundle());
        this.cleverTap.pushEvent("Family Member Popup Multiple ABHA Caret Down Clicked");
        holder.abhaSpinner.performClick();
        this.userSelecting = true;
    }

    private void onRadioClick(MemberViewHolder holder, RecyclerView.ViewHolder viewHolder, View view) {
        this.analytics.logEvent("fam_mem_popup_member_radio_btn_clicked", new Bundle());
        this.cleverTap.pushEvent("Family Member Popup Radio Button Clicked");
        // The address sent is whatever the spinner currently shows, or empty when it has no items.
        String abhaAddress = holder.abhaSpinner.getSelectedItem() != null ? holder.abhaSpinner.getSelectedItem().toString() : "";
        // Checks this row immediately; the rebind below then redraws every radio from the tracking
        // id comparison in onBindViewHolder.
        holder.radioImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_radio_checked));
        try {
            // NO_POSITION means the holder currently has no adapter position. Index errors from
            // either branch are caught and logged below.
            if (holder.getAbsoluteAdapterPosition() != RecyclerView.NO_POSITION) {
                this.listener.onUserSelected(((Model_MediaItem) this.mediaItems.get(holder.getAbsoluteAdapterPosition())).getDetailId(), ((Model_MediaItem) this.mediaItems.get(holder.getAbsoluteAdapterPosition())).getTitle(), holder.getAbsoluteAdapterPosition(), abhaAddress, false);
            } else {
                // Falls back to the layout position, the index the row had at the last layout
                // pass.
                this.listener.onUserSelected(((Model_MediaItem) this.mediaItems.get(holder.getLayoutPosition())).getDetailId(), ((Model_MediaItem) this.mediaItems.get(holder.getLayoutPosition())).getTitle(), holder.getLayoutPosition(), abhaAddress, false);
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        // Disarms the flag so a spinner event caused by the rebind is not forwarded as a new
        // choice.
        this.userSelecting = false;
        // Rebinds all rows, which also recreates every spinner adapter and listener.
        notifyDataSetChanged();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.mediaItems.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        try {
            // Any exception in binding, including a bad cast or an index outside addressList, is
            // caught and logged, leaving the row partly bound.
            MemberViewHolder holder = (MemberViewHolder) viewHolder;
            // Rows are looked up by the holder's absolute adapter position rather than by the
            // position argument.
            holder.nameText.setText(((NameWithAbhaAddress) this.addressList.get(holder.getAbsoluteAdapterPosition())).getName());
            // The radio is checked when the member's user id equals the application's tracking id.
            // This comparison is case-sensitive, unlike the case-insensitive match used to group
            // addresses.
            if (((NameWithAbhaAddress) this.addressList.get(viewHolder.getAbsoluteAdapterPosition())).getUserId().equals(DriefCaseApplication.getTrackingId())) {
                holder.radioImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_radio_checked));
            } else {
                holder.radioImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_radio_unchecked));
            }
            // Copies the member's addresses into an array so an ArrayAdapter can back the spinner.
            String[] addressArray = new String[((NameWithAbhaAddress) this.addressList.get(viewHolder.getAbsoluteAdapterPosition())).getAbhaAddress().size()];
            for (int i = 0; i < ((NameWithAbhaAddress) this.addressList.get(viewHolder.getAbsoluteAdapterPosition())).getAbhaAddress().size(); i++) {
                addressArray[i] = (String) ((NameWithAbhaAddress) this.addressList.get(viewHolder.getAbsoluteAdapterPosition())).getAbhaAddress().get(i);
            }
            // Both the closed view and the dropdown rows use the application's regular typeface in
            // dark gray. The casts to TextView rely on the stock spinner layouts having a TextView
            // as their root.
            ArrayAdapter<String> addressSpinnerAdapter = new ArrayAdapter<String>(this.context, android.R.layout.simple_spinner_item, addressArray) {
                @Override // android.widget.ArrayAdapter, android.widget.Adapter
                public View getDropDownView(int itemPosition, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(itemPosition, convertView, parent);
                    TextView tv = (TextView) view;
                    tv.setTypeface(DriefCaseApplication.getRegularTypeface());
                    tv.setTextColor(Color.DKGRAY);
                    return view;
                }

                @Override // android.widget.ArrayAdapter, android.widget.Adapter
                public View getView(int itemPosition, View convertView, ViewGroup parent) {
                    View v = super.getView(itemPosition, convertView, parent);
                    TextView tv = (TextView) v;
                    tv.setTypeface(DriefCaseApplication.getRegularTypeface());
                    tv.setTextColor(Color.DKGRAY);
                    return v;
                }
            };
            addressSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            holder.abhaSpinner.setAdapter(addressSpinnerAdapter);
            try {
                // Preselects the first spinner entry equal to the dashboard health id. When that
                // id is empty or no entry matches, the spinner keeps its default first item.
                // Failures here are logged without aborting the rest of the binding.
                if (!DriefCaseApplication.getHealthIdOnDashboard().isEmpty()) {
                    for (int i2 = 0; i2 < holder.abhaSpinner.getCount(); i2++) {
                        if (holder.abhaSpinner.getItemAtPosition(i2).equals(DriefCaseApplication.getHealthIdOnDashboard())) {
                            holder.abhaSpinner.setSelection(i2);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
            }
            // A fresh listener per bind captures this holder, so the forwarded position is the
            // holder's position when the event fires.
            holder.abhaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override // android.widget.AdapterView.OnItemSelectedListener
                public void onItemSelected(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                    // selections are only forwarded once the user has opened the dropdown
                    if (isUserSelecting(MemberAbhaAdapter.this)) {
                        // The address comes from the selected item's text view rather than from
                        // the spinner adapter.
                        MemberAbhaAdapter.this.listener.onUserSelected(((Model_MediaItem) MemberAbhaAdapter.this.mediaItems.get(holder.getAbsoluteAdapterPosition())).getDetailId(), ((Model_MediaItem) MemberAbhaAdapter.this.mediaItems.get(holder.getAbsoluteAdapterPosition())).getTitle(), holder.getAbsoluteAdapterPosition(), ((TextView) view).getText().toString(), false);
                        MemberAbhaAdapter.this.userSelecting = false;
                    }
                    // Every selection event is logged, whether or not it was forwarded, including
                    // ones that arrive while the flag is false.
                    AppUtils.logMessage("MemberAbhaAddressSpinnerAdapter", "Spinner clicked " + ((TextView) view).getText().toString());
                }

                @Override // android.widget.AdapterView.OnItemSelectedListener
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            // Example: two addresses show the caret and the spinner, one address shows the spinner
            // without the caret, and none shows only the error text, which is clickable to create
            // an address.
            if (((NameWithAbhaAddress) this.addressList.get(viewHolder.getAbsoluteAdapterPosition())).getAbhaAddress().size() > 1) {
                holder.noAbhaErrorText.setVisibility(View.GONE);
                holder.caretImage.setVisibility(View.VISIBLE);
                holder.abhaSpinner.setVisibility(View.VISIBLE);
                holder.abhaSpinner.bringToFront();
            } else if (((NameWithAbhaAddress) this.addressList.get(viewHolder.getAbsoluteAdapterPosition())).getAbhaAddress().size() == 1) {
                holder.noAbhaErrorText.setVisibility(View.GONE);
                holder.caretImage.setVisibility(View.GONE);
                holder.abhaSpinner.setVisibility(View.VISIBLE);
                holder.abhaSpinner.bringToFront();
            } else {
                holder.abhaSpinner.setVisibility(View.GONE);
                holder.caretImage.setVisibility(View.GONE);
                holder.noAbhaErrorText.setVisibility(View.VISIBLE);
                holder.noAbhaErrorText.setOnClickListener(view -> onCreateAbhaClick(viewHolder, view));
            }
            // Click listeners are reassigned on every bind so they reference the current holder.
            holder.caretImage.setOnClickListener(view -> onCaretClick(holder, view));
            holder.radioImage.setOnClickListener(view -> onRadioClick(holder, viewHolder, view));
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the member row without attaching it; RecyclerView attaches it later.
        View view = LayoutInflater.from(this.context).inflate(R.layout.member_abha_list_dropdown_layout, parent, false);
        MemberViewHolder viewHolder = new MemberViewHolder(view);
        // addressList is rebuilt from scratch each time a holder is created, so it reflects
        // mediaItems and abhaDetails as they are at that moment.
        this.addressList = new ArrayList();
        for (int i = 0; i < this.mediaItems.size(); i++) {
            NameWithAbhaAddress nameWithAddress = new NameWithAbhaAddress();
            nameWithAddress.setUserId(((Model_MediaItem) this.mediaItems.get(i)).getDetailId());
            nameWithAddress.setName(((Model_MediaItem) this.mediaItems.get(i)).getTitle());
            ArrayList<String> abhaAddressList = new ArrayList<>();
            for (int j = 0; j < this.abhaDetails.size(); j++) {
                // Example: a member with detail id "ab1" collects the addresses of abhaDetails
                // entries whose user id is "AB1" or "ab1", in abhaDetails order.
                if (((AbhaAddressDetails) this.abhaDetails.get(j)).getUserId().equalsIgnoreCase(((Model_MediaItem) this.mediaItems.get(i)).getDetailId())) {
                    abhaAddressList.add(((AbhaAddressDetails) this.abhaDetails.get(j)).getAbhaAddress());
                }
            }
            nameWithAddress.setAbhaAddress(abhaAddressList);
            this.addressList.add(nameWithAddress);
        }
        return viewHolder;
    }

    /**
     * Holds the row's views, looked up by id once per inflated row.
     */
    private class MemberViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout abhaLayout;
        TextView nameText;
        ImageView caretImage;
        Spinner abhaSpinner;
        ImageView radioImage;
        RelativeLayout parentLayout;
        TextView noAbhaErrorText;

        public MemberViewHolder(View view) {
            super(view);
            this.abhaLayout = view.findViewById(R.id.abhaAddressLayout);
            this.nameText = view.findViewById(R.id.tvMemberName);
            this.caretImage = view.findViewById(R.id.multipleAbhaDropDown);
            this.abhaSpinner = view.findViewById(R.id.abhaAddressSpinner);
            this.radioImage = view.findViewById(R.id.icRadioMember);
            this.parentLayout = view.findViewById(R.id.parent);
            this.noAbhaErrorText = view.findViewById(R.id.noAbhaError);
        }
    }

    /**
     * Static accessor used by the anonymous spinner listener to read userSelecting.
     */
    static boolean isUserSelecting(MemberAbhaAdapter memberAbhaAdapter) {
        return memberAbhaAdapter.userSelecting;
    }
}

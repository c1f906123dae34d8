/*
 * Binds a list of blood bank center details into RecyclerView rows showing name, address, phone,
 * email, blood group, units and short description. Rows whose address, phone or email is empty
 * hide that section. A tap on a visible section logs analytics and then opens a maps search on the
 * center's coordinates, the dialer, or an email composer. setList swaps the backing list, and
 * getItemCount and every bind read whichever list is current.
 */
package apps.driefcase.com.bloodbank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import unnamed.AppConstants;
import unnamed.ToastHelper;

public class BloodStockAvailabilityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    /**
     * Not final, because setList can replace it. getItemCount and the click handlers always read
     * the current reference.
     */
    private ArrayList<BloodStockCenterDetails> list;
    private final FirebaseAnalytics mFirebaseAnalytics;
    private final CleverTapAPI cleverTapAPI;

    public BloodStockAvailabilityAdapter(Context context, ArrayList<BloodStockCenterDetails> list) {
        this.mContext = context;
        this.list = list;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        cleverTapAPI = CleverTapAPI.getDefaultInstance(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the row's layout params apply.
        View view = LayoutInflater.from(mContext).inflate(R.layout.blood_stock_list_adapter, parent, false);
        return new BloodStockListViewHolder(view);
    }

    /**
     * Only one view type is ever created, so the cast to BloodStockListViewHolder always holds.
     * Units are shown with a suffix: a value of 5 becomes "5 Units". The cost view shows the
     * center's short description.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((BloodStockListViewHolder) holder).getTvBloodCenterName().setText(list.get(position).getBloodBankCenterName());
        ((BloodStockListViewHolder) holder).getTvAddress().setText(list.get(position).getBloodBankCenterAddress());
        ((BloodStockListViewHolder) holder).getTvMobileNumber().setText(list.get(position).getBloodBankCenterMobileNumber());
        ((BloodStockListViewHolder) holder).getTvEmailAddress().setText(list.get(position).getBloodBankCenterEmail());
        ((BloodStockListViewHolder) holder).getTvBloodGroup().setText(list.get(position).getBloodBankCenterBloodGroup());
        ((BloodStockListViewHolder) holder).getTvUnits().setText(list.get(position).getBloodBankCenterBloodUnits() + " Units");
        ((BloodStockListViewHolder) holder).getTvCost().setText(list.get(position).getBloodBankCenterShortDesc());

        // Visibility is set in both branches because holders are recycled. A section hidden for
        // one center would otherwise stay hidden for the next center bound to that holder.
        if (list.get(position).getBloodBankCenterAddress().isEmpty()) {
            ((BloodStockListViewHolder) holder).getLocationLayout().setVisibility(View.GONE);
        } else {
            ((BloodStockListViewHolder) holder).getLocationLayout().setVisibility(View.VISIBLE);
        }
        if (list.get(position).getBloodBankCenterMobileNumber().isEmpty()) {
            ((BloodStockListViewHolder) holder).getMobileNumberLayout().setVisibility(View.GONE);
        } else {
            ((BloodStockListViewHolder) holder).getMobileNumberLayout().setVisibility(View.VISIBLE);
        }
        if (list.get(position).getBloodBankCenterEmail().isEmpty()) {
            ((BloodStockListViewHolder) holder).getEmailLayout().setVisibility(View.GONE);
        } else {
            ((BloodStockListViewHolder) holder).getEmailLayout().setVisibility(View.VISIBLE);
        }

        ((BloodStockListViewHolder) holder).getLocationLayout().setOnClickListener(v -> {
            mFirebaseAnalytics.logEvent("blood_bank_center_location_clicked", new Bundle());
            cleverTapAPI.pushEvent("Blood Bank Center Location Clicked");

            // The position is read at click time with getAbsoluteAdapterPosition rather than
            // captured at bind time, so a tap uses the item now at that row. The coordinates
            // string becomes the maps search query.
            String map = "https://www.google.com/maps/search/?api=1&query=" + list.get(((BloodStockListViewHolder) holder).getAbsoluteAdapterPosition()).getBloodBankCenterCoordinates();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
            mContext.startActivity(intent);
        });
        ((BloodStockListViewHolder) holder).getMobileNumberLayout().setOnClickListener(v -> {
            mFirebaseAnalytics.logEvent("blood_bank_center_mobile_number_clicked", new Bundle());
            cleverTapAPI.pushEvent("Blood Bank Center Mobile Number Clicked");

            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            dialIntent.setData(Uri.parse("tel:" + list.get(((BloodStockListViewHolder) holder).getAbsoluteAdapterPosition()).getBloodBankCenterMobileNumber()));
            mContext.startActivity(dialIntent);
        });
        ((BloodStockListViewHolder) holder).getEmailLayout().setOnClickListener(v -> {
            // Only the email handler catches failures, for example when no app handles mailto. Its
            // toast casts mContext to Activity, so the adapter must be built with an Activity
            // context.
            try {
                mFirebaseAnalytics.logEvent("blood_bank_center_email_clicked", new Bundle());
                cleverTapAPI.pushEvent("Blood Bank Center Email Clicked");

                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:" + list.get(((BloodStockListViewHolder) holder).getAbsoluteAdapterPosition()).getBloodBankCenterEmail()));
                mContext.startActivity(emailIntent);
            } catch (Exception e) {
                // Shows the error toast on the activity that owns the list.
                ToastHelper.getInstance().showToast((Activity) mContext, "Unable to launch Email app.");
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Replaces only the reference and does not notify the RecyclerView, so the caller must signal
     * the change for rows to redraw.
     */
    public void setList(ArrayList<BloodStockCenterDetails> list) {
        this.list = list;
    }

    public ArrayList<BloodStockCenterDetails> getList() {
        return list;
    }

    /**
     * Looks up every row view once when the holder is created, so binding does no view searches.
     */
    private class BloodStockListViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvBloodCenterName;
        private final TextView tvAddress;
        private final TextView tvMobileNumber;
        private final TextView tvEmailAddress;
        private final TextView tvBloodGroup;
        private final TextView tvUnits;
        private final TextView tvCost;
        private LinearLayout locationLayout;
        private LinearLayout mobileNumberLayout;
        private LinearLayout emailLayout;

        public BloodStockListViewHolder(View itemView) {
            super(itemView);
            locationLayout = itemView.findViewById(R.id.locationLayout);
            mobileNumberLayout = itemView.findViewById(R.id.mobileNumberLayout);
            emailLayout = itemView.findViewById(R.id.emailLayout);
            tvBloodCenterName = itemView.findViewById(R.id.tvBloodCenterName);
            tvAddress = itemView.findViewById(R.id.tvAddress);
            tvMobileNumber = itemView.findViewById(R.id.tvMobileNumber);
            tvEmailAddress = itemView.findViewById(R.id.tvEmailAddress);
            tvBloodGroup = itemView.findViewById(R.id.tvBloodGroup);
            tvUnits = itemView.findViewById(R.id.tvUnits);
            tvCost = itemView.findViewById(R.id.tvCost);
            // Applies the app font to each new row once, at creation, not on every bind.
            AppConstants.applyFontRecursively(itemView.findViewById(R.id.parent));
        }

        public LinearLayout getEmailLayout() {
            return emailLayout;
        }

        public LinearLayout getLocationLayout() {
            return locationLayout;
        }

        public LinearLayout getMobileNumberLayout() {
            return mobileNumberLayout;
        }

        public TextView getTvAddress() {
            return tvAddress;
        }

        public TextView getTvBloodCenterName() {
            return tvBloodCenterName;
        }

        public TextView getTvBloodGroup() {
            return tvBloodGroup;
        }

        public TextView getTvCost() {
            return tvCost;
        }

        public TextView getTvEmailAddress() {
            return tvEmailAddress;
        }

        public TextView getTvMobileNumber() {
            return tvMobileNumber;
        }

        public TextView getTvUnits() {
            return tvUnits;
        }
    }
}

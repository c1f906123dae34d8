/*
 * Binds a mixed list whose elements are either ConsentDetail or LockerSetupRequestModel, choosing
 * texts and click action by the element's runtime type. Consent rows show name, status,
 * created-to-expiry period and a file count. They open ConsentDocListFragment in the navigation
 * activity with the consent id. Locker rows show requester, status and purpose, and start the
 * locker request screen for a result.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.LockerRequestDetailActivity;
import apps.driefcase.com.model.ConsentDetail;
import apps.driefcase.com.model.LockerSetupRequestModel;

import java.util.ArrayList;

/**
 * Rows of consents the user raised (ConsentDetail: opens the documents received under it) or of
 * pending locker setup requests (LockerSetupRequestModel: opens the locker request screen).
 */
public class ConsentListAdapter extends RecyclerView.Adapter<ConsentListAdapter.ConsentViewHolder> {

    /**
     * Cast to Activity for toasts and startActivityForResult, so it must be an Activity.
     */
    Context context;
    /**
     * Raw list; each element's kind is tested with instanceof at bind time.
     */
    ArrayList items;

    public ConsentListAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    public static class ConsentViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, statusText, periodText, filesText;

        public ConsentViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvConsentName);
            statusText = itemView.findViewById(R.id.tvConsentStatus);
            periodText = itemView.findViewById(R.id.tvConsentPeriod);
            filesText = itemView.findViewById(R.id.tvFilesAvailable);
        }
    }

    @Override
    public ConsentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ConsentViewHolder(LayoutInflater.from(context).inflate(R.layout.consent_list_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ConsentViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof ConsentDetail) {
            ConsentDetail consent = (ConsentDetail) item;
            holder.nameText.setText(consent.Name);
            holder.statusText.setText(consent.getConsentStatus());
            holder.periodText.setText(consent.getConsentCreatedOn() + " - " + consent.getConsentExpiredOn());
            holder.filesText.setText(context.getString(R.string.files_available, consent.getFilesAvailable()));
            holder.itemView.setOnClickListener(v -> {
                if (consent.getFilesAvailable() <= 0) {
                    // A consent with zero or fewer files opens nothing; the toast is the only
                    // response.
                    ToastHelper.getInstance().show((Activity) context, context.getString(R.string.no_files_available));
                    return;
                }
                ConsentDocListFragment fragment = new ConsentDocListFragment();
                Bundle args = new Bundle();
                // Passed in the fragment's argument bundle under "consentId", which Android keeps
                // across fragment recreation.
                args.putString("consentId", consent.getConsentId());
                fragment.setArguments(args);
                AppNavigationActivity.getInstance().replaceFragment(fragment);
            });
        } else {
            // Every element that is not a ConsentDetail is treated as a locker request; any other
            // type fails this cast, and a missing subscription, HIU or purpose throws when read.
            LockerSetupRequestModel locker = (LockerSetupRequestModel) item;
            holder.nameText.setText(locker.getSubscription().getHiu().getName());
            holder.statusText.setText(locker.getSubscription().getStatus());
            holder.periodText.setText(locker.getSubscription().getPurpose().getText());
            // Cleared explicitly because the recycled holder may last have shown a consent row's
            // file count.
            holder.filesText.setText("");
            holder.itemView.setOnClickListener(v -> {
                // The request is stored in the application before the screen starts; its result
                // returns to the hosting activity's onActivityResult with request code 6060.
                DriefCaseApplication.setLockerSetupRequest(locker);
                ((Activity) context).startActivityForResult(new Intent(context, LockerRequestDetailActivity.class), 6060);
            });
        }
    }
}

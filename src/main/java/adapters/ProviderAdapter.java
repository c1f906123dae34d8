/*
 * Works in one of two modes, fixed by which constructor is used. With a ConsentView, ticking a
 * provider cascades to that provider's care contexts. With a LockerRequestView, a tick only flips
 * the allow flag and "+" shows a record-type dialog. The caller's list and maps are held by
 * reference, so ticks change them in place, and the caller reads them back through getHipList,
 * getHiTypeMap and hasSelection.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.model.HiTypeModel;
import apps.driefcase.com.model.HipId;
import apps.driefcase.com.model.PatientCareContextsModel;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppConstants;
import unnamed.ConsentView;
import unnamed.LockerRequestView;

/**
 * The providers (HIPs) a request can cover, one row each with a tick box bound to the HipId's
 * allow flag and a "+" to open what is shared from that provider: its care contexts for a consent
 * request, its record types (HiTypeModel by HIP id) for a locker or subscription request.
 */
public class ProviderAdapter extends RecyclerView.Adapter<ProviderAdapter.ViewHolder> {

    Context context;
    ArrayList<HipId> hipList;
    /**
     * Raw map keyed by the trimmed HIP id; each value is cast to an ArrayList of
     * PatientCareContextsModel. It is set only in consent mode, while hiTypeMap is set only in
     * locker mode.
     */
    HashMap careContextsByHip;
    HashMap<String, HiTypeModel> hiTypeMap;
    ConsentView consentView;
    LockerRequestView requestView;

    public ProviderAdapter(Context context, ArrayList hipList, HashMap careContextsByHip, ConsentView consentView) {
        this.context = context;
        this.hipList = hipList;
        this.careContextsByHip = careContextsByHip;
        this.consentView = consentView;
    }

    public ProviderAdapter(Context context, ArrayList hipList, HashMap hiTypeMap, LockerRequestView requestView) {
        this.context = context;
        this.hipList = hipList;
        this.hiTypeMap = hiTypeMap;
        this.requestView = requestView;
    }

    public ArrayList<HipId> getHipList() {
        return hipList;
    }

    public HashMap<String, HiTypeModel> getHiTypeMap() {
        return hiTypeMap;
    }

    /**
     * Whether at least one provider is ticked.
     */
    public boolean hasSelection() {
        // Returns on the first allowed HIP; an empty list gives false.
        for (HipId hip : hipList) {
            if (hip.isAllow()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.hip_group_layout, parent, false);
        // Fonts are applied once per created row, not on every bind.
        AppConstants.applyFontRecursively((ViewGroup) view.findViewById(R.id.parent));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HipId hip = hipList.get(position);
        // A recycled holder still carries the previous row's listener. Clearing it first stops the
        // setChecked below from writing this row's state into another HipId.
        holder.chkHeader.setOnCheckedChangeListener(null);
        holder.chkHeader.setText(hip.getName());
        holder.chkHeader.setChecked(hip.isAllow());
        holder.chkHeader.setOnCheckedChangeListener((button, checked) -> {
            hip.setAllow(checked);
            if (consentView != null) {
                // The lookup trims the id, and a missing map or entry skips the loop. Ticking a
                // provider with three care contexts marks all three selected; unticking clears all
                // three.
                ArrayList careContexts = careContextsByHip != null ? (ArrayList) careContextsByHip.get(hip.getId().trim()) : null;
                for (int i = 0; careContexts != null && i < careContexts.size(); i++) {
                    ((PatientCareContextsModel) careContexts.get(i)).setCareContextSelected(checked);
                }
                // Only an untick calls back into the consent screen, and it does so after the
                // contexts have been cleared.
                if (!checked) {
                    consentView.resetAllCheck();
                }
            }
        });
        holder.llPlusLayout.setOnClickListener(v -> {
            // A null consentView means locker mode, where hiTypeMap is the map that was set; this
            // lookup uses the untrimmed id.
            if (consentView != null) {
                consentView.showCareContextList(hip.getId(), hip.getName());
            } else {
                requestView.showHiTypeDialog(hiTypeMap.get(hip.getId()), hip.getName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return hipList.size();
    }

    /**
     * Finds the tick box and the plus area once per inflated row, so binding does not search the
     * view tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox chkHeader;
        LinearLayout llPlusLayout;

        ViewHolder(View itemView) {
            super(itemView);
            chkHeader = itemView.findViewById(R.id.chkHeader);
            llPlusLayout = itemView.findViewById(R.id.llPlusLayout);
        }
    }
}

/*
 * Shows one row per HipId from hipIds, each with a header checkbox and a plus area. Toggling a
 * checkbox writes the new state into that HipId and into every PatientCareContextsModel listed for
 * its id in careContextsMap, updates allChecked, and reports unchecks to the listener. Tapping the
 * plus area reports the id and name. The list and map are held by reference, so these changes are
 * visible to whoever passed them in.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.model.HipId;
import apps.driefcase.com.model.PatientCareContextsModel;

import java.util.ArrayList;
import java.util.HashMap;

public class HipGroupAdapter extends RecyclerView.Adapter {
    Context context;
    ArrayList hipIds;
    HashMap careContextsMap;
    ConsentListener listener;
    /**
     * Reflects only the most recent checkbox change, not the state of every row: unchecking one
     * row and then checking another sets it back to true.
     */
    boolean allChecked = true;

    public boolean isAllChecked() {
        return allChecked;
    }


    public HipGroupAdapter(Context context, ArrayList hipIds,
                           HashMap careContextsMap
            , ConsentListener listener) {
        this.context = context;
        this.hipIds = hipIds;
        this.careContextsMap = careContextsMap;
        this.listener = listener;
    }
    public class HipGroupViewHolder extends RecyclerView.ViewHolder {
        CheckBox headerCheckBox;
        LinearLayout plusLayout, childLayout;

        public HipGroupViewHolder(View view) {
            super(view);
            headerCheckBox = view.findViewById(R.id.chkHeader);
            plusLayout = view.findViewById(R.id.llPlusLayout);
            childLayout = view.findViewById(R.id.llChildView);
        }
    }
    @Override
    public HipGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.hip_group_layout, parent, false);
        try {
            AppConstants.applyFontRecursively((ViewGroup) view.findViewById(R.id.parent));
        } catch (Exception e) {
            AppUtils.logMessage("ViewGroup", "ViewGroup error:" + e.getMessage());
        }
        return new HipGroupViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return hipIds.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((HipGroupViewHolder) holder, position);
    }

    public void bindItem(HipGroupViewHolder holder, int position) {

        // The child area is made visible on every bind, whatever state a recycled view had before.
        holder.childLayout.setVisibility(View.VISIBLE);

        holder.headerCheckBox.setText(((HipId) hipIds.get(position)).getName());
        // The listener is removed before setChecked so that restoring a recycled row's state does
        // not fire the old listener and rewrite that HipId's care contexts.
        holder.headerCheckBox.setOnCheckedChangeListener(null);
        holder.headerCheckBox.setChecked(((HipId) hipIds.get(position)).isAllow());
        // The listener reads its HipId back from this tag, so it always acts on the item bound
        // most recently.
        holder.headerCheckBox.setTag(hipIds.get(position));


        holder.headerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HipId hipId = (HipId) buttonView.getTag();
                hipId.setAllow(isChecked);
                // The lookup uses the trimmed id, so careContextsMap keys must match the id
                // without surrounding spaces.
                ArrayList list = (ArrayList) careContextsMap.get(hipId.getId().trim());
                for (int i = 0; i < list.size(); i++) {
                    ((PatientCareContextsModel) list.get(i)).setCareContextSelected(isChecked);
                }
                // Only an uncheck calls onHipUnchecked; a check sends no event to the listener.
                if (holder.headerCheckBox.isChecked()) {
                    allChecked = true;
                } else {
                    allChecked = false;
                    listener.onHipUnchecked();
                }
            }
        });
        holder.plusLayout.setTag(hipIds.get(position));
        holder.plusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HipId hipId = (HipId) v.getTag();
                listener.onPlusClicked(hipId.getId(), hipId.getName());
            }
        });
    }
}

/*
 * Builds a two-level list from the caller's own collections. Each group is a HipId taken by
 * position, and it has exactly one child: the HiTypeModel stored in the map under that HIP's id.
 * Every group and child view is inflated fresh on each call. Its tick boxes write straight back
 * into those same objects as the user toggles them, so the caller reads the final choices from its
 * list and map rather than from the adapter.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;

import apps.driefcase.com.R;
import apps.driefcase.com.model.HiTypeModel;
import apps.driefcase.com.model.HipId;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The providers of an auto-approval policy: a group per HIP with a tick box on its allow flag, and
 * one child holding the record types and categories of that HIP's HiTypeModel. Ticks change the
 * caller's own list and map.
 */
public class HipListAdapter extends BaseExpandableListAdapter {

    Context context;
    ArrayList<HipId> hipIds;
    HashMap<String, HiTypeModel> hiTypeModels;

    public HipListAdapter(Context context, ArrayList<HipId> hipIds, HashMap<String, HiTypeModel> hiTypeModels) {
        this.context = context;
        this.hipIds = hipIds;
        this.hiTypeModels = hiTypeModels;
    }

    @Override
    public int getGroupCount() {
        return hipIds.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return hipIds.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because each group has a single child; the HashMap lookup
        // returns null when no entry exists for the HIP's id.
        return hiTypeModels.get(hipIds.get(groupPosition).getId());
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions that shift whenever the list changes, so they are reported as
        // unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.hip_group_layout, parent, false);
        HipId hip = hipIds.get(groupPosition);
        CheckBox chkHeader = view.findViewById(R.id.chkHeader);
        chkHeader.setText(hip.getName());
        // The checked state is set before the listener is attached, so loading the current value
        // into the new view never fires a write back into the HipId.
        chkHeader.setChecked(hip.isAllow());
        chkHeader.setOnCheckedChangeListener((button, checked) -> hip.setAllow(checked));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.hi_type_child_item, parent, false);
        HiTypeModel model = (HiTypeModel) getChild(groupPosition, childPosition);
        // Each call pairs a tick box id with the getter for its starting state and a setter
        // reference that becomes the Flag; unticking chkPrescription, for example, ends in
        // model.setPrescription(false).
        bind(view, R.id.chkOPConsultation, model.isOpConsultation(), model::setOpConsultation);
        bind(view, R.id.chkDiagnosticReport, model.isDiagnosticReport(), model::setDiagnosticReport);
        bind(view, R.id.chkDischargeSummary, model.isDischargeSummery(), model::setDischargeSummery);
        bind(view, R.id.chkPrescription, model.isPrescription(), model::setPrescription);
        bind(view, R.id.chkImmunizationRecord, model.isImmunizationRecord(), model::setImmunizationRecord);
        bind(view, R.id.chkWellnessRecord, model.isWellnessRecord(), model::setWellnessRecord);
        bind(view, R.id.chkHealthDocumentRecord, model.isHealthDocumentRecord(), model::setHealthDocumentRecord);
        bind(view, R.id.chkExisting, model.isExisting(), model::setExisting);
        bind(view, R.id.chkNewRecord, model.isNewRecord(), model::setNewRecord);
        return view;
    }

    /**
     * Has the same shape as the model's boolean setters, so each setter can be passed as a method
     * reference.
     */
    interface Flag {
        void set(boolean value);
    }

    /**
     * Follows the same order as the group view, state first and listener second, so the initial
     * setChecked on the fresh view never reaches the setter.
     */
    private void bind(View view, int id, boolean checked, Flag flag) {
        CheckBox box = view.findViewById(id);
        box.setChecked(checked);
        box.setOnCheckedChangeListener((button, value) -> flag.set(value));
    }
}

/*
 * Feeds an expandable list with one group row per HipId and one child row per care context of the
 * provider at the same index. Group rows show the HipId name and a patient id looked up in
 * patientIds. Tapping the viewDocument text looks up visits in careContextMap and hands them, with
 * the HipId, to the callback. Rows are recycled, with view holders kept in each view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import apps.driefcase.com.R;
import apps.driefcase.com.model.HipId;
import apps.driefcase.com.model.PatientCareContextsModel;
import apps.driefcase.com.model.PatientHealthDataProviderModel;

import java.util.ArrayList;
import java.util.HashMap;

public class ProviderListAdapter extends BaseExpandableListAdapter {

    Context context;

    ArrayList<HipId> hipIds;

    /**
     * Keyed by trimmed HipId ids, and its values are read as lists of PatientCareContextsModel in
     * the click handler.
     */
    HashMap<String, ArrayList> careContextMap;
    /**
     * Keyed by the HipId id as returned, untrimmed, unlike careContextMap.
     */
    HashMap<String, String> patientIds;

    /**
     * Indexed in step with hipIds: group position n reads hipIds.get(n) and providers.get(n), so
     * providers must be at least as long as hipIds.
     */
    ArrayList<PatientHealthDataProviderModel> providers;

    ProviderListCallback callback;

    public ProviderListAdapter(Context context, ArrayList<HipId> hipIds, HashMap<String,
            ArrayList> careContextMap, HashMap<String, String> patientIds, ArrayList<PatientHealthDataProviderModel>
                                       providers, ProviderListCallback callback) {

        this.context = context;
        this.hipIds = hipIds;
        this.careContextMap = careContextMap;
        this.patientIds = patientIds;
        this.providers = providers;

        this.callback = callback;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A provider with null care contexts yields null here and zero from getChildrenCount.
        if (providers.get(groupPosition).getCareContexts() != null) {
            return providers.get(groupPosition).getCareContexts().get(childPosition);
        } else {
            return null;
        }

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable; taps are handled by the group row's viewDocument
        // listener.
        return false;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions within a group, consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ProviderListAdapter.ChildViewHolder viewHolder;

        // A row is inflated only when nothing is recycled; otherwise the holder in the tag avoids
        // repeated findViewById calls.
        if (convertView == null) {
            viewHolder = new ProviderListAdapter.ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.provider_list_child_layout, parent, false);
            // The font is applied once per inflated row, since a recycled row keeps it.
            AppConstants.applyFontRecursively((ViewGroup) convertView.findViewById(R.id.parent));

            viewHolder.displayName = convertView.findViewById(R.id.tvDisplayName);
            viewHolder.refNumber = convertView.findViewById(R.id.tvRefNumber);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProviderListAdapter.ChildViewHolder) convertView.getTag();
        }


        if (providers.get(groupPosition).careContexts != null) {

            viewHolder.displayName.setText(((PatientCareContextsModel) providers.get(groupPosition).getCareContexts().get(childPosition)).getDisplay());
            viewHolder.refNumber.setText(((PatientCareContextsModel) providers.get(groupPosition).getCareContexts().get(childPosition)).getReferenceNumber());

        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (providers.get(groupPosition).getCareContexts() != null) {
            return providers.get(groupPosition).getCareContexts().size();
        } else {
            return 0;
        }

    }

    @Override
    public Object getGroup(int groupPosition) {
        return hipIds.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // The group count comes from hipIds, not providers.
        return hipIds.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int position, boolean isExpanded, View convertView, ViewGroup parent) {

        ProviderListAdapter.GroupViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ProviderListAdapter.GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_hip_name, parent, false);
            AppConstants.applyFontRecursively((ViewGroup) convertView.findViewById(R.id.parent));

            viewHolder.arrow = convertView.findViewById(R.id.imgArrow);
            viewHolder.hipName = convertView.findViewById(R.id.tvHipName);
            viewHolder.patientId = convertView.findViewById(R.id.tvPatientId);
            viewHolder.viewDocument = convertView.findViewById(R.id.tvViewDocument);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProviderListAdapter.GroupViewHolder) convertView.getTag();
        }

        viewHolder.hipName.setText(hipIds.get(position).getName());
        // If patientIds has no entry for the id, string concatenation appends the text null after
        // the label.
        String patientId = context.getString(R.string.Patient_ID_colon) + patientIds.get(hipIds.get(position).getId());
        viewHolder.patientId.setText(patientId);
        // The arrow always gets the down_arrow_hide drawable, whatever isExpanded is.
        viewHolder.arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.down_arrow_hide));

        // The HipId rides on the view, so the listener, replaced on every bind, reads the row's
        // current HipId rather than a captured position.
        viewHolder.viewDocument.setTag(hipIds.get(position));
        viewHolder.viewDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HipId hipId = (HipId) v.getTag();
                // The id is trimmed before lookup, so a key stored untrimmed is missed, and a
                // missing key passes null visits to the callback.
                ArrayList<PatientCareContextsModel> visits = careContextMap.get(hipId.getId().trim());
                callback.onHipSelected(hipId, visits);
            }
        });


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public class GroupViewHolder {
        TextView hipName, patientId, viewDocument;
        ImageView arrow;
    }

    public class ChildViewHolder {
        TextView displayName, refNumber;
    }
}

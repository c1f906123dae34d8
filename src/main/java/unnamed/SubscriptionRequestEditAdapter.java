/*
 * Backs an expandable list with one group per EditSubscriptionHipModel in hipList and one child
 * per group; the child is that hip's HiTypeModel, looked up by hip id in hiTypesByHipId. Group
 * rows show the hip name and tag their check image with the group's model. Child rows inflate a
 * layout of labelled check images but fill only the from and to date labels, using reformatted
 * dates and the model as tag. Both row kinds keep their looked-up views in holder objects stored
 * as the view's tag, so recycled rows skip findViewById.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.driefcase.com.R;
import apps.driefcase.com.model.EditSubscriptionHipModel;
import apps.driefcase.com.model.HiTypeModel;

import java.util.ArrayList;
import java.util.HashMap;

public class SubscriptionRequestEditAdapter extends BaseExpandableListAdapter {
    Context context;
    ArrayList hipList = new ArrayList<EditSubscriptionHipModel>();
    boolean isEditMode;
    HashMap<String,HiTypeModel> hiTypesByHipId;

    public SubscriptionRequestEditAdapter(Context context, ArrayList<EditSubscriptionHipModel> hipList, HashMap<String, HiTypeModel> hiTypesByHipId, boolean isDeleteMode) {
        this.context = context;
        // The caller's list is kept by reference, not copied, so changes to it reach the adapter
        // once the list view is refreshed.
        this.hipList = hipList;
        this.hiTypesByHipId=hiTypesByHipId;
        this.isEditMode=isDeleteMode;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child is the hip's whole HiTypeModel whatever childPosition is; an empty list, or a
        // hip id with no entry, gives null.
        if(hipList.size()>0){
            String hipId = ((EditSubscriptionHipModel)hipList.get(groupPosition)).getHipId();
            if(hiTypesByHipId.get(hipId)!=null){
                return hiTypesByHipId.get(hipId);
            }
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition,int childPosition) {
        return  childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View view, ViewGroup parent) {
        final ChildViewHolder childViewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.edit_subscription_child_view, parent,false);
            AppConstants.applyFontRecursively((ViewGroup) view.findViewById(R.id.parent));
            childViewHolder = new ChildViewHolder();
            childViewHolder.diagnosticReportCheck = view.findViewById(R.id.chkDiagnosticReport);
            childViewHolder.dischargeSummaryCheck =view.findViewById(R.id.chkDischargeSummary);
            childViewHolder.healthDocumentCheck =view.findViewById(R.id.chkHealthDocumentRecord);
            childViewHolder.immunizationCheck = view.findViewById(R.id.chkImmunizationRecord);
            childViewHolder.opConsultationCheck =view.findViewById(R.id.chkOPConsultation);
            childViewHolder.prescriptionCheck =view.findViewById(R.id.chkPrescription);
            childViewHolder.wellnessCheck = view.findViewById(R.id.chkWellnessRecord);
            childViewHolder.existingCheck=view.findViewById(R.id.chkExisting);
            childViewHolder.newRecordCheck=view.findViewById(R.id.chkNewRecord);
            childViewHolder.existingText = view.findViewById(R.id.tvExisting);
            childViewHolder.newRecordText = view.findViewById(R.id.tvNewRecord);
            childViewHolder.diagnosticReportText = view.findViewById(R.id.tvDiagnosticReport);
            childViewHolder.dischargeSummaryText = view.findViewById(R.id.tvDischargeSummary);
            childViewHolder.prescriptionText = view.findViewById(R.id.tvPrescription);
            childViewHolder.healthDocumentText = view.findViewById(R.id.tvHealthDocumentRecord);
            childViewHolder.immunizationText = view.findViewById(R.id.tvImmunizationRecord);
            childViewHolder.opConsultationText = view.findViewById(R.id.tvOPConsultation);
            childViewHolder.wellnessText = view.findViewById(R.id.tvWellnessRecord);
            childViewHolder.fromDateText = view.findViewById(R.id.tvFromDate);
            childViewHolder.toDateText = view.findViewById(R.id.tvToDate);
            childViewHolder.timePeriodLayout = view.findViewById(R.id.forTimePeriodLayout);
            // Tests the first hip in the list whichever group is drawn, and runs only when a view
            // is inflated, so a recycled view keeps the visibility set at that time.
            if(((EditSubscriptionHipModel)hipList.get(0)).getHipName().equalsIgnoreCase("All Providers")){
                childViewHolder.timePeriodLayout.setVisibility(View.GONE);
            }

            view.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) view.getTag();
        }
        String fromDate="" ,toDate="";
        String hipId = ((EditSubscriptionHipModel)hipList.get(groupPosition)).getHipId();
        // With no model for this hip id, the labels are set to empty text and a null tag.
        HiTypeModel hiTypeModel = null;
        if(hiTypesByHipId.get(hipId)!=null){
            hiTypeModel = hiTypesByHipId.get(hipId);
            try {
                // The .SS pattern is the default. A from date without a dot, such as
                // 2021-03-05T10:20:30, switches to the plain seconds pattern, and dd-MMM-yyyy is
                // the output format.
                String inputPattern="yyyy-MM-dd'T'HH:mm:ss.SS";
                if((hiTypeModel.getFromDate().indexOf("."))==-1){
                    inputPattern="yyyy-MM-dd'T'HH:mm:ss";
                }
                fromDate = DateUtils.reformatDate(hiTypeModel.getFromDate(),inputPattern,"dd-MMM-yyyy");
                if(hiTypeModel.getToDate().indexOf(".")==-1){
                    inputPattern="yyyy-MM-dd'T'HH:mm:ss";
                }
                toDate=DateUtils.reformatDate(hiTypeModel.getToDate(),inputPattern,"dd-MMM-yyyy");
              // Splits the raw to date at T and stores the part after it on the shared model, so
              // 2021-03-05T10:20:30 stores 10:20:30; a date without T leaves the stored time
              // unchanged.
              if (hiTypeModel.getToDate().indexOf("T")!=-1){
                  String pieces[] = hiTypeModel.getToDate().split("[T]");
                  hiTypeModel.setTempTime(pieces[1]);
              }
            }catch (Exception e){
                AppUtils.logMessage("Exception","Exception: "+e.getMessage());
            }
        }
        // The tag lets code that only has the label reach the HiTypeModel behind it.
        childViewHolder.fromDateText.setTag(hiTypeModel);
        childViewHolder.fromDateText.setText(fromDate);
        childViewHolder.toDateText.setTag(hiTypeModel);
        childViewHolder.toDateText.setText(toDate);

        return view;
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child while the list is non-empty, even when its hip has no
        // entry in the map.
        if(!hipList.isEmpty())
            return 1;
        else
            return 0;
    }
    @Override
    public Object getGroup(int groupPosition) {
        return hipList.get(groupPosition);
    }
    @Override
    public int getGroupCount() {
        return hipList.size();
    }
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.edit_subscription_group_view, parent,false);
            AppConstants.applyFontRecursively((ViewGroup) view.findViewById(R.id.parent));
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.hipNameText = view.findViewById(R.id.tvHipName);
            groupViewHolder.checkImage = view.findViewById(R.id.chkImg);
            groupViewHolder.arrowImage = view.findViewById(R.id.imgArrow);
            view.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) view.getTag();
        }
        // The name and tag are set on every call, so a recycled row shows the current group.
        groupViewHolder.hipNameText.setText(((EditSubscriptionHipModel)hipList.get(groupPosition)).getHipName());
        AppUtils.logMessage("SubscriptionRequestEditAdapter","HipName: "+((EditSubscriptionHipModel)hipList.get(groupPosition)).getHipName());
        // The check image carries its group's model, which lets a handler on that image tell which
        // hip it belongs to.
        groupViewHolder.checkImage.setTag(hipList.get(groupPosition));
        return view;
    }
    @Override
    public boolean hasStableIds() {
        // Ids are just positions, so they change when the list changes.
        return false;
    }
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable, so they report no child clicks.
        return false;
    }
    public class GroupViewHolder{
        TextView hipNameText;
        ImageView checkImage,arrowImage;
    }
    public class ChildViewHolder{
        TextView diagnosticReportText,dischargeSummaryText,prescriptionText,fromDateText,toDateText,
                healthDocumentText,opConsultationText,wellnessText,immunizationText, existingText,newRecordText;
        ImageView diagnosticReportCheck,dischargeSummaryCheck,prescriptionCheck,healthDocumentCheck,opConsultationCheck,wellnessCheck,
                immunizationCheck, existingCheck, newRecordCheck;
        LinearLayout timePeriodLayout;
    }
}

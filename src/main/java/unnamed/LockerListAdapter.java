/*
 * Shows lockers as an expandable list. Each group row shows a locker's name. A group has a single
 * child row only when the details map has an entry for that locker's id. The child row shows
 * whether the locker's first auto-approval counts as approved, and tapping it opens
 * SetupAutoApprovalPolicyActivity for that policy's HIU. The lockers list and the details map,
 * keyed by locker id, are the shared state behind every callback, and setDetails swaps in a new
 * map that later callbacks read.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.SetupAutoApprovalPolicyActivity;
import apps.driefcase.com.model.HiuId;
import apps.driefcase.com.model.LockerApprovalIncludedSources;
import apps.driefcase.com.model.LockerDetailModel;
import apps.driefcase.com.model.UserLockerAutoApprovalModel;
import apps.driefcase.com.model.UserLockerDetailResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class LockerListAdapter extends BaseExpandableListAdapter
{
	/**
	 * Holds LockerDetailModel items, cast on each access; a group position is an index into this
	 * list.
	 */
	ArrayList lockers;
	/**
	 * Maps a locker id to its UserLockerDetailResponse; a missing key means that group has no
	 * child row.
	 */
	HashMap details;
    Context context;
    LockerListener listener;
    
    public LockerListAdapter(Context context, ArrayList lockers, HashMap details, LockerListener listener)
    {
    	this.context = context;
    	this.lockers = lockers;
    	this.details = details;
    	this.listener = listener;
    }
    
    
    /**
     * The parse pattern is chosen from the shape of tDate. A value with 'Z' uses the
     * millisecond-plus-'Z' pattern even if it also has a '.', because that check runs first. A
     * value with only a '.' uses the fractional pattern, and any other value uses the default.
     * Returns true only when the current time is after the parsed date. Any exception, including a
     * null tDate failing on contains, is logged and gives false, so the caller treats the policy
     * as not expired.
     */
    public boolean isPastDate(String fDate, String tDate)
	{
		try
		{
			String format = "yyyy-MM-dd'T'HH:mm:sss";
			if(tDate.contains("Z")) {
				format = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
			}else if(tDate.contains(".")) {
				format = "yyyy-MM-dd'T'HH:mm:ss.SS";
			}
			
			AppUtils.logMessage("ABDMLockerListAdapter", "toDate: "+tDate);
			AppUtils.logMessage("ABDMLockerListAdapter", "format: "+format);
			final Date toDate = DateUtils.parseDate(tDate, format);
	        final Date now = new Date();
	        
	        return now.after(toDate);
		}
		catch(Exception ex)
		{
			AppUtils.logMessage("Exception", "Exception: "+ex.getMessage());
		}
		
		return false;
	}
    
    /**
     * Replaces the map reference; getChild, getChildrenCount and getChildView read the new map on
     * their next call.
     */
    public void setDetails(HashMap details)
    {
    	this.details = details;
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
    	// childPosition is ignored because a group has at most one child; gives null when the
    	// locker has no detail entry.
    	LockerDetailModel row = (LockerDetailModel)this.lockers.get(groupPosition);
        String lockerId = row.getLockerId();
        
    	if(details.get(lockerId)!= null)
    		return details.get(lockerId);
    	return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent)
    {
        // A holder is built only when a view is inflated, then kept in the view's tag so recycled
        // views skip the findViewById lookups.
        if(view == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.locker_detail_child_view, parent, false);
            AppConstants.applyFontRecursively((ViewGroup)view.findViewById(R.id.rlParent));
            
            ChildViewHolder holder = new ChildViewHolder();
            holder.parentLayout = view.findViewById(R.id.rlParent);
            holder.subscriptionLayout = view.findViewById(R.id.llSubscriptionApproved);
            holder.autoApproveLayout = view.findViewById(R.id.llAutoApproveData);
            holder.autoApproveText = view.findViewById(R.id.tvAutoApproveData);
            
            view.setTag(holder);
        }

        ChildViewHolder holder = (ChildViewHolder)view.getTag();
        
        if(this.lockers.get(groupPosition) != null)
		{
        	LockerDetailModel locker = ((LockerDetailModel)this.lockers.get(groupPosition));
        	String lockerId = locker.getLockerId();
        	
        	// The row shows only if a detail exists with at least one auto-approval. Every other
        	// path sets it GONE, since a recycled view may still be visible from another group.
        	if(details.get(lockerId)!= null && !((UserLockerDetailResponse)details.get(lockerId)).getAutoApprovals().isEmpty())
        	{
        		try
        		{
        			holder.parentLayout.setVisibility(RelativeLayout.VISIBLE);
        			boolean isExpired = false;
        			
        			// Only the first auto-approval and its first included source are examined;
        			// with no included sources, isExpired stays false.
        			if(!((UserLockerAutoApprovalModel)((UserLockerDetailResponse)details.get(lockerId)).getAutoApprovals().get(0)).getPolicy().getIncludedSources().isEmpty())
        			{
        				isExpired = isPastDate(((LockerApprovalIncludedSources)((UserLockerAutoApprovalModel)((UserLockerDetailResponse)details.get(lockerId)).getAutoApprovals().get(0)).getPolicy().getIncludedSources().get(0)).getPeriod().getFrom(),
        						((LockerApprovalIncludedSources)((UserLockerAutoApprovalModel)((UserLockerDetailResponse)details.get(lockerId)).getAutoApprovals().get(0)).getPolicy().getIncludedSources().get(0)).getPeriod().getTo());
        			}
        			
        			// Not approved requires both conditions. For example, an inactive approval
        			// whose 'to' date is still in the future shows Approved, and so does an active
        			// one that has expired.
        			if(!((UserLockerAutoApprovalModel)((UserLockerDetailResponse)details.get(lockerId)).getAutoApprovals().get(0)).isActive() && isExpired)
            		{
        				holder.autoApproveText.setText(context.getString(R.string.Not_Approved)); 
                		
            		}else
            		{
            			holder.autoApproveText.setText(context.getString(R.string.Approved)); 
            		}
                		
            		// The detail response is stored in the tag, so the click handlers read it from
            		// the clicked view rather than from this call's locals.
            		holder.subscriptionLayout.setTag(details.get(lockerId));
            		holder.subscriptionLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
            		
            		holder.autoApproveLayout.setTag(details.get(lockerId));
            		holder.autoApproveLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Opens the auto-approval policy of this locker's requester.
							UserLockerDetailResponse detail = (UserLockerDetailResponse) v.getTag();
							// The HIU comes from the first auto-approval's policy. The whole
							// detail is put on the application before the activity starts, and the
							// HIU id and name go in as extras.
							HiuId hiu = ((UserLockerAutoApprovalModel) detail.getAutoApprovals().get(0)).getPolicy().getHiu();
							DriefCaseApplication.setUserLockerDetail(detail);
							Intent intent = new Intent(context, SetupAutoApprovalPolicyActivity.class);
							intent.putExtra("hiuId", hiu.getId());
							intent.putExtra("hiuName", hiu.getName());
							context.startActivity(intent);
						}
					});
        		}
        		catch(Exception ex)
        		{
        			// If reading the nested policy fails, the row is hidden so a recycled view does
        			// not show another locker's status.
        			holder.parentLayout.setVisibility(RelativeLayout.GONE);
        			AppUtils.logMessage("Exception", "Exception: "+ex.getMessage());
        		}

        	}else
        	{
        		holder.parentLayout.setVisibility(RelativeLayout.GONE);
        	}
        	
		}else
		{
			holder.parentLayout.setVisibility(RelativeLayout.GONE);
		}
        
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
    	// Returns 1 when the locker has a detail entry, otherwise 0; a null details map also gives
    	// 0.
    	if(details != null)
    	{
	    	LockerDetailModel row = (LockerDetailModel)this.lockers.get(groupPosition);
	        String lockerId = row.getLockerId();
	        
	    	if(details.get(lockerId)!= null)
	    		return 1;
	    	else
	    		return 0;
    	}
    	return 0;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return this.lockers.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return this.lockers.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // The id is just the position, so it changes whenever the list order changes, which is why
        // hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent)
    {
        if(view == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.locker_list_parent_view, parent, false);
            AppConstants.applyFontRecursively((ViewGroup)view.findViewById(R.id.parent));
            
            GroupViewHolder holder = new GroupViewHolder();
            holder.nameView = view.findViewById(R.id.tvLockerName);
            
            view.setTag(holder);
        }
        GroupViewHolder holder = (GroupViewHolder)view.getTag();
        // The locker name is set on every call because a recycled view may carry another locker's
        // name.
        LockerDetailModel row = (LockerDetailModel)this.lockers.get(groupPosition);
        holder.nameView.setText(row.getLockerName());
        
        return view;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Child rows are not selectable; taps are handled by the click listeners on the inner
        // layouts instead.
        return false;
    }
    
    public class GroupViewHolder
    {
    	TextView nameView;
    }
    
    public class ChildViewHolder
    {
    	RelativeLayout parentLayout;
    	LinearLayout subscriptionLayout;
    	LinearLayout autoApproveLayout;
    	
    	TextView autoApproveText;
    }
}

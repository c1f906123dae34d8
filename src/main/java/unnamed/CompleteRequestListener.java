/*
 * Confirmation callback for completing an active request posted by the user. On the positive
 * choice it sends the item's blood group and city with a completion event to both analytics
 * services, then marks the request completed through the adapter. The negative choice does
 * nothing.
 */
package unnamed;

import android.os.Bundle;

import apps.driefcase.com.model.BloodRequestDetail;

import java.util.HashMap;
import java.util.Map;

class CompleteRequestListener implements DialogCallback {
    final BloodRequestsAdapter adapter;
    final BloodRequestsAdapter.ActiveSelfViewHolder viewHolder;

    CompleteRequestListener(BloodRequestsAdapter adapter, BloodRequestsAdapter.ActiveSelfViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onNegative() {
    }

    @Override
    public void onPositive() {
        try {
            Bundle bundle = new Bundle();
            // Every value reads the item again at the holder's current position, so all lookups
            // see the same item unless the list changes in between; a -1 position throws here and
            // the catch skips the rest.
            bundle.putString("blood_group", ((BloodRequestDetail) BloodRequestsAdapter.getRequests(adapter).get(viewHolder.getAbsoluteAdapterPosition())).getBloodGroupName());
            bundle.putString("city", ((BloodRequestDetail) BloodRequestsAdapter.getRequests(adapter).get(viewHolder.getAbsoluteAdapterPosition())).getCityName());
            BloodRequestsAdapter.getAnalytics(adapter).logEvent("cfb_request_completed_btn_clicked", bundle);

            Map<String, Object> cleverTapMap = new HashMap<>();
            cleverTapMap.put("blood_group", ((BloodRequestDetail) BloodRequestsAdapter.getRequests(adapter).get(viewHolder.getAbsoluteAdapterPosition())).getBloodGroupName());
            cleverTapMap.put("city", ((BloodRequestDetail) BloodRequestsAdapter.getRequests(adapter).get(viewHolder.getAbsoluteAdapterPosition())).getCityName());
            BloodRequestsAdapter.getCleverTap(adapter).pushEvent("CFB Request Completed Button Clicked", cleverTapMap);

            // Flag true makes setRequestStatus send completed=true and deleted=false.
            BloodRequestsAdapter.updateRequestStatus(adapter, ((BloodRequestDetail) BloodRequestsAdapter.getRequests(adapter).get(viewHolder.getAbsoluteAdapterPosition())).getSOSID(), true);
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }
}

/*
 * Confirmation callback for cancelling an active request posted by the user. The negative choice
 * does nothing. The positive choice logs a cancel event to both analytics services, then sends a
 * status update with flag false for the holder's current item.
 */
package unnamed;

import android.os.Bundle;

import apps.driefcase.com.model.BloodRequestDetail;

class CancelRequestListener implements DialogCallback {
    final BloodRequestsAdapter adapter;
    final BloodRequestsAdapter.ActiveSelfViewHolder viewHolder;

    CancelRequestListener(BloodRequestsAdapter adapter, BloodRequestsAdapter.ActiveSelfViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onNegative() {
    }

    @Override
    public void onPositive() {
        try {
            BloodRequestsAdapter.getAnalytics(adapter).logEvent("cfb_cancel_request_btn_clicked", new Bundle());
            BloodRequestsAdapter.getCleverTap(adapter).pushEvent("CFB Cancel Request Button Clicked");
            // The position is read at confirm time; if the row was removed it is -1, get throws,
            // and the catch logs it so no update is sent.
            BloodRequestsAdapter.updateRequestStatus(adapter, ((BloodRequestDetail) BloodRequestsAdapter.getRequests(adapter).get(viewHolder.getAbsoluteAdapterPosition())).getSOSID(), false);
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }
}

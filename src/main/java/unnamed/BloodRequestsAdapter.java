/*
 * Shows a list of blood request records in a RecyclerView, using one of four row layouts chosen
 * from each record's status and poster. On an active request the poster can complete or cancel it,
 * and other users can dial the contact number. Row types are decided in getItemViewType, inflated
 * in onCreateViewHolder and filled in onBindViewHolder, so these three must agree on the same
 * status and poster tests. Complete and cancel clicks open a confirmation dialog whose listener
 * calls back through the static accessors into setRequestStatus. That method refreshes the auth
 * token, then posts the update asynchronously; the response handler shows the server message and
 * asks the listener to reload.
 */
package unnamed;

import com.google.gson.Gson;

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
import apps.driefcase.com.model.BloodRequestDetail;
import apps.driefcase.com.model.UpdateBloodRequestStatus;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import retrofit2.Call;

public class BloodRequestsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Raw list held by reference as passed in; every read casts the element to BloodRequestDetail,
     * so an element of any other type fails at that cast.
     */
    private final ArrayList requests;
    private final Context context;
    private final BloodRequestStatusListener listener;
    /**
     * Both analytics handles are fetched once per adapter from the context and reused for click
     * events here and in the dialog listeners.
     */
    private final FirebaseAnalytics analytics;
    private final com.clevertap.android.sdk.CleverTapAPI cleverTap;

    public BloodRequestsAdapter(Context context, ArrayList requests, BloodRequestStatusListener listener) {
        this.context = context;
        this.requests = requests;
        this.listener = listener;
        analytics = FirebaseAnalytics.getInstance(context);
        cleverTap = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context);
    }

    // Accessors used by the dialog and network callbacks
    static ArrayList getRequests(BloodRequestsAdapter adapter) {
        return adapter.requests;
    }

    static com.clevertap.android.sdk.CleverTapAPI getCleverTap(BloodRequestsAdapter adapter) {
        return adapter.cleverTap;
    }

    static Context getContext(BloodRequestsAdapter adapter) {
        return adapter.context;
    }

    static FirebaseAnalytics getAnalytics(BloodRequestsAdapter adapter) {
        return adapter.analytics;
    }

    static BloodRequestStatusListener getListener(BloodRequestsAdapter adapter) {
        return adapter.listener;
    }

    /**
     * Gives the dialog listeners a way into the private setRequestStatus; true marks the request
     * completed, false marks it cancelled.
     */
    static void updateRequestStatus(BloodRequestsAdapter adapter, String postId, boolean status) {
        adapter.setRequestStatus(postId, status);
    }

    /**
     * Maps each record to a view type code that onCreateViewHolder turns into a layout: Active
     * plus Self is 101, Active plus Others is 102, Completed plus Self is 104, and anything else,
     * including Completed plus Others or any other status, is 103. Both tests ignore case, so
     * "active" with "SELF" still gives 101.
     */
    @Override
    public int getItemViewType(int position) {
        // Posted by Self - Active
        if (((BloodRequestDetail) requests.get(position)).getBloodSOSStatus().equalsIgnoreCase("Active") &&
                ((BloodRequestDetail) requests.get(position)).getPostedBy().equalsIgnoreCase("Self")) {
            return 101;
        }
        // Posted by Others - Active
        else if (((BloodRequestDetail) requests.get(position)).getBloodSOSStatus().equalsIgnoreCase("Active") &&
                ((BloodRequestDetail) requests.get(position)).getPostedBy().equalsIgnoreCase("Others")) {
            return 102;
        }
        // Posted by Self - Completed
        else if (((BloodRequestDetail) requests.get(position)).getBloodSOSStatus().equalsIgnoreCase("Completed") &&
                ((BloodRequestDetail) requests.get(position)).getPostedBy().equalsIgnoreCase("Self")) {
            return 104;
        }
        // Expired and all other requests
        else
            return 103;
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    /**
     * Repeats the status and poster tests of getItemViewType to pick the holder class to cast to,
     * so a change to one set of tests must be mirrored in the other or the cast throws. Each
     * branch has its own catch, so a cast failure or a null field is logged and the rest of that
     * row's views are left unset for this bind; the outer catch covers exceptions thrown by the
     * tests themselves.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            if (((BloodRequestDetail) requests.get(position)).getPostedBy().equalsIgnoreCase("Self") &&
                    ((BloodRequestDetail) requests.get(position)).getBloodSOSStatus().equalsIgnoreCase("Active")) {

                try {
                    final ActiveSelfViewHolder activeSelfViewHolder = (ActiveSelfViewHolder) holder;
                    final ActiveSelfViewHolder viewHolder = activeSelfViewHolder;

                    viewHolder.nameText.setText(((BloodRequestDetail) requests.get(position)).getUserName());
                    viewHolder.cityText.setText(((BloodRequestDetail) requests.get(position)).getCityName());
                    viewHolder.bloodGroupText.setText(((BloodRequestDetail) requests.get(position)).getBloodGroupName());
                    viewHolder.mobileText.setText(((BloodRequestDetail) requests.get(position)).getContactNumber());

                    // Listeners are reattached on every bind and receive the holder rather than
                    // the position, so the handlers look up the item when the button is tapped.
                    viewHolder.completedLayout.setOnClickListener(view -> onCompleteClicked(viewHolder, view));

                    viewHolder.cancelLayout.setOnClickListener(view -> onCancelClicked(viewHolder, view));

                    // Passes the creation timestamp with its source pattern yyyy-MM-dd'T'HH:mm:ss
                    // and the display pattern dd-MMM-yyyy to the date helper.
                    viewHolder.raisedDateText.setText(DateUtils.reformatDate(((BloodRequestDetail) requests.get(position)).getCreatedDtm(), "yyyy-MM-dd'T'HH:mm:ss", "dd-MMM-yyyy"));
                } catch (final Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
            } else if (((BloodRequestDetail) requests.get(position)).getBloodSOSStatus().equalsIgnoreCase("Active") &&
                    ((BloodRequestDetail) requests.get(position)).getPostedBy().equalsIgnoreCase("Others")) {

                try {
                    final ActiveOthersViewHolder activeOthersViewHolder = (ActiveOthersViewHolder) holder;
                    final ActiveOthersViewHolder viewHolder = activeOthersViewHolder;

                    viewHolder.nameText.setText(((BloodRequestDetail) requests.get(position)).getUserName());
                    viewHolder.cityText.setText(((BloodRequestDetail) requests.get(position)).getCityName());
                    viewHolder.bloodGroupText.setText(((BloodRequestDetail) requests.get(position)).getBloodGroupName());
                    viewHolder.mobileText.setText(((BloodRequestDetail) requests.get(position)).getContactNumber());

                    viewHolder.callLayout.setOnClickListener(view -> onCallClicked(viewHolder, view));

                    viewHolder.raisedDateText.setText(DateUtils.reformatDate(((BloodRequestDetail) requests.get(position)).getCreatedDtm(), "yyyy-MM-dd'T'HH:mm:ss", "dd-MMM-yyyy"));
                } catch (final Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
            } else if (((BloodRequestDetail) requests.get(position)).getBloodSOSStatus().equalsIgnoreCase("Completed") &&
                    ((BloodRequestDetail) requests.get(position)).getPostedBy().equalsIgnoreCase("Self")) {

                try {
                    final CompletedViewHolder completedViewHolder = (CompletedViewHolder) holder;
                    final CompletedViewHolder viewHolder = completedViewHolder;

                    viewHolder.nameText.setText(((BloodRequestDetail) requests.get(position)).getUserName());
                    viewHolder.cityText.setText(((BloodRequestDetail) requests.get(position)).getCityName());
                    viewHolder.bloodGroupText.setText(((BloodRequestDetail) requests.get(position)).getBloodGroupName());

                    viewHolder.raisedDateText.setText(DateUtils.reformatDate(((BloodRequestDetail) requests.get(position)).getCreatedDtm(), "yyyy-MM-dd'T'HH:mm:ss", "dd-MMM-yyyy"));
                } catch (final Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
            } else {

                // Type 103 also covers requests that are Completed and posted by Others, so those
                // rows use the expired holder, which binds no contact number.
                try {
                    final ExpiredViewHolder expiredViewHolder = (ExpiredViewHolder) holder;

                    expiredViewHolder.nameText.setText(((BloodRequestDetail) requests.get(position)).getUserName());
                    expiredViewHolder.cityText.setText(((BloodRequestDetail) requests.get(position)).getCityName());
                    expiredViewHolder.bloodGroupText.setText(((BloodRequestDetail) requests.get(position)).getBloodGroupName());
                    expiredViewHolder.raisedDateText.setText(DateUtils.reformatDate(((BloodRequestDetail) requests.get(position)).getCreatedDtm(), "yyyy-MM-dd'T'HH:mm:ss", "dd-MMM-yyyy"));
                } catch (final Exception e) {
                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                }
            }
        } catch (final Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Only opens the Yes/No dialog; the status update is sent from
     * CompleteRequestListener.onPositive, and onNegative does nothing.
     */
    private void onCompleteClicked(ActiveSelfViewHolder activeSelfViewHolder, View view) {
        new PermissionDialog(context, new CompleteRequestListener(this, activeSelfViewHolder), "Complete Request", "Are you sure you want to complete the blood request?", "Yes", "No").show();
    }

    private void onCancelClicked(ActiveSelfViewHolder activeSelfViewHolder, View view) {
        // Same flow as completion, but CancelRequestListener sends the update with false, which is
        // recorded as a deletion.
        new PermissionDialog(context, new CancelRequestListener(this, activeSelfViewHolder), "Cancel Request", "Are you sure you want to cancel the blood request?", "Yes", "No").show();
    }

    private void onCallClicked(ActiveOthersViewHolder activeOthersViewHolder, View view) {
        // The position is read at tap time; NO_POSITION, which is -1, means the holder is no
        // longer bound to an item, and indexing the list with it would throw.
        int position = activeOthersViewHolder.getAbsoluteAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        analytics.logEvent("cfb_call_button_clicked", new Bundle());
        cleverTap.pushEvent("CFB Call Button Clicked");
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call, so
        // no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + ((BloodRequestDetail) requests.get(position)).getContactNumber()));
        context.startActivity(intent);
    }

    /**
     * Builds the update body from the flag: true sends completed=true and deleted=false; false
     * sends completed=false and deleted=true.
     */
    private void setRequestStatus(String postId, boolean status) {
        final UpdateBloodRequestStatus updateBloodRequestStatus = new UpdateBloodRequestStatus();
        updateBloodRequestStatus.setSOSID(postId);
        updateBloodRequestStatus.setCompleted(status);
        updateBloodRequestStatus.setDeleted(!status);

        AppUtils.logMessage("BloodRequestsAdapter", "Update blood request status request: " + new Gson().toJson(updateBloodRequestStatus));

        // The token is refreshed first and the request is sent from the refresh callback, so the
        // update goes out with the token that callback supplies.
        AuthTokenManager authTokenManager = new AuthTokenManager(context, (authToken, errorCode, message) -> sendStatusUpdate(updateBloodRequestStatus, authToken, errorCode, message));
        authTokenManager.refreshToken();
    }

    private void sendStatusUpdate(UpdateBloodRequestStatus updateBloodRequestStatus, String authToken, int errorCode, String message) {
        // enqueue runs the call in the background and returns at once; StatusUpdateCallback
        // receives the result later.
        Call<String> call = ApiClient.getClient("").getApiService("").updateBloodRequestStatus(authToken, updateBloodRequestStatus);
        call.enqueue(new StatusUpdateCallback(this));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 101) {
            final View itemView = LayoutInflater.from(context).inflate(
                    R.layout.in_progress_blood_request, parent, false
            );
            return new ActiveSelfViewHolder(itemView);
        } else if (viewType == 102) {
            final View itemView = LayoutInflater.from(context).inflate(
                    R.layout.call_blood_request, parent, false
            );
            return new ActiveOthersViewHolder(itemView);
        } else if (viewType == 104) {
            final View itemView = LayoutInflater.from(context).inflate(
                    R.layout.completed_blood_request, parent, false
            );
            return new CompletedViewHolder(itemView);
        } else {
            final View itemView = LayoutInflater.from(context).inflate(
                    R.layout.expired_blood_request, parent, false
            );
            return new ExpiredViewHolder(itemView);
        }
    }

    /**
     * Package-visible, unlike the other holders, because CancelRequestListener and
     * CompleteRequestListener hold it to read its adapter position.
     */
    class ActiveSelfViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView cityText;
        TextView bloodGroupText;
        TextView mobileText;
        LinearLayout completedLayout;
        LinearLayout cancelLayout;
        TextView raisedDateText;

        public ActiveSelfViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvBloodRequesterName);
            cityText = itemView.findViewById(R.id.tvBloodRequesterCity);
            bloodGroupText = itemView.findViewById(R.id.tvBloodRequesterBloodGroup);
            mobileText = itemView.findViewById(R.id.tvBloodRequesterMobileNumber);
            completedLayout = itemView.findViewById(R.id.requestCompletedLayout);
            cancelLayout = itemView.findViewById(R.id.cancelRequestLayout);
            raisedDateText = itemView.findViewById(R.id.tvBloodRequesterRaisedDate);
        }
    }

    /**
     * Adds the call button to the shared name, city, blood group, mobile and date views.
     */
    private class ActiveOthersViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView cityText;
        TextView bloodGroupText;
        TextView mobileText;
        LinearLayout callLayout;
        TextView raisedDateText;

        public ActiveOthersViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvBloodRequesterName);
            cityText = itemView.findViewById(R.id.tvBloodRequesterCity);
            bloodGroupText = itemView.findViewById(R.id.tvBloodRequesterBloodGroup);
            mobileText = itemView.findViewById(R.id.tvBloodRequesterMobileNumber);
            callLayout = itemView.findViewById(R.id.callBloodRequesterLayout);
            raisedDateText = itemView.findViewById(R.id.tvBloodRequesterRaisedDate);
        }
    }

    /**
     * Expired and completed holders look up only the name, city, blood group and date views and
     * attach no click handlers.
     */
    private class ExpiredViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView cityText;
        TextView bloodGroupText;
        TextView raisedDateText;

        public ExpiredViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvBloodRequesterName);
            cityText = itemView.findViewById(R.id.tvBloodRequesterCity);
            bloodGroupText = itemView.findViewById(R.id.tvBloodRequesterBloodGroup);
            raisedDateText = itemView.findViewById(R.id.tvBloodRequesterRaisedDate);
        }
    }

    private class CompletedViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView cityText;
        TextView bloodGroupText;
        TextView raisedDateText;

        public CompletedViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvBloodRequesterName);
            cityText = itemView.findViewById(R.id.tvBloodRequesterCity);
            bloodGroupText = itemView.findViewById(R.id.tvBloodRequesterBloodGroup);
            raisedDateText = itemView.findViewById(R.id.tvBloodRequesterRaisedDate);
        }
    }
}

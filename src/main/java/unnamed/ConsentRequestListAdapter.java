/*
 * Shows consent, locker, subscription and authorization requests as cards in a RecyclerView and
 * routes a tap to the screen for that request type. Rows come from AbhaDetailsFragment's static
 * approved or pending list, chosen by showApprovedOnly. getItemCount and bindItem read the same
 * list, so it must not change between the count and the bind. For each item, bindItem works out
 * the type, then pulls the requester, purpose, creation time, status and from–to period. It
 * formats the dates through DateUtils, colours the header by status, and stores the item as the
 * card's tag for the click handler.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.ActiveSubscriptionRequestEditActivity;
import apps.driefcase.com.activity.ConsentRequestDetail;
import apps.driefcase.com.activity.ConsentRequestEditActivity;
import apps.driefcase.com.activity.ConsentRequestViewActivity;
import apps.driefcase.com.activity.LockerRequestDetailActivity;
import apps.driefcase.com.activity.LockerRequestUpdateActivity;
import apps.driefcase.com.activity.UserAuthRequestDetailActivity;
import apps.driefcase.com.activity.UserSubscriptionRequestDetailActivity;

import java.util.ArrayList;

/**
 * Adapter class displays the list of Requests - Consent, Authorization, Locker and Subscription.
 * display as per the flag isShowApprovedRequestList
 */
public class ConsentRequestListAdapter extends RecyclerView.Adapter {
    /**
     * Used for inflating, strings, colours and starting screens. The click handler casts it to
     * Activity for startActivityForResult, so it must be an Activity.
     */
    Context context;
    ArrayList requests = new ArrayList(), altRequests = new ArrayList();
    /**
     * True selects the approved list and the approved-mode screens on tap; false selects the
     * pending requests.
     */
    boolean showApprovedOnly;
    final int viewTypeFirst = 0x1, viewTypeSecond = 0x2, viewTypeThird = 0x3, viewTypeFourth = 0x4;


    /**
     * ConsentRequestListAdapter constructor keeps the given request lists
     *
     * @param ctx            Context
     * @param data           Request list
     * @param userRequests   The user's own requests, kept in altRequests but not shown
     * @param isShowApproved If false then display Pending Requests else display Approved Requests
     */
    public ConsentRequestListAdapter(Context ctx, ArrayList data, ArrayList userRequests, boolean isShowApproved) {
        this.context = ctx;
        this.requests = data;
        this.altRequests = userRequests;
        this.showApprovedOnly = isShowApproved;
    }

    /**
     * Holds request item display data
     */
    public class RequestViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once in the constructor so that each bind reuses them instead of searching the
         * layout again.
         */
        TextView consentRequestText, requesterText, purposeText, requestedTimeText, periodText, statusText, requestTimeText;
        LinearLayout periodLayout, headerLayout;
        CardView cardView;

        /**
         * Constructor
         *
         * @param itemView the inflated item view
         */
        public RequestViewHolder(View itemView) {

            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            consentRequestText = itemView.findViewById(R.id.tvConsentRequest);
            requesterText = itemView.findViewById(R.id.tvRquester);
            purposeText = itemView.findViewById(R.id.tvPurpose);
            requestedTimeText = itemView.findViewById(R.id.tvRequestedTime);
            periodText = itemView.findViewById(R.id.tvPeriod);
            statusText = itemView.findViewById(R.id.tvStatus);
            requestTimeText = itemView.findViewById(R.id.tvRequestTime);
            periodLayout = itemView.findViewById(R.id.llPeriod);
            headerLayout = itemView.findViewById(R.id.llHeder);
        }
    }

    /**
     * Inflates the item views which is designed in xml layout file
     *
     * @param parent   The parent view group
     * @param viewType The view type of the new view
     * @return A new view holder
     */
    @Override
    public RequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the view to the parent itself; parent is
        // still passed so the layout's params apply. Every viewType gets this same layout.
        View itemView = LayoutInflater.from(context).inflate(R.layout.consent_request_list_view,
                parent, false);

        return new RequestViewHolder(itemView);
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        // An empty list gives zero rows, so bindItem is not called.
        if (showApprovedOnly) {
            return AbhaDetailsFragment.getApprovedConsents().size();
        } else {
            return AbhaDetailsFragment.getPendingRequests().size();
        }
    }

    /**
     * Called by RecyclerView to display the data at the specified position.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates RequestViewHolder.
        bindItem((RequestViewHolder) holder, position);
    }

    /**
     * Displays the item views as per list position
     *
     * @param holder   The view holder to fill
     * @param position The position of the item in the list
     */
    public void bindItem(RequestViewHolder holder, int position) {
        ConsentItem consentItem;
        // Must index the same list that getItemCount measured; if that list has shrunk since then,
        // get(position) throws.
        if (showApprovedOnly) {
            consentItem = (ConsentItem) AbhaDetailsFragment.getApprovedConsents().get(position);
        } else {
            consentItem = (ConsentItem) AbhaDetailsFragment.getPendingRequests().get(position);
        }

        AppUtils.logMessage("ConsentRequestListAdapter", "isShowApprovedRequestList: " + showApprovedOnly +
                " | getUserConsentRequestList.size(): " + UserConsentListFragment.getConsentRequests().size());

        // These empty defaults leave the row blank when the item matches none of the four types,
        // and an empty status falls through to the blue header below.
        String consentRequestTab = "";
        String requester = "";
        String purpose = "";
        String period = "";
        String reqCreatedAt = "";
        String status = "";

        // filter requests based on type
        if (consentItem.isConsentRequest()) {
            // consent requests
            consentRequestTab = context.getString(R.string.Consent_Request);

            // A null anywhere in these chains throws out of bindItem, because only the period
            // parsing below is guarded.
            requester = consentItem.getConsentRequest().getRequester().getName();
            purpose = consentItem.getConsentRequest().getPurpose().getText();
            reqCreatedAt = consentItem.getConsentRequest().getCreatedAt();
            status = consentItem.getConsentRequest().getStatus();

            // Any failure while reading or reformatting the period, including a missing date
            // range, leaves the period empty instead of failing the bind.
            try {
                String fromDate = consentItem.getConsentRequest().getPermission().getDateRange().getFrom();
                String toDate = consentItem.getConsentRequest().getPermission().getDateRange().getTo();
                AppUtils.logMessage("ConsentRequestListAdapter", "isShowApprovedRequestList: " + showApprovedOnly +
                        " | Requester: " + requester + " | Consent: period: " + fromDate + " TO " + toDate);

                String fromMMMDateFmt = "", toMMMDateFmt = "", requiredFmt = "dd-MMM-yyyy";

                String srcFmt;
                // The pattern depends on fractional seconds: text ending in whole seconds is
                // parsed with yyyy-MM-dd'T'HH:mm:ss, and text with a dot and fraction uses the .SS
                // pattern.
                if (!fromDate.contains(".")) {
                    srcFmt = "yyyy-MM-dd'T'HH:mm:ss";
                } else {
                    srcFmt = "yyyy-MM-dd'T'HH:mm:ss.SS";
                }
                fromMMMDateFmt = DateUtils.reformatDate(fromDate, srcFmt, requiredFmt);

                // a to date with fractions reuses the format of the from date
                if (!toDate.contains(".")) {
                    srcFmt = "yyyy-MM-dd'T'HH:mm:ss";
                }
                toMMMDateFmt = DateUtils.reformatDate(toDate, srcFmt, requiredFmt);

                period = fromMMMDateFmt + " To " + toMMMDateFmt;


            } catch (Exception ex) {
                ex.printStackTrace();
                period = "";
            }
        } else if (consentItem.isLockerRequest()) {
            // locker requests
            consentRequestTab = context.getString(R.string.locker_request);

            // Locker requests read every field from the nested subscription, with the requester
            // taken from getHiu.
            requester = consentItem.getLockerRequest().getSubscription().getHiu().getName();
            purpose = consentItem.getLockerRequest().getSubscription().getPurpose().getText();
            reqCreatedAt = consentItem.getLockerRequest().getSubscription().getCreatedAt();
            status = consentItem.getLockerRequest().getSubscription().getStatus();

            try {
                String fromDate = consentItem.getLockerRequest().getSubscription().getPeriod().getFrom();
                String toDate = consentItem.getLockerRequest().getSubscription().getPeriod().getTo();

                String fromMMMDateFmt = "", toMMMDateFmt = "", requiredFmt = "dd-MMM-yyyy";

                // Here each date picks its own pattern, depending on whether it contains a dot.
                String srcFmt = fromDate.indexOf(".") == -1 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd'T'HH:mm:ss.SS";
                fromMMMDateFmt = DateUtils.reformatDate(fromDate, srcFmt, requiredFmt);

                srcFmt = toDate.indexOf(".") == -1 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd'T'HH:mm:ss.SS";
                toMMMDateFmt = DateUtils.reformatDate(toDate, srcFmt, requiredFmt);

                period = fromMMMDateFmt + " To " + toMMMDateFmt;

            } catch (Exception ex) {
                ex.printStackTrace();
                period = "";
            }

        } else if (consentItem.isSubscriptionRequest()) {
            // subscription requests
            consentRequestTab = "Subscription Request";

            // Subscription requests hold the same fields directly, with no nested subscription.
            requester = consentItem.getSubscriptionRequest().getHiu().getName();
            purpose = consentItem.getSubscriptionRequest().getPurpose().getText();
            reqCreatedAt = consentItem.getSubscriptionRequest().getCreatedAt();
            status = consentItem.getSubscriptionRequest().getStatus();

            try {
                String fromDate = consentItem.getSubscriptionRequest().getPeriod().getFrom();
                String toDate = consentItem.getSubscriptionRequest().getPeriod().getTo();

                String fromMMMDateFmt = "", toMMMDateFmt = "", requiredFmt = "dd-MMM-yyyy";

                String srcFmt = fromDate.indexOf(".") == -1 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd'T'HH:mm:ss.SS";
                fromMMMDateFmt = DateUtils.reformatDate(fromDate, srcFmt, requiredFmt);

                srcFmt = toDate.indexOf(".") == -1 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd'T'HH:mm:ss.SS";
                toMMMDateFmt = DateUtils.reformatDate(toDate, srcFmt, requiredFmt);

                period = fromMMMDateFmt + " To " + toMMMDateFmt;

            } catch (Exception ex) {
                ex.printStackTrace();
                period = "";
            }

        } else if (consentItem.isAuthRequest()) {
            // authorization requests
            consentRequestTab = "Authorization Request";
            // Authorization requests carry no period, so period stays empty and its row is hidden
            // below.
            requester = consentItem.getAuthRequest().getRequester().getName();
            purpose = consentItem.getAuthRequest().getPurpose().getText();
            reqCreatedAt = consentItem.getAuthRequest().getCreatedAt();
            status = consentItem.getAuthRequest().getStatus();
        }

        holder.consentRequestText.setText(consentRequestTab);
        holder.requesterText.setText(requester);
        holder.purposeText.setText(purpose);
        // Status is matched ignoring case, so granted and GRANTED both give green. Revoked is
        // orange, Expired gray and Denied red. Any other value, including an empty one, gives
        // blue.
        if (status.equalsIgnoreCase("Granted")) {
            holder.headerLayout.setBackgroundColor(context.getColor(R.color.theme_green));
        } else if (status.equalsIgnoreCase("Revoked")) {
            holder.headerLayout.setBackgroundColor(context.getColor(R.color.dark_orange));
        } else if (status.equalsIgnoreCase("Expired")) {
            holder.headerLayout.setBackgroundColor(context.getColor(R.color.darker_gray));
        } else if (status.equalsIgnoreCase("Denied")) {
            holder.headerLayout.setBackgroundColor(context.getColor(R.color.red));
        } else {
            holder.headerLayout.setBackgroundColor(context.getColor(R.color.theme_blue));
        }

        //reqRaisedDate
        try {
            // The creation time is expected with fractional seconds and rendered as day, month,
            // two-digit year and 12-hour time; if parsing throws, the raw text is shown.
            String srcFmt = "yyyy-MM-dd'T'HH:mm:ss.SS";
            String requiredFmt = "dd-MMM-yy hh:mma";
            holder.requestedTimeText.setText(DateUtils.reformatDate(reqCreatedAt, srcFmt, requiredFmt));
        } catch (Exception ex) {
            // fall back to the unformatted date
            holder.requestedTimeText.setText(reqCreatedAt);
            ex.printStackTrace();
        }
        // This replaces the text set just above, so the field ends up with only the day in
        // dd-MMM-yy form, or the raw value when it doesn't parse.
        holder.requestedTimeText.setText(formatDisplayDate(reqCreatedAt, "yyyy-MM-dd'T'HH:mm:ss.SS"));

        //Period From to
        if (consentItem.isAuthRequest()) {
            // authorization requests
            // Hide the period layout
            holder.periodLayout.setVisibility(View.GONE);
        } else {
            // consent, locker, subscription
            // Show the period layout
            holder.periodLayout.setVisibility(View.VISIBLE);
        }
        holder.periodText.setText(period);
        holder.statusText.setText(status);
        holder.requestTimeText.setText("");

        // Stays empty when the creation time is blank, null or unparsable, so a recycled row shows
        // no time left over from an earlier item.
        String createdDateInString = "";
        try {
            if (!reqCreatedAt.trim().isEmpty()) {
                createdDateInString = formatDisplayTime(reqCreatedAt, "yyyy-MM-dd'T'HH:mm:ss.SS");
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
        holder.requestTimeText.setText(createdDateInString);
        // set data model class as tag which uses for item click event
        holder.cardView.setTag(consentItem);

        // add OnClickListener event
        holder.cardView.setOnClickListener(view -> {
            // The item comes from the card's tag, set at the latest bind, rather than from a
            // captured position.
            ConsentItem selectedItem = (ConsentItem) view.getTag();

            // Stored for every request type before the type checks, including when the
            // subscription branch later returns early.
            AbhaDetailsFragment.setSelectedConsent(selectedItem);
            // consent list
            if (selectedItem.isConsentRequest()) {
                if (showApprovedOnly) {
                    // EXPIRED must match exactly after trimming, while DENIED ignores case. Either
                    // status opens ConsentRequestViewActivity with consentStatus set to the
                    // uppercase value.
                    if (selectedItem.getConsentRequest().getStatus().trim().equals("EXPIRED") || selectedItem.getConsentRequest().getStatus().trim().equalsIgnoreCase("DENIED")) {
                        Intent intent = new Intent(context, ConsentRequestViewActivity.class);
                        if (selectedItem.getConsentRequest().getStatus().trim().equals("EXPIRED")) {
                            intent.putExtra("consentStatus", "EXPIRED");
                        }
                        if (selectedItem.getConsentRequest().getStatus().trim().equalsIgnoreCase("DENIED")) {
                            intent.putExtra("consentStatus", "DENIED");
                        }
                        context.startActivity(intent);
                    } else {
                        // Any other approved status opens the edit screen keyed by the consent
                        // request id.
                        String consentRequestId = selectedItem.getConsentRequest().getId();

                        Intent intent = new Intent(context, ConsentRequestEditActivity.class);
                        intent.putExtra("consentRequestId", consentRequestId);
                        context.startActivity(intent);
                    }

                } else {
                    // Pending consent requests start the detail screen with request code 7777, the
                    // same code the auth and subscription branches use; pending locker requests
                    // use 6060.
                    Intent intent = new Intent(context, ConsentRequestDetail.class);
                    ((Activity) context).startActivityForResult(intent, 7777);
                }
            } else if (selectedItem.isLockerRequest()) {
                // The locker request is placed on the application object before either locker
                // screen starts.
                DriefCaseApplication.setLockerSetupRequest(selectedItem.getLockerRequest());
                if (showApprovedOnly) {
                    Intent intent = new Intent(context, LockerRequestUpdateActivity.class);
                    // Always true here, since this branch runs only in approved mode.
                    intent.putExtra("isApprovedLockerDetail", showApprovedOnly);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LockerRequestDetailActivity.class);
                    ((Activity) context).startActivityForResult(intent, 6060);
                }
            } else if (selectedItem.isAuthRequest()) {
                // auth requests
                Intent intent = new Intent(context, UserAuthRequestDetailActivity.class);
                // Both modes open the same screen, and the list's mode is passed along as this
                // flag.
                intent.putExtra("isApprovedAuthRequest", showApprovedOnly);
                ((Activity) context).startActivityForResult(intent, 7777);
            } else if (selectedItem.isSubscriptionRequest()) {
                // subscription requests
                if (selectedItem.getSubscriptionRequest().getId() != null && !selectedItem.getSubscriptionRequest().getId().isEmpty() &&
                        !selectedItem.getSubscriptionRequest().getId().equalsIgnoreCase("null")) {
                    // there is Subscription Request details
                } else {
                    // Reached when the subscription id is null, empty or the text null in any
                    // letter case. The toast replaces navigation, and return skips the screen
                    // launch.
                    ToastHelper.getInstance().show((Activity) context, "Subscription Request details not available");
                    return;
                }
                Intent intent = null;
                // Approved subscriptions open the active-subscription edit screen with the id, and
                // pending ones open the detail screen without extras; both start with request code
                // 7777.
                if (showApprovedOnly) {
                    String subscriptionId = selectedItem.getSubscriptionRequest().getId();
                    // active
                    intent = new Intent(context, ActiveSubscriptionRequestEditActivity.class);
                    intent.putExtra("subscriptionId", subscriptionId);
                } else {
                    // pending
                    intent = new Intent(context, UserSubscriptionRequestDetailActivity.class);
                }
                ((Activity) context).startActivityForResult(intent, 7777);
            }
        });
    }

    /**
     * The request's creation day as dd-MMM-yy, or the text as it came when it doesn't parse.
     */
    private static String formatDisplayDate(String date, String format) {
        // Any exception from DateUtils is caught and the input is returned unchanged, so the row
        // falls back to the server's text.
        try {
            return DateUtils.reformatDate(date, format, "dd-MMM-yy");
        } catch (Exception e) {
            return date;
        }
    }

    /**
     * The request's creation time of day as hh:mm a.
     */
    private static String formatDisplayTime(String date, String format) throws java.text.ParseException {
        // Unlike formatDisplayDate, this lets parse failures propagate; bindItem catches them and
        // leaves the time empty.
        return DateUtils.reformatDate(date, format, "hh:mm a");
    }
}

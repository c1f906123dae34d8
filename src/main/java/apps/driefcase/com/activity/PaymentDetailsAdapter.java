/*
 * RecyclerView adapter for the payment-details list. Each row is either an older
 * ScanAndPayPaymentDetails entry, shown as a single "title ₹ amount" line, or a
 * ScanAndPayPaymentV3Details category, shown as a heading with a nested vertical list of its
 * services. The row type is checked per position, so one list may mix both kinds. The listener
 * given at construction is handed to every nested PaymentSubItemsAdapter, which carries service
 * clicks back to the caller.
 */
package apps.driefcase.com.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ScanAndPayPaymentDetails;
import apps.driefcase.com.model.ScanAndPayPaymentV3Details;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import unnamed.ScanAndPayDetailsView;
import unnamed.ScanAndPayView;

public class PaymentDetailsAdapter extends RecyclerView.Adapter {

    /**
     * Both analytics handles are fetched from the context once in the constructor; no method shown
     * here reads them.
     */
    private final FirebaseAnalytics analytics;
    private final CleverTapAPI cleverTap;
    /**
     * ScanAndPayPaymentV3Details categories, or the older ScanAndPayPaymentDetails rows.
     */
    private final ArrayList categories;
    private final Context context;
    private final ScanAndPayView serviceClickListener;
    /**
     * Stored as given and not read by any method shown here.
     */
    String screenName;
    /**
     * Shared by every nested sub-item adapter this adapter creates; it may be null when the
     * four-argument constructor is used.
     */
    private PaymentDetailsListener listener;

    /**
     * Holds the heading text and the nested list; older payment rows use only the heading.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {



        TextView categoryName;
        RecyclerView subItemsList;


        public CategoryViewHolder(View view) {
            super(view);
            categoryName = view.findViewById(R.id.tvCategoryName);
            subItemsList = view.findViewById(R.id.rvCategorySubItems);

        }
    }

    public PaymentDetailsAdapter(Context context, ArrayList categories, String screenName, ScanAndPayView scanAndPayView, PaymentDetailsListener listener) {
        this.context = context;
        this.categories = categories;
        this.screenName = screenName;
        this.serviceClickListener = scanAndPayView;
        this.analytics = FirebaseAnalytics.getInstance(context);
        this.cleverTap = CleverTapAPI.getDefaultInstance(context);
        this.listener= listener;
    }

    /**
     * Delegates with a null click view and a null listener, so sub-item adapters built from this
     * instance receive no listener.
     */
    public PaymentDetailsAdapter(Context context, ArrayList categories, String screenName, ScanAndPayDetailsView detailsView) {
        this(context, categories, screenName, (ScanAndPayView) null, null);
    }

    /**
     * The item type decides the layout of each row, because both kinds share the same inflated
     * view.
     */
    public void bindCategory(final PaymentDetailsAdapter.CategoryViewHolder categoryViewHolder, int position) {
        // ScanAndPayActivity (V2) hands the older rows, one payment each: its title and amount.
        if (this.categories.get(position) instanceof ScanAndPayPaymentDetails) {
            ScanAndPayPaymentDetails payment = (ScanAndPayPaymentDetails) this.categories.get(position);
            // Example: title "Consultation" and amount 500 display as "Consultation  ₹ 500", with
            // two spaces before the rupee sign.
            categoryViewHolder.categoryName.setText(payment.getTitle() + "  ₹ " + payment.getAmount());
            return;
        }
        // Any element that is not the older type is cast to the V3 type, so a third kind of
        // element would throw ClassCastException during binding.
        final String categoryName = ((ScanAndPayPaymentV3Details) this.categories.get(position)).getCategory();
        categoryViewHolder.categoryName.setText(categoryName);
         final PaymentSubItemsAdapter paymentSubItemsAdapter = new PaymentSubItemsAdapter(((ScanAndPayPaymentV3Details) this.categories.get(position)).getServices(),listener);
        // A new layout manager and sub-adapter are set on every bind, so a recycled holder always
        // shows the services of its current position.
        categoryViewHolder.subItemsList.setLayoutManager(new LinearLayoutManager(categoryViewHolder.itemView.getContext()));

        categoryViewHolder.subItemsList.setAdapter(paymentSubItemsAdapter);
    }

    @Override
    public PaymentDetailsAdapter.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only for layout parameters; with attachToRoot false the
        // RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.payment_details_list_v3_adapter, parent, false);

        return new PaymentDetailsAdapter.CategoryViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((PaymentDetailsAdapter.CategoryViewHolder) holder, position);
    }

    public interface PaymentDetailsListener {
        void onServiceClicked();
    }
}

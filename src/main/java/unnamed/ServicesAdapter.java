/*
 * Shows a list of service models in a RecyclerView, each row with a circular-cropped image, a
 * title and an optional discount label. onCreateViewHolder inflates the row layout and caches its
 * views in ServiceViewHolder; onBindViewHolder casts the holder and delegates to bindService,
 * which reads the model at that position. Tapping a row's image replaces the navigation activity's
 * content with a ServicesFragment.
 */
package unnamed;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.model.GetAllServicesModel;

import com.bumptech.glide.Glide;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class ServicesAdapter extends RecyclerView.Adapter {
    /**
     * Raw list whose elements are cast to GetAllServicesModel when bound; its size is the item
     * count.
     */
    private final List services;
    private final Context context;
    private FirebaseAnalytics mFirebaseAnalytics;
    private CleverTapAPI clevertapDefaultInstance;

    public ServicesAdapter(Context context, List services) {
        this.services = services;
        this.context = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        clevertapDefaultInstance = CleverTapAPI.getDefaultInstance(context);
    }

    public void bindService(ServiceViewHolder holder, int position) {
        GetAllServicesModel service = (GetAllServicesModel) services.get(position);

        // Load image using Glide
        Glide.with(context).load(service.getSmallimageurl())
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.image);

        // Set title
        holder.title.setText(service.getServicetitle());

        // Show/Hide discount text
        if (service.getServiceoffertext().isEmpty() || service.getServiceoffertext().equalsIgnoreCase("null")) {
            // Empty offer text or the literal string "null" hides the label.
            holder.discountLayout.setVisibility(View.GONE);
        } else {
            holder.discountText.setText(service.getServiceoffertext());
            // Setting VISIBLE explicitly matters because a recycled holder may have had the label
            // hidden for an earlier row.
            holder.discountLayout.setVisibility(View.VISIBLE);
        }

        // Set click listener
        holder.image.setOnClickListener(v -> AppNavigationActivity.getInstance().replaceFragment(new ServicesFragment()));
    }


    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.dashboard_hidden_services_layout, parent, false);
        return new ServiceViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return services.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindService((ServiceViewHolder) holder, position);
    }

    static class ServiceViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        LinearLayout discountLayout;
        TextView discountText;

        /**
         * Looks up the row's views once per holder so binding avoids repeated findViewById calls,
         * and applies the app font to the row's parent group.
         */
        public ServiceViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivSliderServiceCard);
            title = itemView.findViewById(R.id.tvSliderServiceName);
            discountLayout = itemView.findViewById(R.id.discountLayout);
            discountText = itemView.findViewById(R.id.tvDiscount);
            ViewGroup parent = itemView.findViewById(R.id.parent);
            AppConstants.applyFontRecursively(parent);
        }
    }
}

/*
 * Shows service banners in a RecyclerView, loading each image with Glide and opening a service
 * page when a banner is tapped. A tap looks up the banner's service id among the app's selected
 * services to get the page URL, title, detail id and short code. It then logs the tap to Firebase
 * Analytics and CleverTap and swaps in a web view fragment through AppNavigationActivity. URLs
 * that contain "Amazon" go through a camera permission check first. If any permission is missing,
 * the bundle is saved in DriefCaseApplication and a permission request is raised instead of
 * navigating.
 */
package unnamed;

import com.bumptech.glide.request.RequestOptions;

import com.clevertap.android.sdk.CleverTapAPI;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.model.GetAllServicesDetailsModel;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BannerSliderAdapter extends RecyclerView.Adapter {
    /**
     * Adapter positions index straight into this list, so changes to it must be reported to the
     * adapter.
     */
    private final List<ServiceCardItem> banners;
    private final Context context;

    private FirebaseAnalytics firebaseAnalytics;
    private CleverTapAPI cleverTapApi;

    public BannerSliderAdapter(Context context, List<ServiceCardItem> banners) {
        this.context = context;
        this.banners = banners;

        // Both analytics clients are fetched once here and reused for every tap.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        cleverTapApi = CleverTapAPI.getDefaultInstance(context);
    }

    /**
     * Collects the camera-related permissions not yet granted, using one list on API 33 and above
     * and the other list below that. If any are missing, the context must be an Activity for the
     * cast, and the request uses code 2006. On API above 28 NoCacheWebViewFragment is used,
     * otherwise NoCacheWebViewFragment2.
     */
    private void navigateAfterPermissions(Bundle bundle) {
        List<String> permissionsNeeded = new ArrayList<>();
        int sdk = Build.VERSION.SDK_INT;

        if (sdk >= 33) {
            for (String p : DashboardFragment.cameraPermissions) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeeded.add(p);
                }
            }
        } else {
            for (String p : DashboardFragment.CAMERA_PERMISSIONS) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeeded.add(p);
                }
            }
        }

        if (!permissionsNeeded.isEmpty()) {
            // Kept in application state because this path returns without opening the page.
            DriefCaseApplication.setSavedState(bundle);
            ActivityCompat.requestPermissions(
                    (Activity) context,
                    permissionsNeeded.toArray(new String[0]),
                    2006
            );
            return;
        }

        // Permissions already granted -> open fragments directly
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            Fragment fragment = new NoCacheWebViewFragment();
            fragment.setArguments(bundle);
            AppNavigationActivity.getInstance().replaceFragment(fragment);
        } else {
            Fragment fragment = new NoCacheWebViewFragment2();
            fragment.setArguments(bundle);
            AppNavigationActivity.getInstance().replaceFragment(fragment);
        }
    }


    /**
     * Starts from the banner's title and empty URL, detail id and short code. If no selected
     * service matches, a WebViewFragment is still opened with an empty URL.
     */
    private void onBannerClicked(int position, View v) {
        String serviceId =  banners.get(position).getServiceId();
            String serviceTitle = banners.get(position).getTitle();
            String serviceDeeplink = "";
        String serviceDetailsId = "";
        String shortCode = "";
            ArrayList selectedServices = DriefCaseApplication.getSelectedItems();
            try {
                for (int i = 0; i < selectedServices.size(); i++) {
                    // The first match wins. A selected service with a null id is skipped.
                    if (java.util.Objects.equals(serviceId, ((GetAllServicesDetailsModel) selectedServices.get(i)).getServiceid()))
                    {
                        serviceDeeplink = ((GetAllServicesDetailsModel) selectedServices.get(i)).getInappurl();
                        serviceTitle = ((GetAllServicesDetailsModel) selectedServices.get(i)).getServicedetailtitle();
                        serviceDetailsId = ((GetAllServicesDetailsModel) selectedServices.get(i)).getServicedetailsid();
                        shortCode = ((GetAllServicesDetailsModel) selectedServices.get(i)).getShortcode();
                        break;
                    }
                }
                final Bundle bundle = new Bundle();
                // The user id is appended as-is, e.g. a URL ending in "?userid=" ends with the id
                // after it. The check looks for "userid" anywhere in the URL, not only at the end.
                if (serviceDeeplink.contains("userid")) {
                    serviceDeeplink += DriefCaseApplication.getAppUserId();
                }
                // These three keys are the arguments handed to whichever web view fragment opens
                // the page.
                bundle.putString("webViewUrl", serviceDeeplink);
                bundle.putBoolean("enableJavaScript", true);
                bundle.putString("webPageTitle", serviceTitle);

                try {
                    Bundle firebaseBundle = new Bundle();
                    firebaseBundle.putString("PartnerURL", serviceDeeplink);
                    firebaseAnalytics.logEvent("dfc3_dsb_services_we_offer_image_clicked", firebaseBundle);

                    HashMap<String, Object> cleverTapMap = new HashMap<>();
                    cleverTapMap.put("PartnerURL", serviceDeeplink);
                    cleverTapApi.pushEvent("DFC3 Dashboard Services We Offer Image Clicked", cleverTapMap);
                } catch (Exception analyticsException) {
                    // A failure in analytics is printed and navigation still goes ahead.
                    analyticsException.printStackTrace();
                }

                // The match is case-sensitive, so only URLs containing "Amazon" take the
                // permission path.
                if (serviceDeeplink.contains("Amazon")) {
                    navigateAfterPermissions(bundle);
                } else {
                    Fragment fragment;
                    // Above API 28 (Android P) WebViewFragment is used, and older devices get
                    // LegacyWebViewFragment.
                    if (Build.VERSION.SDK_INT>Build.VERSION_CODES.P) {
                        fragment = new WebViewFragment();
                    } else {
                        fragment = new LegacyWebViewFragment();
                    }
                    fragment.setArguments(bundle);
                    AppNavigationActivity.getInstance().replaceFragment(fragment);
                }
                // Set on both paths, even when navigation is held back for permissions; if nothing
                // matched, empty strings are stored.
                DriefCaseApplication.setLastUsedServiceId(serviceDetailsId);
                DriefCaseApplication.setLastUsedShortCode(shortCode);
            }catch (Exception e)
            {
                // An exception in lookup or navigation is printed, and the rest of the
                // click is skipped.
                e.printStackTrace();
            }
    }

    /**
     * Loads the image center-cropped, with Glide's DATA disk cache keeping the fetched source data
     * on disk. The listener captures the position given at bind time, so the items must be rebound
     * when they move.
     */
    public void bindBanner(BannerViewHolder holder, int position) {
        com.bumptech.glide.Glide.with(context).load(banners.get(position).getImageUrl())
                .apply(new RequestOptions().centerCrop()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).into(holder.bannerImage);

        holder.bannerImage.setOnClickListener(v->onBannerClicked(position,v));
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.banner_slider_layout, parent, false);
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates BannerViewHolder instances.
        bindBanner((BannerViewHolder) holder, position);
    }

    /**
     * Looks up the banner ImageView once for each inflated item view.
     */
    static class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView bannerImage;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerImage = itemView.findViewById(R.id.bannerImage);
        }
    }
}

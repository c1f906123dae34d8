/*
 * Shows each service as a circular image in a RecyclerView and, on a tap, opens that service's web
 * page or a bottom sheet of partner choices. onBindViewHolder loads the image and wires the click
 * to onBannerClicked, which looks up the service's detail rows among the application's selected
 * items. A service with at most one detail opens directly, while several fill a partner sheet
 * whose pick comes back through onPartnerSelected. Both open paths may append the user id, then
 * either request missing permissions or replace the current fragment with a web view fragment.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import com.clevertap.android.sdk.CleverTapAPI;
import android.Manifest;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.model.GetAllServicesDetailsModel;
import apps.driefcase.com.model.GetAllServicesModel;
import apps.driefcase.com.model.SaveUserStatusRequest;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServicesImagesAdapter extends RecyclerView.Adapter implements AppStateListener {

    /**
     * Permissions checked below Android 13; newer versions use the navigation activity's list
     * instead.
     */
    private static final String[] cameraPermissions =
            {
                    Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE
            };

    private class ServiceImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ServiceImageViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.serviceImage);
        }
    }

    /**
     * Must be an Activity, because permission requests and toasts cast it.
     */
    private final Context context;
    /**
     * Service rows shown by the list, cast to GetAllServicesModel on each read.
     */
    private final ArrayList services;
    /**
     * Detail rows taken from the application's selected items at construction and matched to
     * services by service id.
     */
    private final ArrayList serviceDetails;
    private final ImageRequestFactory statusRepository;
    private final FirebaseAnalytics analytics;
    private final com.clevertap.android.sdk.CleverTapAPI clevertapClient;
    private com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog;

    public ServicesImagesAdapter(Context context, ArrayList services) {
        this.context = context;
        this.services = services;
        this.statusRepository = new ReelsUserStatusImpl(context);
        this.serviceDetails = DriefCaseApplication.getSelectedItems();
        this.analytics = FirebaseAnalytics.getInstance(context);
        this.clevertapClient = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(context);
    }

    /**
     * Requests the permissions that are still missing, or opens the matching web view screen
     * when all of them are granted.
     *
     * @param extras    The bundle with the URL and settings passed to the web view.
     * @param isAmazon  true if the URL is an Amazon one; false otherwise.
     */
    private void requestPermissionsThenOpen(Bundle extras, boolean isAmazon) {
        List<String> missingPermissions = new ArrayList<>();

        // From Android 13 on, the navigation activity's permission list replaces the static camera
        // and storage pair.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            for (String permission : AppNavigationActivity.cameraPermission) {
                if (ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(permission);
                }
            }
        } else {
            for (String permission : cameraPermissions) {
                if (ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(permission);
                }
            }
        }

        // While any permission is missing, nothing is opened here. Each flow stores the bundle in
        // its own application slot and uses its own request code before asking.
        if (!missingPermissions.isEmpty()) {
            if (isAmazon) {
                DriefCaseApplication.setSavedState(extras);
                ActivityCompat.requestPermissions(
                        (Activity) context,
                        missingPermissions.toArray(new String[missingPermissions.size()]),
                        2006
                );
            } else {
                DriefCaseApplication.setExtrasBundle(extras);
                ActivityCompat.requestPermissions(
                        (Activity) context,
                        missingPermissions.toArray(new String[missingPermissions.size()]),
                        2005
                );
            }
        } else {
            if (isAmazon) {
                Fragment fragment;
                // Above Android 9 the first fragment class of each pair is used; older versions
                // get the second.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    fragment = new NoCacheWebViewFragment();
                } else {
                    fragment = new NoCacheWebViewFragment2();
                }
                fragment.setArguments(extras);
                AppNavigationActivity.getInstance().replaceFragment(fragment);
            } else {
                Fragment fragment;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    fragment = new WebViewFragment();
                } else {
                    fragment = new LegacyWebViewFragment();
                }
                fragment.setArguments(extras);
                AppNavigationActivity.getInstance().replaceFragment(fragment);
            }
        }
    }

    /**
     * Handles a tap on the banner at position. A service reporting more than one detail shows a
     * partner sheet of every matching detail. Otherwise the last matching detail, if any,
     * overrides the service's own title and URL before opening. A status request is then saved in
     * both branches, and any exception is printed and swallowed, which also skips that save.
     */
    private void onBannerClicked(int position, ServiceImageViewHolder holder, View view) {
        try {

            String inAppUrl = ((GetAllServicesModel) services.get(position)).getInAppURL();
            int totalServicesDetails = ((GetAllServicesModel) services.get(position)).getTotalServiceDetails();
            String shortCode;
            String servicedetailid = "";
            // For example, a service reporting 3 details with 2 matching rows shows a 2-row sheet,
            // and shortCode and servicedetailid end up holding the last matched row's values.
            if (totalServicesDetails > 1) {
                ArrayList listLinksInApp = new ArrayList();
                ArrayList listServices = new ArrayList();
                shortCode = "";
                for (int index = 0; index < serviceDetails.size(); index++) {
                    String serviceId = ((GetAllServicesModel) services.get(position)).getServiceid();
                    String serviceDetailId = ((GetAllServicesDetailsModel) serviceDetails.get(index)).getServiceid();
                    // Here ids match ignoring case, whereas the single-detail branch uses equals.
                    if (serviceId.equalsIgnoreCase(serviceDetailId)) {
                        String serviceDetailInapp = ((GetAllServicesDetailsModel) serviceDetails.get(index)).getInappurl();
                        String serviceDetailTitle = ((GetAllServicesDetailsModel) serviceDetails.get(index)).getServicedetailtitle();
                        servicedetailid = ((GetAllServicesDetailsModel) serviceDetails.get(index)).getServicedetailsid();
                        shortCode = ((GetAllServicesDetailsModel) serviceDetails.get(index)).getShortcode();
                        listServices.add(serviceDetailTitle);
                        listLinksInApp.add(serviceDetailInapp);
                    }
                }
                // Kept in a field so that onPartnerSelected can dismiss the sheet when a partner
                // is picked.
                bottomSheetDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(context);
                bottomSheetDialog.setContentView(R.layout.show_partners_list);
                RecyclerView rvPartnersList = bottomSheetDialog.findViewById(R.id.rv_partners_list);
                // This adapter is passed as the listener, so a pick in the sheet returns to
                // onPartnerSelected.
                PartnersListAdapter mAdapter = new PartnersListAdapter(context, listServices, listLinksInApp, this);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
                rvPartnersList.setLayoutManager(mLayoutManager);
                rvPartnersList.setAdapter(mAdapter);
                bottomSheetDialog.show();

            } else {

                String serviceId = ((GetAllServicesModel) services.get(holder.getAbsoluteAdapterPosition())).getServiceid();
                String serviceTitle = ((GetAllServicesModel) services.get(position)).getServicetitle();
                String serviceDetailId;

                shortCode = "";

                // Each match overwrites the previous one, so the last matching detail wins. With
                // no match, the service's own title and URL stay and both ids remain empty.
                for (int index = 0; index < serviceDetails.size(); index++) {
                    serviceDetailId = ((GetAllServicesDetailsModel) serviceDetails.get(index)).getServiceid();
                    if (serviceDetailId.equals(serviceId)) {
                        serviceTitle = ((GetAllServicesDetailsModel) serviceDetails.get(index)).getServicedetailtitle();
                        servicedetailid = ((GetAllServicesDetailsModel) serviceDetails.get(index)).getServicedetailsid();
                        inAppUrl = ((GetAllServicesDetailsModel) serviceDetails.get(index)).getInappurl();
                        shortCode = ((GetAllServicesDetailsModel) serviceDetails.get(index)).getShortcode();
                    }
                }

                // Recorded before the URL check, so it is stored even when the page cannot be
                // opened.
                DriefCaseApplication.setLastUsedServiceId(servicedetailid);
                DriefCaseApplication.setLastUsedShortCode(shortCode);

                if (!inAppUrl.isEmpty()) {
                    String webViewUrl = inAppUrl;
                    Bundle extras = new Bundle();

                    // A URL containing userid gets the app user id appended as-is. For example,
                    // ...?userid= becomes ...?userid=42 for user 42.
                    if (webViewUrl.contains("userid")) {
                        String userId = DriefCaseApplication.getAppUserId();
                        webViewUrl = webViewUrl + userId;
                    }

                    extras.putBoolean("enableJavaScript", true);
                    extras.putString("webViewUrl", webViewUrl);
                    extras.putBoolean("isServices", true);
                    extras.putString("webPageTitle", serviceTitle);

                    // The case-sensitive match chooses which fragment pair, application slot and
                    // request code are used.
                    boolean isAmazon = webViewUrl.contains("Amazon");

                    // region analytics
                    Bundle bundle = new Bundle();
                    bundle.putString("PartnerURL", webViewUrl);

                    HashMap<String, Object> map = new HashMap();
                    map.put("PartnerURL", webViewUrl);
                    // The same event goes to both analytics libraries, as a Bundle for Firebase
                    // and as a map for CleverTap.
                    analytics.logEvent("all_services_image_banner_clicked", bundle);
                    clevertapClient.pushEvent("All Services Image Banner clicked", map);

                    requestPermissionsThenOpen(extras, isAmazon);
                } else {
                    ToastHelper.getInstance().showToast((Activity) context, "Unable to access the service");
                }
            }

            // Reached in both branches after the sheet is shown or the page is opened or refused,
            // carrying the last matched ids or empty strings.
            SaveUserStatusRequest saveUserStatusRequest = new SaveUserStatusRequest();
            saveUserStatusRequest.setServicetype("MONETORY");
            saveUserStatusRequest.setIsloaded(1);
            saveUserStatusRequest.setIssubmitted(0);
            saveUserStatusRequest.setShortcode(shortCode);
            saveUserStatusRequest.setServicedetailid(servicedetailid);
            statusRepository.saveUserStatus(saveUserStatusRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPartnerSelected(String title, String inAppUrl, String longTitle, String serviceIcon) {

        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }

        if (inAppUrl != null) {
            // The literal text null counts as missing, just like null or an empty string.
            if (!inAppUrl.isEmpty() && !inAppUrl.equals("null")) {
                String webViewUrl = inAppUrl;
                Bundle extras = new Bundle();

                if (webViewUrl.contains("userid")) {
                    String userId = DriefCaseApplication.getAppUserId();
                    webViewUrl = webViewUrl + userId;
                }

                extras.putBoolean("enableJavaScript", true);
                extras.putString("webViewUrl", webViewUrl);

                boolean isAmazon = webViewUrl.contains("Amazon");
                requestPermissionsThenOpen(extras, isAmazon);

            } else {
                ToastHelper.getInstance().showToast
                        ((Activity) context, context.getString(R.string.partner_details_not_available));
            }
        } else {
            ToastHelper.getInstance().showToast
                    ((Activity) context, context.getString(R.string.partner_details_not_available));
        }
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {

        ServiceImageViewHolder viewHolder = (ServiceImageViewHolder) holder;
        String shortCode = ((GetAllServicesModel) services.get(index)).getShortcode();
        // These two short codes never show an image; the comparison ignores case.
        if (shortCode.equalsIgnoreCase("HealthRecord") || shortCode.equalsIgnoreCase("ABHACard")) {
            viewHolder.image.setVisibility(View.GONE);
        } else {
            String cardUrl = ((GetAllServicesModel) services.get(index)).getMediumimageurl();
            com.bumptech.glide.Glide.with(context)
                    .load(cardUrl)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(viewHolder.image);
            viewHolder.image.setVisibility(View.VISIBLE);
        }
        // The listener captures this bind's index, which onBannerClicked receives as position.
        viewHolder.image.setOnClickListener(view -> onBannerClicked(index, viewHolder, view));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.services_images_list_adapter, parent, false);
        return new ServiceImageViewHolder(view);
    }
}

/*
 * Shows a list of service images and acts on taps. The constructor copies the app-wide service and
 * service-detail lists into filtered local lists, dropping a fixed set of shortcodes and, for
 * services, any entry without a portrait image. A tap on a service with more than one detail opens
 * a bottom sheet listing that service's details. Otherwise it stores the first matching detail's
 * ids and a WebView extras bundle in DriefCaseApplication, calls openService and logs the tap to
 * Firebase Analytics and CleverTap. openService tells the listener, then opens the service URL if
 * the camera permission (plus storage below API 33) is granted, or requests the missing ones.
 * selectedPosition, written on each tap, is the row openService reads.
 */
package unnamed;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.GetAllServicesDetailsModel;
import apps.driefcase.com.model.GetAllServicesModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OurServicesAdapter extends RecyclerView.Adapter {
    /**
     * Source of serviceDetails, read only in the constructor.
     */
    private final ArrayList detailSourceList;
    /**
     * Filtered copies of the details, matched to a service by serviceid when that service is
     * tapped.
     */
    private final ArrayList serviceDetails;
    /**
     * Filtered copies of the services; the item count, image binding and tap handling all index
     * into this list.
     */
    private final ArrayList services;
    private final ImageRequestFactory statusService;
    /**
     * Source of services, read only in the constructor.
     */
    private final ArrayList serviceList;
    private final Context context;
    private final FirebaseAnalytics analytics;
    private final ServiceActionListener listener;
    private final CleverTapAPI clevertapClient;
    /**
     * Replaced by a new dialog on each multi-detail tap.
     */
    private BottomSheetDialog partnersSheet;
    /**
     * Written at the start of each tap and read by openService for the URL and title it opens.
     */
    private int selectedPosition;
    /**
     * Handed to each PartnersListAdapter built for the bottom sheet.
     */
    private AppStateListener callback;

    /**
     * Checked below API 33.
     */
    private static final String[] LEGACY_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Checked on API 33 (TIRAMISU) and above, where only the camera is required.
     */
    private static final String[] ANDROID_13_PERMISSIONS = {
            Manifest.permission.CAMERA
    };

    public OurServicesAdapter(Context context, ServiceActionListener listener, AppStateListener callback) {
        this.context = context;
        this.listener = listener;
        this.callback = callback;

        this.analytics = FirebaseAnalytics.getInstance(context);
        this.clevertapClient = CleverTapAPI.getDefaultInstance(context);

        // The app-wide lists are only read here; each kept entry is copied into a new model.
        this.serviceList = DriefCaseApplication.getSelectedDocuments();
        this.services = new ArrayList<>();

        this.detailSourceList = DriefCaseApplication.getSelectedItems();
        this.serviceDetails = new ArrayList<>();

        this.statusService = new ReelsUserStatusImpl(context, null);

        // Process main service list
        final int primarySize = serviceList.size();
        for (int i = 0; i < primarySize; i++) {
            String code = ((GetAllServicesModel) serviceList.get(i)).getShortcode();

            // Shortcodes are compared ignoring case, so "reels" is dropped as well. The shortcode
            // and portrait image are used without null checks, and nothing in the constructor
            // catches, so each source entry needs both set.
            boolean isExcluded = code.equalsIgnoreCase("DoctorConsult") ||
                    code.equalsIgnoreCase("HealthRecord") ||
                    code.equalsIgnoreCase("ABHACard") ||
                    code.equalsIgnoreCase("Exclusiveoffer") ||
                    code.equalsIgnoreCase("Reels");

            String portraitImg = ((GetAllServicesModel) serviceList.get(i)).getServiceportraitimage();

            // An empty portrait image also drops the entry, because binding loads only that image.
            if (!isExcluded && !portraitImg.isEmpty()) {
                // Only the fields set below are carried into the copy, and later setters on the
                // copy do not reach the app-wide entry.
                GetAllServicesModel item = new GetAllServicesModel();
                item.setShortcode(((GetAllServicesModel) serviceList.get(i)).getShortcode());
                item.setInAppURL(((GetAllServicesModel) serviceList.get(i)).getInAppURL());
                item.setServicesubtitle1(((GetAllServicesModel) serviceList.get(i)).getServicesubtitle1());
                item.setServicesubtitle2(((GetAllServicesModel) serviceList.get(i)).getServicesubtitle2());
                item.setMediumimageurl(((GetAllServicesModel) serviceList.get(i)).getMediumimageurl());
                item.setServiceid(((GetAllServicesModel) serviceList.get(i)).getServiceid());
                item.setIsdefault(((GetAllServicesModel) serviceList.get(i)).getIsdefault());
                item.setBigimageurl(((GetAllServicesModel) serviceList.get(i)).getBigimageurl());
                item.setServiceoffertext(((GetAllServicesModel) serviceList.get(i)).getServiceoffertext());
                item.setSmallimageurl(((GetAllServicesModel) serviceList.get(i)).getSmallimageurl());
                item.setServicetitle(((GetAllServicesModel) serviceList.get(i)).getServicetitle());
                item.setSortorder(((GetAllServicesModel) serviceList.get(i)).getSortorder());
                item.setTotalServiceDetails(((GetAllServicesModel) serviceList.get(i)).getTotalServiceDetails());
                item.setServiceportraitimage(((GetAllServicesModel) serviceList.get(i)).getServiceportraitimage());

                services.add(item);
            }
        }

        // Process details list
        final int detailsSize = detailSourceList.size();
        for (int i = 0; i < detailsSize; i++) {
            String code = ((GetAllServicesDetailsModel) detailSourceList.get(i)).getShortcode();

            // Uses the same exclusion set as for services. Details need no image because this
            // adapter never binds them to a view.
            boolean isExcluded = code.equalsIgnoreCase("DoctorConsult") ||
                    code.equalsIgnoreCase("HealthRecord") ||
                    code.equalsIgnoreCase("ABHACard") ||
                    code.equalsIgnoreCase("Exclusiveoffer") ||
                    code.equalsIgnoreCase("Reels");

            if (!isExcluded) {
                GetAllServicesDetailsModel detailItem = new GetAllServicesDetailsModel();
                detailItem.setShortcode(((GetAllServicesDetailsModel) detailSourceList.get(i)).getShortcode());
                detailItem.setServicedetailsid(((GetAllServicesDetailsModel) detailSourceList.get(i)).getServicedetailsid());
                detailItem.setInappurl(((GetAllServicesDetailsModel) detailSourceList.get(i)).getInappurl());
                detailItem.setServicedetailsubtitle1(((GetAllServicesDetailsModel) detailSourceList.get(i)).getServicedetailsubtitle1());
                detailItem.setServicedetailsubtitle2(((GetAllServicesDetailsModel) detailSourceList.get(i)).getServicedetailsubtitle2());
                detailItem.setMediumimageurl(((GetAllServicesDetailsModel) detailSourceList.get(i)).getMediumimageurl());
                detailItem.setServiceid(((GetAllServicesDetailsModel) detailSourceList.get(i)).getServiceid());
                detailItem.setBigimageurl(((GetAllServicesDetailsModel) detailSourceList.get(i)).getBigimageurl());
                detailItem.setSmallimageurl(((GetAllServicesDetailsModel) detailSourceList.get(i)).getSmallimageurl());
                detailItem.setServicedetailtitle(((GetAllServicesDetailsModel) detailSourceList.get(i)).getServicedetailtitle());
                detailItem.setSortorder(((GetAllServicesDetailsModel) detailSourceList.get(i)).getSortorder());

                serviceDetails.add(detailItem);
            }
        }
    }

    /**
     * Counts the filtered services, so excluded or imageless entries leave no gaps in the list.
     */
    @Override
    public int getItemCount() {
        if (services != null) {
            return services.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates ServiceViewHolder, so the cast holds.
        ServiceViewHolder viewHolder = (ServiceViewHolder) holder;

        try {
            if (!services.isEmpty()) {
                // Loads the portrait image circle-cropped. DiskCacheStrategy.DATA caches the
                // fetched source data, not the cropped result.
                RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(((GetAllServicesModel) services.get(position)).getServiceportraitimage())
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .diskCacheStrategy(DiskCacheStrategy.DATA);

                requestBuilder.into(ServiceViewHolder.getImageView(viewHolder));

                // The holder is captured rather than position, so the tap reads the holder's
                // current position instead of the one it was bound at.
                ServiceViewHolder.getImageView(viewHolder).setOnClickListener(view -> onServiceClicked(holder, view));
            }
        } catch (Exception e) {
            // A failure leaves the row without an image or listener; the exception is only
            // printed.
            e.printStackTrace();
        }
    }

    @Override
    @androidx.annotation.NonNull
    public ServiceViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.our_services_list, parent, false);

        return new ServiceViewHolder(view);
    }

    private void onServiceClicked(RecyclerView.ViewHolder holder, View view) {
        // Stored in the field so that openService, called below, uses the same row.
        selectedPosition = holder.getAbsoluteAdapterPosition();

        // More than one detail opens the sheet, while zero or one goes straight to the service. A
        // count of 3 lists every kept detail with that serviceid, which can be fewer than 3 if
        // some were excluded.
        if (((GetAllServicesModel) services.get(selectedPosition)).getTotalServiceDetails() > 1) {

            // Four parallel lists: index i in each describes the same detail, in serviceDetails
            // order.
            ArrayList titles = new ArrayList<>();
            ArrayList urls = new ArrayList<>();
            ArrayList shortcodes = new ArrayList<>();
            ArrayList ids = new ArrayList<>();

            for (int i = 0; i < serviceDetails.size(); i++) {
                // Service ids are compared ignoring case.
                if (((GetAllServicesModel) services.get(selectedPosition)).getServiceid().equalsIgnoreCase(((GetAllServicesDetailsModel) serviceDetails.get(i)).getServiceid())) {
                    String inappurl = ((GetAllServicesDetailsModel) serviceDetails.get(i)).getInappurl();
                    String title = ((GetAllServicesDetailsModel) serviceDetails.get(i)).getServicedetailtitle();
                    String shortcode = ((GetAllServicesDetailsModel) serviceDetails.get(i)).getShortcode();
                    String id = ((GetAllServicesDetailsModel) serviceDetails.get(i)).getServicedetailsid();

                    titles.add(title);
                    urls.add(inappurl);
                    shortcodes.add(shortcode);
                    ids.add(id);
                }
            }

            partnersSheet = new BottomSheetDialog(context);
            partnersSheet.setContentView(R.layout.show_partners_list);
            // The content view is set first so that this lookup can find the list inside the
            // sheet.
            RecyclerView partnersList = partnersSheet.findViewById(R.id.rv_partners_list);
            // Argument order is titles, urls, ids, shortcodes, unlike the order in which the lists
            // are filled.
            PartnersListAdapter partnersAdapter = new PartnersListAdapter(context, titles, urls, ids, shortcodes, callback);
            partnersList.setLayoutManager(new LinearLayoutManager(context));
            partnersList.setAdapter(partnersAdapter);
            partnersSheet.show();

        } else {
            // Stay empty when no detail matches, and the empty values are still stored as last
            // used.
            String servicedetailsid = "";
            String shortcode = "";

            // Only the first matching detail is taken.
            for (int i = 0; i < serviceDetails.size(); i++) {
                if (((GetAllServicesDetailsModel) serviceDetails.get(i)).getServiceid().equalsIgnoreCase(((GetAllServicesModel) services.get(holder.getAbsoluteAdapterPosition())).getServiceid())) {
                    servicedetailsid = ((GetAllServicesDetailsModel) serviceDetails.get(i)).getServicedetailsid();
                    shortcode = ((GetAllServicesDetailsModel) serviceDetails.get(i)).getShortcode();
                    break;
                }
            }

            // Stored before the URL check, so a service with an empty inAppURL still updates both
            // values.
            DriefCaseApplication.setLastUsedServiceId(servicedetailsid);
            DriefCaseApplication.setLastUsedShortCode(shortcode);

            try {
                String inAppURL = ((GetAllServicesModel) services.get(holder.getAbsoluteAdapterPosition())).getInAppURL();

                // An empty URL skips opening, but the analytics below are still sent.
                if (!inAppURL.isEmpty()) {
                    Bundle extras = new Bundle();
                    // The user id is appended at the very end, so this suits URLs that end with
                    // the userid parameter: "…?userid=" with id 42 becomes "…?userid=42". The
                    // contains check is case-sensitive.
                    if (inAppURL.contains("userid")) {
                        inAppURL = inAppURL + DriefCaseApplication.getAppUserId();
                    }
                    extras.putBoolean("enableJavaScript", true);
                    extras.putString("webViewUrl", inAppURL);
                    extras.putBoolean("isServices", true);
                    // Stored app-wide before openService runs, so whatever it opens can read the
                    // bundle.
                    DriefCaseApplication.setExtrasBundle(extras);

                    openService(holder.getAbsoluteAdapterPosition());
                }

                // The logged PartnerURL is the form with any user id appended.
                Bundle eventBundle = new Bundle();
                eventBundle.putString("PartnerURL", inAppURL);
                eventBundle.putString("ShortCode", ((GetAllServicesModel) services.get(holder.getAbsoluteAdapterPosition())).getShortcode());
                HashMap<String, Object> clevertaps = new HashMap<String, Object>();
                clevertaps.put("PartnerURL", inAppURL);
                clevertaps.put("ShortCode", ((GetAllServicesModel) services.get(holder.getAbsoluteAdapterPosition())).getShortcode());
                // The same two values go to Firebase and to CleverTap under different event names.
                analytics.logEvent("our_services_banner_image_clicked", eventBundle);
                clevertapClient.pushEvent("Our Services Banner Image Clicked", clevertaps);

            } catch (Exception e) {
                // Any exception skips the remaining steps, including the analytics.
                e.printStackTrace();
            }
        }
    }

    /**
     * Notifies the listener first, whatever the permission state, then checks the runtime
     * permissions that apply at this API level.
     */
    private void openService(int absoluteAdapterPosition) {
        try {
            listener.onServiceSelected(services, absoluteAdapterPosition);
            List<String> missingPermissions = new ArrayList<String>();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                for (String permission : ANDROID_13_PERMISSIONS) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        missingPermissions.add(permission);
                    }
                }
            } else {
                for (String permission : LEGACY_PERMISSIONS) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        missingPermissions.add(permission);
                    }
                }
            }

            // Opens the model's stored inAppURL without the user id appended in onServiceClicked;
            // the appended form is only in the extras bundle.
            if (missingPermissions.isEmpty()) {
                // All required permissions are already granted
                listener.openServiceUrl(((GetAllServicesModel) services.get(selectedPosition)).getInAppURL(),
                        ((GetAllServicesModel) services.get(selectedPosition)).getServicetitle());
            } else {
                // Some permissions are missing, request them
                String[] permissionsToRequest = missingPermissions.toArray(new String[missingPermissions.size()]);
                // The context must be an Activity, otherwise the cast throws and is caught below.
                // The result goes to that activity's onRequestPermissionsResult under request code
                // 2005, so no URL is opened here.
                ActivityCompat.requestPermissions((Activity) context, permissionsToRequest, 2005);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds a row's image and title views, looked up once per inflated row.
     */
    private class ServiceViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView titleView;

        public ServiceViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.serviceImage);
            this.titleView = view.findViewById(R.id.serviceTitle);
        }

        static ImageView getImageView(ServiceViewHolder viewHolder) {
            return viewHolder.imageView;
        }
    }
}

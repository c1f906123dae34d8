package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.heartrate.HeartRateMonitor;
import apps.driefcase.com.model.GetAllServicesDetailsModel;
import apps.driefcase.com.model.GetAllServicesModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Dashboard screen that lays services out in fixed slots by list index (indices 0 to 8), pages any
 * services from index 8 on, and opens a chosen service. The context field is cast to Activity for
 * permission requests and toasts, so it must hold the hosting Activity.
 */
public class DashboardFragment extends Fragment implements DashboardView, CarouselListener, AbhaActionHandler, ServiceActionListener, AppStateListener {
    private DashboardPresenter presenter;
    private Context context;
    private String emptyString = "";
    private long lastClickTime;
    private LocalDocumentStore abhaDatabase;
    private ServicesInteractor servicesInteractor;

    private ShimmerFrameLayout loadingShimmer;
    private ShimmerFrameLayout bannerShimmerTwo;
    private ArrayList abhaAddressDetails;
    private ArrayList abhaAddressTokens;
    private boolean isAbhaLinked;
    private boolean isAbhaLinked2;
    private String abhaAddress;
    private boolean hasAbhaAddresses = false;
    private boolean hasBanner;
    private TextView accountHintText;
    private TextView actionButton;
    private CardView abhaCard;
    private ImageView bannerView;
    private TextView consentText;
    private String consentId;
    private String consentDate;
    private String consentStatus;
    private String deeplinkTitle;
    private ImageView firstServiceCardImage;
    private ImageView fifthServiceCardImage;
    private ImageView fourthServiceCardImage;
    private ImageView secondServiceCardImage;
    private ImageView eighthServiceCardImage;
    private ImageView serviceImage3;
    private ImageView infoIcon;
    private ImageView serviceImage6;
    private ImageView familyIcon;
    private ImageView partnerImage;
    private TextView firstServiceName;
    private TextView firstDiscountText;
    private TextView secondDiscountText;

    private TextView headerTitle;
    private TextView serviceTitle3;
    private TextView serviceOffer3;

    private TextView fourthServiceName;
    private TextView fifthServiceName;
    private TextView errorMessage;
    private TextView serviceTitle6;
    private TextView serviceOffer6;
    private TextView serviceTitle7;
    private TextView serviceOffer7;
    private TextView eighthServiceName;
    private TextView ninthServiceName;
    private TextView fourthDiscountText;
    private TextView eighthDiscountText;
    private TextView ninthDiscountText;

    private LinearLayout gridContainer;
    private LinearLayout badgeContainer;
    private LinearLayout listContainer;
    private LinearLayout bannerContainer;
    private LinearLayout footerContainer;
    private LinearLayout bloodContainer;
    private LinearLayout llTop;
    private LinearLayout actionsLayout;
    private LinearLayout abhaCardLayout;
    private LinearLayout fourthDiscountLayout;
    private LinearLayout birthdayContainer;
    private LinearLayout eighthDiscountLayout;
    private LinearLayout partnerPlaceholderLayout;
    private LinearLayout partnerLayout;

    private LinearLayout bottomLinksContainer;
    private RelativeLayout promoContainer;

    private RelativeLayout firstServiceCardLayout;
    private RelativeLayout searchLayout;
    private RelativeLayout fourthServiceCardLayout;
    private RelativeLayout fifthServiceCardLayout;
    private RelativeLayout bannerContainer2;
    private RelativeLayout eighthServiceCardLayout;
    private RelativeLayout bottomBanner;

    private CardView cardOne;
    private CardView cardTwo;
    private CardView cardFour;
    private CardView cardFive;

    private LinearLayoutManager layoutManager;
    private BottomSheetDialog bottomSheetDialog;
    private int autoScrollPosition;
    private ShimmerFrameLayout healthCardsShimmer;
    private final Handler uiHandler;

    public void showAbhaAddressPicker(ArrayList abhaAddressList) {
        try {
            // A single address skips the picker and is checked at once. An empty list takes the
            // sheet path and shows a sheet with no rows. A null list throws, and the catch only
            // prints the trace.
            if (abhaAddressList.size() == 1) {
                onAbhaNumberChecked((String) abhaAddressList.get(0));

            } else {
                // A new sheet is built on every call and replaces the reference kept in the field.
                bottomSheetDialog = new BottomSheetDialog(context);
                bottomSheetDialog.setContentView(R.layout.show_abha_address_list);
                TextView selectAbhaTitle = bottomSheetDialog.findViewById(R.id.abhaListMainTitle);
                selectAbhaTitle.setText(getString(R.string.select_abha_address_for_kyc));
                RecyclerView rvAbhaList = bottomSheetDialog.findViewById(R.id.rv_abha_address_list);
                // The adapter gets this fragment as its handler, so a tapped row comes back
                // through the AbhaActionHandler callbacks.
                AbhaAddressAdapter adapter = new AbhaAddressAdapter(context, abhaAddressList, this);
                rvAbhaList.setLayoutManager(new LinearLayoutManager(context));
                rvAbhaList.setAdapter(adapter);
                bottomSheetDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * showPartnerBanner shows the image of the matching service detail
     * Details: falls back when no service detail matches or the image cannot be loaded
     */
    @Override
    public void showPartnerBanner(String shortcode, String serviceDetailsId) {
        // The literal text "null", in any case, counts as no shortcode. The shortcode must not be
        // null, because this check sits outside the try.
        if (!shortcode.isEmpty() && !shortcode.equalsIgnoreCase("null")) {
            ArrayList servicesDetailsList = DriefCaseApplication.getAllServicesDetails();
            try {
                for (int i = 0; i < servicesDetailsList.size(); i++) {
                    // Both the shortcode and the detail id must match, ignoring case. Only the
                    // first match is used, because of the return below.
                    if (shortcode.equalsIgnoreCase(((GetAllServicesDetailsModel) servicesDetailsList.get(i)).getShortcode())
                        && serviceDetailsId.equalsIgnoreCase(((GetAllServicesDetailsModel) servicesDetailsList.get(i)).getServicedetailsid())) {
                        Glide.with(context)
                            .load(((GetAllServicesDetailsModel) servicesDetailsList.get(i)).getMediumimageurl())
                            .r0(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // A failed image load still switches to the fallback services,
                                    // even after the partner layout below has been made visible.
                                    relayShowFallbackServices(DashboardFragment.this);
                                    // Returning false lets Glide go on with its own failure
                                    // handling for the target.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .diskCacheStrategy(DiskCacheStrategy.c)
                            .into(partnerImage);
                        partnerPlaceholderLayout.setVisibility(View.GONE);
                        bannerShimmerTwo.d();
                        bannerShimmerTwo.setVisibility(View.GONE);
                        partnerLayout.setVisibility(View.VISIBLE);
                        // The loop index is copied into a final local so the click lambda can
                        // capture it.
                        final int position = i;
                        partnerImage.setOnClickListener(v -> onPartnerImageClicked(servicesDetailsList, position, v));
                        return;
                    }
                }
                // Reached only when no detail matches. Any exception inside the loop also ends in
                // the fallback.
                showFallbackServices();
            } catch (Exception e) {
                e.printStackTrace();
                showFallbackServices();
            }
            return;
        }
        showFallbackServices();
    }

    // Splits the query of the URL into decoded key/value pairs, in order
    public Map getQueryParameters(URL url) {
        Map queryParameters = new LinkedHashMap<>();
        try {
            // URL.getQuery() returns null for a URL with no query. The exception is caught and an
            // empty map is returned. Example: "a=1&b=x%20y" gives {a=1, b="x y"}, in that order.
            for (String pair : url.getQuery().split("&")) {
                // A pair without "=" gives -1 here, so substring throws. The pairs decoded before
                // it are still returned. A pair such as "k=" maps k to "".
                int indexOf = pair.indexOf("=");
                String key = pair.substring(0, indexOf);
                Charset charset = StandardCharsets.UTF_8;
                // A repeated key keeps the position of its first occurrence but takes the value of
                // its last.
                queryParameters.put(URLDecoder.decode(key, charset), URLDecoder.decode(pair.substring(indexOf + 1), charset));
            }
            return queryParameters;
        } catch (Exception e) {
            e.printStackTrace();
            return queryParameters;
        }
    }

    /*
     * onServiceSelected opens the selected service
     * Details: a service with one detail opens its in-app page, a service with more details shows the partner list
     */
    @Override
    public void onServiceSelected(String shortcode) {
        try {
            ArrayList servicesList = DriefCaseApplication.getAllServices();
            ArrayList servicesDetailsList = DriefCaseApplication.getAllServicesDetails();
            String serviceId = "";
            int totalServiceDetails = 0;
            try {
                for (int i = 0; i < servicesList.size(); i++) {
                    // The first service whose shortcode matches, ignoring case, wins. If none
                    // matches, serviceId stays "" and totalServiceDetails stays 0, so nothing
                    // opens.
                    if (shortcode.equalsIgnoreCase(((GetAllServicesModel) servicesList.get(i)).getShortcode())) {
                        serviceId = ((GetAllServicesModel) servicesList.get(i)).getServiceid();
                        // This count comes from the service model, not from counting the details
                        // list. The two branches below trust it.
                        totalServiceDetails = ((GetAllServicesModel) servicesList.get(i)).getTotalServiceDetails();
                        break;
                    }
                }
                // With exactly one detail, the first detail carrying this service id is opened. If
                // its in-app URL is empty or "null", nothing opens and the method still returns.
                if (!serviceId.isEmpty() && totalServiceDetails == 1) {
                    for (int i = 0; i < servicesDetailsList.size(); i++) {
                        if (serviceId.equalsIgnoreCase(((GetAllServicesDetailsModel) servicesDetailsList.get(i)).getServiceid())) {
                            String inAppUrl = ((GetAllServicesDetailsModel) servicesDetailsList.get(i)).getInappurl();
                            if (!inAppUrl.isEmpty() && !inAppUrl.equalsIgnoreCase("null")) {
                                // The user id is appended to the end of the URL, wherever "userid"
                                // appears in it. Example: "page?userid=" with user id 42 becomes
                                // "page?userid=42". This check is case-sensitive.
                                if (inAppUrl.contains("userid")) {
                                    inAppUrl = inAppUrl + DriefCaseApplication.getUserId();
                                }
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("enableJavaScript", true);
                                bundle.putString("webViewUrl", inAppUrl);
                                bundle.putBoolean("isServices", true);
                                bundle.putString("webPageTitle", shortcode);
                                // The second argument is true only when the URL contains the given
                                // marker text, matched with case.
                                openAfterPermissions(bundle, inAppUrl.contains("Amazon"));
                            }
                            return;
                        }
                    }
                    return;
                }
                // Every detail with this service id is listed, so the number of rows can differ
                // from totalServiceDetails. A count of 0 shows nothing.
                if (totalServiceDetails > 1) {
                    ArrayList partnerTitles = new ArrayList<>();
                    ArrayList partnerUrls = new ArrayList<>();
                    for (int i = 0; i < servicesDetailsList.size(); i++) {
                        if (serviceId.equalsIgnoreCase(((GetAllServicesDetailsModel) servicesDetailsList.get(i)).getServiceid())) {
                            String inAppUrl = ((GetAllServicesDetailsModel) servicesDetailsList.get(i)).getInappurl();
                            // Titles and URLs are added together, so index i in both lists refers
                            // to the same partner.
                            partnerTitles.add(((GetAllServicesDetailsModel) servicesDetailsList.get(i)).getServicedetailtitle());
                            partnerUrls.add(inAppUrl);
                        }
                    }
                    bottomSheetDialog = new BottomSheetDialog(context);
                    bottomSheetDialog.setContentView(R.layout.show_partners_list);
                    RecyclerView rvPartnersList = bottomSheetDialog.findViewById(R.id.rv_partners_list);
                    PartnersAdapter adapter = new PartnersAdapter(context, partnerTitles, partnerUrls, this);
                    rvPartnersList.setLayoutManager(new LinearLayoutManager(context));
                    rvPartnersList.setAdapter(adapter);
                    bottomSheetDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Opens the heart rate monitor, asking for the needed permissions first
    @Override
    public void openHeartRateMonitor() {
        String[] permissions = AppNavigationActivity.heartRatePermissions;
        // Only the first permission in the array is checked. Any result other than 0 is treated as
        // not granted.
        if (PermissionHelper.checkSelfPermission(context, permissions[0]) != 0) {
            // The monitor is not started on this path. The answer arrives in the Activity's
            // permission callback with request code 2004.
            ActivityCompat.requestPermissions((Activity) context, permissions, 2004);
            return;
        }
        context.startActivity(new Intent(context, HeartRateMonitor.class));
    }

    /*
     * showServices shows all the services
     * Input: ArrayList, ArrayList, boolean
     * Output: Void
     * Details: showServices shows services, offers, banners
     */
    @Override
    public void showServices(ArrayList servicesList, ArrayList servicesDetailsList, boolean isOffline) {
        // The flag is cleared before the snackbar, so the message shows once per time it is set.
        // The message source depends on whether the app language is English.
        if (DriefCaseApplication.isFeatureEnabled()) {
            DriefCaseApplication.setFeatureEnabled(false);
            if (AppConstants.getAppLanguage().equalsIgnoreCase("English")) {
                showSnackbar(DriefCaseApplication.getLastDownloadId());
            } else {
                showSnackbar(DriefCaseApplication.getSupportPhone());
            }
        }
        // The loading shimmer is stopped and hidden before any service content is shown.
        loadingShimmer.d();
        loadingShimmer.setVisibility(View.GONE);
        abhaCardLayout.setVisibility(View.VISIBLE);
        // A non-empty list must hold at least three services, because indices 0 to 2 are read
        // below without a size check.
        if (!servicesList.isEmpty()) {
            RequestBuilder<Drawable> serviceImage = Glide.with(context)
                .load(((GetAllServicesModel) servicesList.get(0)).getSmallimageurl())
                .apply(new RequestOptions().i());
            serviceImage.diskCacheStrategy(DiskCacheStrategy.c).into(firstServiceCardImage);

            RequestBuilder<Drawable> serviceImage1 = Glide.with(context)
                .load(((GetAllServicesModel) servicesList.get(1)).getSmallimageurl())
                .apply(new RequestOptions().i());
            serviceImage1.diskCacheStrategy(DiskCacheStrategy.c).into(secondServiceCardImage);

            RequestBuilder<Drawable> serviceImage2 = Glide.with(context)
                .load(((GetAllServicesModel) servicesList.get(2)).getSmallimageurl())
                .apply(new RequestOptions().i());
            serviceImage2.diskCacheStrategy(DiskCacheStrategy.c).into(serviceImage3);

            firstServiceName.setText(((GetAllServicesModel) servicesList.get(0)).getServicetitle().replaceAll("\\n", "\n"));

            headerTitle.setText(((GetAllServicesModel) servicesList.get(1)).getServicetitle().replaceAll("\\n", "\n"));

            serviceTitle3.setText(((GetAllServicesModel) servicesList.get(2)).getServicetitle().replaceAll("\\n", "\n"));


            // An offer badge is shown only for offer text that is neither empty nor "null".
            // Otherwise the badge keeps whatever visibility it already had.
            if (!((GetAllServicesModel) servicesList.get(0)).getServiceoffertext().isEmpty() &&
                !((GetAllServicesModel) servicesList.get(0)).getServiceoffertext().equalsIgnoreCase("null")) {
                firstDiscountText.setText(((GetAllServicesModel) servicesList.get(0)).getServiceoffertext());
                birthdayContainer.setVisibility(View.VISIBLE);
            }

            if (!((GetAllServicesModel) servicesList.get(1)).getServiceoffertext().isEmpty() &&
                !((GetAllServicesModel) servicesList.get(1)).getServiceoffertext().equalsIgnoreCase("null")) {
                secondDiscountText.setText(((GetAllServicesModel) servicesList.get(1)).getServiceoffertext());
                llTop.setVisibility(View.VISIBLE);
            }
            if (!((GetAllServicesModel) servicesList.get(2)).getServiceoffertext().isEmpty() &&
                !((GetAllServicesModel) servicesList.get(2)).getServiceoffertext().equalsIgnoreCase("null")) {
                serviceOffer3.setText(((GetAllServicesModel) servicesList.get(2)).getServiceoffertext());
                actionsLayout.setVisibility(View.VISIBLE);
            }

            if (servicesList.size() >= 4) {
                fourthServiceName.setText(((GetAllServicesModel) servicesList.get(3)).getServicetitle().replaceAll("\\n", "\n"));
                if (!((GetAllServicesModel) servicesList.get(3)).getServiceoffertext().isEmpty() &&
                    !((GetAllServicesModel) servicesList.get(3)).getServiceoffertext().equalsIgnoreCase("null")) {
                    fourthDiscountText.setText(((GetAllServicesModel) servicesList.get(3)).getServiceoffertext());
                    fourthDiscountLayout.setVisibility(View.VISIBLE);
                }
                gridContainer.setVisibility(View.VISIBLE);

                RequestBuilder<Drawable> serviceImage3 = Glide.with(context)
                    .load(((GetAllServicesModel) servicesList.get(3)).getSmallimageurl())
                    .apply(new RequestOptions().i());
                serviceImage3.diskCacheStrategy(DiskCacheStrategy.c).into(fourthServiceCardImage);

                if (servicesList.size() >= 5) {
                    fifthServiceName.setText(((GetAllServicesModel) servicesList.get(4)).getServicetitle().replaceAll("\\n", "\n"));

                    if (!((GetAllServicesModel) servicesList.get(4)).getServiceoffertext().isEmpty() &&
                        !((GetAllServicesModel) servicesList.get(4)).getServiceoffertext().equalsIgnoreCase("null")) {
                        errorMessage.setText(((GetAllServicesModel) servicesList.get(4)).getServiceoffertext());
                        bannerContainer.setVisibility(View.VISIBLE);
                    }

                    RequestBuilder<Drawable> serviceImage4 = Glide.with(context)
                        .load(((GetAllServicesModel) servicesList.get(4)).getSmallimageurl())
                        .apply(new RequestOptions().i());
                    serviceImage4.diskCacheStrategy(DiskCacheStrategy.c).into(fifthServiceCardImage);
                }

                // Unused slots are hidden by exact size. At 4, cardOne and cardTwo are hidden. At
                // 5, only cardTwo is hidden.
                if (servicesList.size() == 4) {
                    cardOne.setVisibility(View.GONE);
                    cardTwo.setVisibility(View.GONE);
                } else if (servicesList.size() == 5) {
                    cardTwo.setVisibility(View.GONE);
                }

                if (servicesList.size() >= 6) {
                    RequestBuilder<Drawable> serviceImage5 = Glide.with(context)
                        .load(((GetAllServicesModel) servicesList.get(5)).getSmallimageurl())
                        .apply(new RequestOptions().i());
                    serviceImage5.diskCacheStrategy(DiskCacheStrategy.c).into(serviceImage6);

                    if (!((GetAllServicesModel) servicesList.get(5)).getServiceoffertext().isEmpty() &&
                        !((GetAllServicesModel) servicesList.get(5)).getServiceoffertext().equalsIgnoreCase("null")) {
                        serviceOffer6.setText(((GetAllServicesModel) servicesList.get(5)).getServiceoffertext());
                        bloodContainer.setVisibility(View.VISIBLE);
                    }

                    serviceTitle6.setText(((GetAllServicesModel) servicesList.get(5)).getServicetitle().replaceAll("\\n", "\n"));
                }

                // The badge row appears only from seven services on. At six or fewer it is hidden.
                if (servicesList.size() > 6) {
                    badgeContainer.setVisibility(View.VISIBLE);

                    if (servicesList.size() >= 7) {
                        RequestBuilder<Drawable> serviceImage6 = Glide.with(context)
                            .load(((GetAllServicesModel) servicesList.get(6)).getSmallimageurl())
                            .apply(new RequestOptions().i());
                        serviceImage6.diskCacheStrategy(DiskCacheStrategy.c).into(familyIcon);

                        if (!((GetAllServicesModel) servicesList.get(6)).getServiceoffertext().isEmpty() &&
                            !((GetAllServicesModel) servicesList.get(6)).getServiceoffertext().equalsIgnoreCase("null")) {
                            serviceOffer7.setText(((GetAllServicesModel) servicesList.get(6)).getServiceoffertext());
                            footerContainer.setVisibility(View.VISIBLE);
                        }

                        // At exactly 7 services, cardFour and cardFive are hidden. At exactly 8,
                        // only cardFive is hidden, as below.
                        if (servicesList.size() == 7) {
                            cardFour.setVisibility(View.GONE);
                            cardFive.setVisibility(View.GONE);
                        }
                        serviceTitle7.setText(((GetAllServicesModel) servicesList.get(6)).getServicetitle().replaceAll("\\n", "\n"));
                    }

                    if (servicesList.size() >= 8) {
                        RequestBuilder<Drawable> serviceImage7 = Glide.with(context)
                            .load(((GetAllServicesModel) servicesList.get(7)).getSmallimageurl())
                            .apply(new RequestOptions().i());
                        serviceImage7.diskCacheStrategy(DiskCacheStrategy.c).into(eighthServiceCardImage);

                        if (!((GetAllServicesModel) servicesList.get(7)).getServiceoffertext().isEmpty() &&
                            !((GetAllServicesModel) servicesList.get(7)).getServiceoffertext().equalsIgnoreCase("null")) {
                            eighthDiscountText.setText(((GetAllServicesModel) servicesList.get(7)).getServiceoffertext());
                            eighthDiscountLayout.setVisibility(View.VISIBLE);
                        }

                        if (servicesList.size() == 8) {
                            cardFive.setVisibility(View.GONE);
                        }
                        eighthServiceName.setText(((GetAllServicesModel) servicesList.get(7)).getServicetitle().replaceAll("\\n", "\n"));
                    }

                    // Index 8 is filled into the ninth slot here only at exactly nine services.
                    // The single-item branch further down fills the same views again.
                    if (servicesList.size() == 9) {
                        RequestBuilder<Drawable> serviceImage8 = Glide.with(context)
                            .load(((GetAllServicesModel) servicesList.get(8)).getSmallimageurl())
                            .apply(new RequestOptions().i());
                        serviceImage8.diskCacheStrategy(DiskCacheStrategy.c).into(bannerView);
                        if (!((GetAllServicesModel) servicesList.get(8)).getServiceoffertext().isEmpty() &&
                            !((GetAllServicesModel) servicesList.get(8)).getServiceoffertext().equalsIgnoreCase("null")) {
                            ninthDiscountText.setText(((GetAllServicesModel) servicesList.get(8)).getServiceoffertext());
                            listContainer.setVisibility(View.VISIBLE);
                        }
                        ninthServiceName.setText(((GetAllServicesModel) servicesList.get(8)).getServicetitle().replaceAll("\\n", "\n"));
                    }

                    // Every service from index 8 on is copied into a new model for paging.
                    // Example: 12 services give 4 pager items (indices 8 to 11). 7 or 8 services
                    // give none.
                    ArrayList paginationList = new ArrayList<>();
                    for (int i = 8; i < servicesList.size(); i++) {
                        GetAllServicesModel getAllServicesModel = new GetAllServicesModel();
                        getAllServicesModel.setInAppURL(((GetAllServicesModel) servicesList.get(i)).getInAppURL());
                        getAllServicesModel.setServicesubtitle1(((GetAllServicesModel) servicesList.get(i)).getServicesubtitle1());
                        getAllServicesModel.setServicesubtitle2(((GetAllServicesModel) servicesList.get(i)).getServicesubtitle2());
                        getAllServicesModel.setMediumimageurl(((GetAllServicesModel) servicesList.get(i)).getMediumimageurl());
                        getAllServicesModel.setServiceid(((GetAllServicesModel) servicesList.get(i)).getServiceid());
                        getAllServicesModel.setIsdefault(((GetAllServicesModel) servicesList.get(i)).getIsdefault());
                        getAllServicesModel.setBigimageurl(((GetAllServicesModel) servicesList.get(i)).getBigimageurl());
                        getAllServicesModel.setServiceoffertext(((GetAllServicesModel) servicesList.get(i)).getServiceoffertext());
                        getAllServicesModel.setSmallimageurl(((GetAllServicesModel) servicesList.get(i)).getSmallimageurl());
                        getAllServicesModel.setServicetitle(((GetAllServicesModel) servicesList.get(i)).getServicetitle().replaceAll("\\n", "\n"));
                        getAllServicesModel.setSortorder(((GetAllServicesModel) servicesList.get(i)).getSortorder());
                        getAllServicesModel.setTotalServiceDetails(((GetAllServicesModel) servicesList.get(i)).getTotalServiceDetails());
                        paginationList.add(getAllServicesModel);
                    }

                    if (!paginationList.isEmpty()) {
                        // From ten services on, index 8 and beyond go to the pager, the ninth card
                        // is hidden, and the pager card is shown. At exactly nine, the ninth card
                        // shows index 8 instead.
                        if (paginationList.size() > 1) {
                            setupServicesPager(paginationList);
                            cardFive.setVisibility(View.GONE);
                            abhaCard.setVisibility(View.VISIBLE);
                        } else {

                            if (!((GetAllServicesModel) servicesList.get(8)).getServiceoffertext().isEmpty() &&
                                !((GetAllServicesModel) servicesList.get(8)).getServiceoffertext().equalsIgnoreCase("null")) {
                                ninthDiscountText.setText(((GetAllServicesModel) servicesList.get(8)).getServiceoffertext());
                                listContainer.setVisibility(View.VISIBLE);
                            }
                            abhaCard.setVisibility(View.GONE);
                            ninthServiceName.setText(((GetAllServicesModel) servicesList.get(8)).getServicetitle().replaceAll("\\n", "\n"));
                            RequestBuilder<Drawable> serviceImage9 = Glide.with(context)
                                .load(((GetAllServicesModel) servicesList.get(8)).getSmallimageurl())
                                .apply(new RequestOptions().i());
                            serviceImage9.diskCacheStrategy(DiskCacheStrategy.c).into(bannerView);
                            cardFive.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Without pager items, both the pager card and the ninth card are hidden.
                        abhaCard.setVisibility(View.GONE);
                        cardFive.setVisibility(View.GONE);
                    }

                } else {
                    badgeContainer.setVisibility(View.GONE);
                }
            } else {
                // With fewer than four services, the grid and the badge row are both hidden.
                gridContainer.setVisibility(View.GONE);
                badgeContainer.setVisibility(View.GONE);
            }

            // Click handlers are set on every slot, hidden or not. Each handler gets the same two
            // lists that were passed into this call.
            firstServiceCardLayout.setOnClickListener(v -> onFirstActionClicked(servicesList, servicesDetailsList, v));

            promoContainer.setOnClickListener(v -> onSecondActionClicked(servicesList, servicesDetailsList, v));

            searchLayout.setOnClickListener(v -> onThirdActionClicked(servicesList, servicesDetailsList, v));

            fourthServiceCardLayout.setOnClickListener(v -> onFourthActionClicked(servicesList, servicesDetailsList, v));

            fifthServiceCardLayout.setOnClickListener(v -> onFifthActionClicked(servicesList, servicesDetailsList, v));

            cardTwo.setOnClickListener(v -> onSixthActionClicked(servicesList, servicesDetailsList, v));

            bannerContainer2.setOnClickListener(v -> onSeventhActionClicked(servicesList, servicesDetailsList, v));

            eighthServiceCardLayout.setOnClickListener(v -> onEighthActionClicked(servicesList, servicesDetailsList, v));

            bottomBanner.setOnClickListener(v -> onNinthActionClicked(servicesList, servicesDetailsList, v));

            // When offline, the default services are not loaded, and the action button and the
            // health-card shimmer are hidden instead.
            if (!isOffline) {
                showDefaultServices();
            } else {
                actionButton.setVisibility(View.GONE);
                healthCardsShimmer.setVisibility(View.GONE);
            }
        } else {
            // An empty list hides the whole card area and shows a toast. The toast needs context
            // to be an Activity.
            abhaCardLayout.setVisibility(View.GONE);
            ToastHelper.getInstance().showMessage((Activity) context, context.getString(R.string.unable_to_show_all_services));
        }
    }

}

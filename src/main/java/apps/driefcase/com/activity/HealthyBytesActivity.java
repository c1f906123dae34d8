/*
 * Shows a health content screen made of a featured article card, a sorted article list, a
 * horizontal reels slider, a banner ad and native ads placed in the slider. The banner is set up
 * once in onCreate. Each onStart clears the article list and asks a new DashboardRepository to
 * load articles. Reels are also loaded through the repository unless the app already holds a
 * non-empty reels list, in which case that list is shown directly. Results come back through the
 * DashboardDataListener methods onBlogsLoaded and onReelsLoaded. Both ad paths scan the same JSON
 * ad-config array for the first entry whose ad_banner_unit_type matches and whose is_enabled is
 * true, and they use that entry's ad_unit_id.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.HealthyBytes3ChildModel;

import com.bumptech.glide.Glide;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.DashboardDataListener;
import unnamed.DashboardRepository;
import unnamed.HealthyBytes3Adapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import apps.driefcase.com.model.AllReelsData;
import unnamed.NetworkUtils;
import unnamed.ReelsSliderAdapter;
import unnamed.ToastHelper;

public class HealthyBytesActivity extends AppBaseAppCompatActivity implements DashboardDataListener
{
    /**
     * Set by loadBannerAd from the first enabled landing-page banner entry, and left null if no
     * entry matches.
     */
    private String adUnitId;
    private CardView cardView;
    /**
     * Link of the article shown on the featured card, refreshed each time onBlogsLoaded fills the
     * list and read by onArticleClicked.
     */
    private String linkUrl;
    private LinearLayout adContainer;
    /**
     * Ensures at most one banner AdView is created and added to the container for this activity
     * instance.
     */
    private boolean adLoaded;
    private RecyclerView reelsSlider, healthyBytesList;
    private TextView titleView, subTitleView;
    private ImageView logoView, backButton;
    private Context context;
    private HealthyBytes3Adapter healthyBytesAdapter;
    private Button viewAllButton;

    /**
     * The same list instance backs the adapter, so clearing or refilling it changes what the
     * adapter shows; after sorting, element 0 feeds the featured card.
     */
    private final ArrayList<HealthyBytes3ChildModel> articles = new ArrayList<>();
    private FirebaseAnalytics analytics;
    private CleverTapAPI clevertapInstance;

    /**
     * Sorts ascending by sort order compared as floats, so entries with orders 3, 1, 2 end up as
     * 1, 2, 3. Items without a sort_order keep whatever default the model has.
     */
    private final Comparator<HealthyBytes3ChildModel> sortOrderComparator = (o1, o2) -> Float.valueOf(o1.getSortOrder()).compareTo(Float.valueOf(o2.getSortOrder()));

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.activity_healthy_bytes);
        context = this;
        AppConstants.applyFontRecursively((ViewGroup) findViewById(R.id.parent));
        analytics = FirebaseAnalytics.getInstance(context);
        clevertapInstance = CleverTapAPI.getDefaultInstance(context);
        DriefCaseApplication.setHostContext(context);
        healthyBytesList = findViewById(R.id.rv_healthy_bytes);
        titleView = findViewById(R.id.firstHealthyBytesTitle);
        subTitleView = findViewById(R.id.firstHealthyBytesSubTitle);
        logoView = findViewById(R.id.firstHealthyBytesLogo);
        cardView = findViewById(R.id.firstHealthyBytesCardView);
        reelsSlider = findViewById(R.id.rvReelsVideoSlider);
        adContainer = findViewById(R.id.adViewParent);
        // Called after adContainer is looked up, because loadBannerAd adds the new AdView into it.
        loadBannerAd();
        TextView tvHealthyBytesPageTitle = findViewById(R.id.tvHealthyBytesPageTitle);
        TextView tvTrendingArticles = findViewById(R.id.tvTrendingArticles);
        TextView tvHealthArticles = findViewById(R.id.tvHealthArticles);

        tvHealthyBytesPageTitle.setTypeface(DriefCaseApplication.getBoldTypeface());
        tvTrendingArticles.setTypeface(DriefCaseApplication.getBoldTypeface());
        tvHealthArticles.setTypeface(DriefCaseApplication.getBoldTypeface());
        backButton = findViewById(R.id.backBtn);
        // The back and view-all listeners are attached in onStart, not here.
        viewAllButton = findViewById(R.id.btnViewAllHealthyBytes);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        DashboardRepository dashboardRepository = new DashboardRepository(context, this);
        // Clearing and then notifying the adapter stops stale articles from showing while the
        // reload runs; the adapter exists only after the first onBlogsLoaded.
        articles.clear();
        if (healthyBytesAdapter != null) {
            healthyBytesAdapter.notifyDataSetChanged();
        }

        dashboardRepository.loadArticles();

        // Reusing the app-wide reels list skips the network call; only when it is empty is
        // loadReels asked to fetch reels and report back through onReelsLoaded.
        if (!DriefCaseApplication.getStepSummaries().isEmpty()) {
            showReels(DriefCaseApplication.getStepSummaries());
        }
        else {
            dashboardRepository.loadReels();
        }

        backButton.setOnClickListener(this::onBackClicked);

        viewAllButton.setOnClickListener(this::onViewAllClicked);
    }

    private void onBackClicked(View v)
    {
        // Back opens the navigation screen with the DontShowReview extra instead of just finishing
        // this screen.
        Intent dashboard = new Intent(context, AppNavigationActivity.class).putExtra("DontShowReview", true);
        startActivity(dashboard);
    }

    private void onViewAllClicked(View v)
    {
        // Without a network connection only a toast appears. With one, the tap is logged, and the
        // player opens only if the app-wide reels list is non-null and non-empty; otherwise
        // nothing else happens.
        if (NetworkUtils.isNetworkAvailable()) {
            analytics.logEvent("dfc3_healthy_bytes_view_all_btn_clicked", new Bundle());
            clevertapInstance.pushEvent("DFC3 Healthy Bytes View All Button Clicked");

            if (DriefCaseApplication.getStepSummaries() != null && !DriefCaseApplication.getStepSummaries().isEmpty()) {
                Intent intent = new Intent(context, NonMonitoryReelsVideoPlayback.class);
                startActivity(intent);
            }
        }
        else {
            ToastHelper.getInstance().showMessage((Activity) context, this.context.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * The listener is attached only after the list is known to be non-empty, so get(0) has an
     * element. The same title and link go to Firebase, CleverTap and the web-page intent.
     */
    private void onArticleClicked(View v)
    {
        Bundle bundle = new Bundle();
        bundle.putString("HealthyBytesURL", linkUrl);
        bundle.putString("HealthyBytesTitle", articles.get(0).getTitle());

        HashMap<String, Object> map = new HashMap<>();
        map.put("HealthyBytesURL", linkUrl);
        map.put("HealthyBytesTitle", articles.get(0).getTitle());

        analytics.logEvent("healthy_bytes_health_articles_clicked", bundle);
        clevertapInstance.pushEvent("Healthy Bytes Listing Health Articles Clicked", map);

        Intent intent = new Intent(context, AppNavigationActivity.class);
        intent.putExtra("OpenWebPage", true);
        intent.putExtra("webViewUrl", linkUrl);
        intent.putExtra("webPageTitle", articles.get(0).getTitle());
        intent.putExtra("openHealthyBytesBlog", true);
        startActivity(intent);
    }

    private void loadBannerAd()
    {
        // Stays false unless a matching enabled entry is found. Any JSON exception thrown before a
        // match, such as a missing key, leaves it false and no banner is created.
        boolean adEnabledForStage = false;

        try
        {
            if (DriefCaseApplication.getInAppAdConfigs() != null)
            {
                JSONArray ads = DriefCaseApplication.getInAppAdConfigs();

                for (int i = 0; i < ads.length(); i++)
                {
                    JSONObject adUnits = ads.getJSONObject(i);

                    String stage = adUnits.getString("ad_banner_unit_type");

                    // for health bytes page -> banner ad
                    if (stage.equalsIgnoreCase("adbanner.healthybytes.landingpage.banner.size250") && adUnits.getBoolean("is_enabled")) {
                        adUnitId = adUnits.getString("ad_unit_id");
                        adEnabledForStage = true;
                        break;
                    }
                }
            }
        }
        catch (Exception e) { AppUtils.logMessage("Exception", "Exception: " + e.getMessage()); }

        if (!adLoaded && adEnabledForStage)
        {
            adLoaded = true;

            AdView mAdView = new AdView(this);
            // MEDIUM_RECTANGLE is the standard 300x250 banner size.
            mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            mAdView.setAdUnitId(adUnitId);

            if (mAdView.getParent() != null)
                ((ViewGroup) mAdView.getParent()).removeView(mAdView);

            adContainer.addView(mAdView);

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            // The container is shown only once an ad actually loads and is hidden on failure, so a
            // failed request leaves no empty space.
            mAdView.setAdListener(new AdListener()
            {
                @Override
                public void onAdFailedToLoad(LoadAdError adError)
                {
                    super.onAdFailedToLoad(adError);
                    AppUtils.logMessage("DashboardFragment", "onAdFailedToLoad: " + adError.getMessage());
                    adContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded()
                {
                    super.onAdLoaded();
                    AppUtils.logMessage("DashboardFragment", "onAdLoaded");
                    adContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onReelsLoaded(ArrayList<AllReelsData> reelsArticles)
    {
        showReels(reelsArticles);
    }

    private void showReels(ArrayList<AllReelsData> reelsArticles)
    {
        // A new adapter is built on each call, so reels and any native ads added earlier are
        // replaced.
        ReelsSliderAdapter reelsAdapter = new ReelsSliderAdapter(context, reelsArticles, false);
        reelsSlider.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        reelsSlider.setAdapter(reelsAdapter);

        try
        {
            if (DriefCaseApplication.getInAppAdConfigs() != null) {

                JSONArray ads = DriefCaseApplication.getInAppAdConfigs();

                for (int i = 0; i < ads.length(); i++)
                {
                    JSONObject adUnits = ads.getJSONObject(i);

                    String stage = adUnits.getString("ad_banner_unit_type");

                    // Only the first enabled reels-thumbnail entry is used. Each native ad the
                    // loader returns is passed to reelsAdapter.addNativeAd, which places it among
                    // the reels.
                    if (stage.equalsIgnoreCase("adbanner.healthybytes.reels.thumbnail.banner.size") && adUnits.getBoolean("is_enabled"))
                    {
                        String adUnitId = adUnits.getString("ad_unit_id");

                        AdLoader adLoader = new AdLoader.Builder(this, adUnitId)
                                .forNativeAd(reelsAdapter::addNativeAd)
                                .build();

                        adLoader.loadAd(new AdRequest.Builder().build());

                        break;
                    }
                }
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Builds two models per item: one for this screen's list and one inserted into the app-wide
     * pendingNotifications. Both are inserted at index i, so with the list cleared in onStart the
     * articles keep JSON order until the sort. In pendingNotifications, any existing entries move
     * back.
     */
    @Override
    public void onBlogsLoaded(JSONArray articles)
    {
        try {
            int length = articles.length();
            for (int i = 0; i < length; i++) {
                JSONObject listItem = articles.getJSONObject(i);
                HealthyBytes3ChildModel notificationItem = new HealthyBytes3ChildModel();

                // Missing keys become empty strings, so the model setters and Html.fromHtml below
                // always receive non-null text.
                String title = listItem.has("title") ? listItem.getString("title") : "";
                String subTitle = listItem.has("subtitle") ? listItem.getString("subtitle") : "";
                String linkUrl = listItem.has("link") ? listItem.getString("link") : "";
                String imageUrl = listItem.has("featured_image") ? listItem.getString("featured_image") : "";

                HealthyBytes3ChildModel childModel = new HealthyBytes3ChildModel();
                childModel.setTitle(title);
                childModel.setSubTitle(subTitle);
                childModel.setImageUrl(imageUrl);

                // A sort_order value that is not numeric throws a JSON exception; the outer catch
                // then stops processing the remaining items.
                if (listItem.has("sort_order")) {
                    childModel.setSortOrder(listItem.getInt("sort_order"));
                }

                childModel.setLinkUrl(linkUrl);
                this.articles.add(i, childModel);

                // The notification gets an image URL only when one was supplied, while the list
                // model always receives it, possibly empty.
                if (!imageUrl.isEmpty()) {
                    notificationItem.setImageUrl(imageUrl);
                }
                notificationItem.setTitle(title);
                notificationItem.setLinkUrl(linkUrl);
                notificationItem.setSubTitle(subTitle);
                DriefCaseApplication.pendingNotifications.add(i, notificationItem);

                // Sorting and adapter binding happen once, on the last item. An empty array never
                // reaches this point, so no adapter is attached and the featured card is left
                // unchanged.
                if (i == length - 1) {
                    Collections.sort(this.articles, sortOrderComparator);

                    // The adapter is created once and reused across onStart cycles because it
                    // wraps the same articles list.
                    if (healthyBytesAdapter == null) {
                        healthyBytesAdapter = new HealthyBytes3Adapter(context, this.articles);
                    }
                    healthyBytesList.setLayoutManager(new LinearLayoutManager(context));
                    healthyBytesList.setAdapter(healthyBytesAdapter);
                }
            }

            // The featured card uses the lowest sort order after sorting, and its title and
            // subtitle are rendered as HTML.
            if (!this.articles.isEmpty())
            {
                this.titleView.setText(Html.fromHtml(this.articles.get(0).getTitle()));
                this.subTitleView.setText(Html.fromHtml(this.articles.get(0).getSubTitle()));
                linkUrl = this.articles.get(0).getLinkUrl();
                cardView.setOnClickListener(this::onArticleClicked);

                try {
                    // DiskCacheStrategy.DATA caches the downloaded source bytes on disk rather
                    // than the resized result.
                    Glide.with(context).load(this.articles.get(0).getImageUrl()).diskCacheStrategy(DiskCacheStrategy.DATA).into(logoView);
                } catch (Exception e) {
                    AppUtils.logMessage("Exception", "Error: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows a RecyclerView list of health articles with banner ad slots mixed in. The constructor
 * reads the in-app ad configs and finds the entry for this list. When ads are on, it builds its
 * own list with empty models inserted as ad slots. getItemViewType then maps positions to 101 for
 * ads and 102 for articles, and onCreateViewHolder and onBindViewHolder use those codes to pick
 * AdViewHolder or ArticleViewHolder. Ad holders share the adapter's adRequested flag, and a click
 * on an article logs to Firebase Analytics and CleverTap before opening the article page.
 */
package unnamed;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.model.HealthyBytes3ChildModel;

import com.bumptech.glide.Glide;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HealthyBytes3Adapter extends RecyclerView.Adapter{
    private final ArrayList<HealthyBytes3ChildModel> items;

    Context context;
    /**
     * adRequested is shared by every ad holder, so only the first bindAd call creates and loads a
     * banner.
     */
    private boolean adsEnabled, allAdsEnabled, adRequested = false;
    private final CleverTapAPI cleverTapApi;
    private String adUnitId;
    private final JSONArray adConfigs;
    private final FirebaseAnalytics analytics;

    private final long stableIdBase = 0L;

    public HealthyBytes3Adapter(Context context, ArrayList<HealthyBytes3ChildModel> items){
        this.context = context;
        this.analytics = FirebaseAnalytics.getInstance(context);
        this.cleverTapApi = CleverTapAPI.getDefaultInstance(context);
        this.adConfigs = DriefCaseApplication.getInAppAdConfigs();

        // Scans the configs in order and stops at the first whose type matches, enabled or not, so
        // any later matching entry is ignored.
        try{
            if (adConfigs.length() > 0) {
                for (int i = 0; i < adConfigs.length(); i++) {
                    JSONObject object = adConfigs.getJSONObject(i);
                    String adType = object.getString("ad_banner_unit_type");
                    if (adType.equalsIgnoreCase("adbanner.healthybytes")) {
                        // A parse error is caught below but keeps the flags already set: if
                        // is_enabled is true and isHealthyBytesAllAdsEnabled is missing, ads stay
                        // on with a single slot.
                        if (object.getBoolean("is_enabled")) {
                            adUnitId = object.getString("ad_unit_id");
                            adsEnabled = true;
                            if (object.getBoolean("isHealthyBytesAllAdsEnabled")) {
                                allAdsEnabled = true;
                            }
                        }
                        break;
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }


        // When ads are off the caller's list is used as is; otherwise a new list is built, so
        // later changes to the caller's list are not seen.
        if(adsEnabled){
            // Empty models mark the ad slots
            this.items = new ArrayList<>();

            // One slot goes before every third item: items a0 to a6 become a0 a1 a2 ad a3 a4 a5 ad
            // a6, with ads at positions 3 and 7, and fewer than four items give no slot.
            if(allAdsEnabled) {
                for (int i = 0; i < items.size(); i++) {
                    if((i % 3 == 0) && i != 0){
                        this.items.add(new HealthyBytes3ChildModel());
                    }

                    this.items.add(items.get(i));
                }
            }
            else{
                // One slot goes before the fourth item only, which puts it at position 3; with
                // three or fewer items no slot is added.
                for (int i = 0; i < items.size(); i++) {
                    if(i == 3){
                        this.items.add(new HealthyBytes3ChildModel());
                    }

                    this.items.add(items.get(i));
                }
            }
        }
        else{
            this.items = items;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 3 is taken as an ad whenever ads are on, which matches both insert schemes;
        // other slots are found by an empty title and image URL, and only in all-ads mode.
        if(adsEnabled){
            if(position == 3){
                return 101;
            }
            else if(items.get(position).getTitle().isEmpty() && items.get(position).getImageUrl().isEmpty() && allAdsEnabled){
                return 101;
            }

            return 102;
        }

        return 102;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HealthyBytes3ChildModel item = items.get(position);
        // Dispatches on the holder's type, not on the model; the item is fetched for every
        // position, but ad holders ignore it.
        switch (holder.getItemViewType()){
            case 101:
                ((AdViewHolder)holder).bindAd();
                break;

            case 102:
                ((ArticleViewHolder)holder).bind(item);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The ad layout is inflated from the parent's context, while article rows use the
        // adapter's context.
        if (viewType == 101) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.small_banner_ads, parent, false);
            return new AdViewHolder(view);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.healthy_bytes_3_list, parent, false);

        return new ArticleViewHolder(view);
    }

    private class AdViewHolder extends RecyclerView.ViewHolder{
        LinearLayout adViewParent;
        public AdViewHolder(View itemView) {
            super(itemView);
            adViewParent = itemView.findViewById(R.id.adViewParent);
        }

        /**
         * Only the first bindAd call across the adapter creates and loads an AdView; later ad
         * slots are made visible without an ad of their own, and an exception during setup hides
         * the slot.
         */
        public void bindAd(){
            try {
                adViewParent.setVisibility(View.VISIBLE);

                if(!adRequested){
                    adRequested = true;
                    AdView mAdView = new AdView(context);
                    mAdView.setAdSize(AdSize.BANNER);
                    mAdView.setAdUnitId(adUnitId);
                    adViewParent.addView(mAdView);

                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                    // The listener keeps the slot visible once the ad loads or opens, and hides it
                    // when loading fails.
                    mAdView.setAdListener(new AdListener(){
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            AppUtils.logMessage("HealthyBytes3Adapter", "onAdFailedToLoad: " + loadAdError.getMessage());
                            adViewParent.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            adViewParent.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            adViewParent.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
            catch (Exception e){
                AppUtils.logMessage("Exception", "Exception: "+e.getMessage());
                adViewParent.setVisibility(View.GONE);
            }
        }
    }

    private class ArticleViewHolder extends RecyclerView.ViewHolder{

        TextView titleView, subTitleView;
        private final ImageView logoView;
        CardView cardView;
        ProgressBar progressBar;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.healthyBytesCardView);
            titleView = itemView.findViewById(R.id.healthyBytesTitle);
            logoView = itemView.findViewById(R.id.healthyBytesLogo);
            subTitleView = itemView.findViewById(R.id.healthyBytesSubTitle);
            progressBar = itemView.findViewById(R.id.healthyBytesProgressBar);
        }

        /**
         * The same URL and title go to both analytics services, then AppNavigationActivity opens
         * with extras asking it to show that URL as a web page.
         */
        private void openArticle(HealthyBytes3ChildModel object, View view){
            Bundle bundle = new Bundle();
            bundle.putString("HealthyBytesURL", object.getLinkUrl());
            bundle.putString("HealthyBytesTitle", object.getTitle());

            Map<String, Object> properties = new HashMap<>();
            properties.put("HealthyBytesURL", object.getLinkUrl());
            properties.put("HealthyBytesTitle", object.getTitle());

            analytics.logEvent("dfc3_healthybyte_trending_articles_click", bundle);
            cleverTapApi.pushEvent("DFC3 Healthy Bytes Trending Articles Clicked", properties);

            Intent intent = new Intent(context, AppNavigationActivity.class);
            intent.putExtra("OpenWebPage", true);
            intent.putExtra("webViewUrl", object.getLinkUrl());
            intent.putExtra("webPageTitle", object.getTitle());
            intent.putExtra("openHealthyBytesBlog", true);
            context.startActivity(intent);
        }

        public void bind(HealthyBytes3ChildModel object){
            // Title and subtitle are parsed as HTML, so markup in them is rendered rather than
            // shown as text.
            titleView.setText(Html.fromHtml(object.getTitle()));
            subTitleView.setText(Html.fromHtml(object.getSubTitle()));
            // A load starts only for a non-empty URL. Otherwise the logo image is cleared, the
            // progress bar is hidden and the logo keeps the visibility from the layout or an
            // earlier bind.
            if(!object.getImageUrl().isEmpty()){
                progressBar.setVisibility(View.VISIBLE);
                logoView.setVisibility(View.VISIBLE);

                Glide.with(context)
                        .load(object.getImageUrl())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .apply(new RequestOptions().centerCrop())
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(logoView);
            }
            else{
                // Clearing cancels any load left over from this holder's earlier bind, so a
                // recycled row does not show an older logo.
                Glide.with(context).clear(logoView);
                logoView.setImageDrawable(null);
                progressBar.setVisibility(View.GONE);
            }

            // A null or empty title hides the whole card, so such models show as blank rows.
            if(object.getTitle() == null){
                cardView.setVisibility(View.GONE);
            }
            else if(object.getTitle().isEmpty()){
                cardView.setVisibility(View.GONE);
            }
            else{
                cardView.setVisibility(View.VISIBLE);
            }

            // The listener is replaced on each bind, so a click opens the model currently bound to
            // this holder.
            cardView.setOnClickListener(v -> {
                openArticle(object, v);
            });
        }
    }
}

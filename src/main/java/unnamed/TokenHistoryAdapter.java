/*
 * Feeds a RecyclerView with token history entries and, when configured, one banner ad row. The
 * constructor copies the given list into originalList and scans the in-app ad configs for the
 * entry matching a fixed unit type to set adEnabled and adUnitId. It then fills displayList, which
 * all positions refer to. Ad rows are placeholder models named "Ad"; getItemViewType marks them
 * 101, and onCreateViewHolder turns 101 into an AdViewHolder and anything else into a
 * TokenViewHolder. The filters rebuild displayList from originalList. Tapping a card records
 * analytics events and opens QRScannerActivity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.QRScannerActivity;
import apps.driefcase.com.model.TokenHistoryModel;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TokenHistoryAdapter extends RecyclerView.Adapter {

    private final Context                          context;
    /**
     * Copy of the constructor's list; every filter and rebuild starts from it, so removeItem never
     * touches it.
     */
    private final ArrayList<TokenHistoryModel>     originalList;
    /**
     * Holds what the RecyclerView shows; it may hold ad placeholder models that are absent from
     * originalList.
     */
    private final ArrayList<TokenHistoryModel>     displayList;
    private final FirebaseAnalytics                analytics;
    private final CleverTapAPI                     cleverTapInstance;
    /**
     * Shared by every holder, so a new AdView is created only after the previous one failed to
     * load, however often the ad row is rebound.
     */
    private       boolean                          adLoaded = false;
    /**
     * Stays null unless the matching ad config is enabled.
     */
    private       String                           adUnitId;
    private       boolean                          adEnabled;

    public TokenHistoryAdapter(Context context, List<TokenHistoryModel> tokenList) {
        this.context        = context;
        this.analytics      = FirebaseAnalytics.getInstance(context);
        cleverTapInstance = CleverTapAPI.getDefaultInstance(context);
        this.originalList   = new ArrayList<>(tokenList);
        this.displayList    = new ArrayList<>();
        JSONArray adConfigs = DriefCaseApplication.getInAppAdConfigs();
        int iterCount = 0;
        try {
            // The first entry with the matching unit type ends the scan whether or not it is
            // enabled, so later entries with the same type are never read.
            if (adConfigs.length() > 0) {
                while (iterCount < adConfigs.length()) {
                    JSONObject ad = adConfigs.getJSONObject(iterCount);
                    if (ad.getString("ad_banner_unit_type").equalsIgnoreCase("adbanner.appointment.token.history.banner.size50")) {
                        if(ad.getBoolean("is_enabled")) {
                            this.adUnitId = ad.getString("ad_unit_id");
                            adEnabled = true;
                        }
                        break;
                    }
                    iterCount++;
                }
            }
        } catch (Exception e) {
            // A missing key or wrong value type in any entry read aborts the scan; since adEnabled
            // is set just before the break, it stays false on this path.
            e.printStackTrace();
        }
        rebuildDisplayList();
    }

    // When ads are enabled, an "Ad" placeholder goes after the first item.
    private void rebuildDisplayList() {
        displayList.clear();
        if (adEnabled) {
            for (int i = 0; i < originalList.size(); i++) {
                // Example: entries [A, B, C] give [A, Ad, B, C]; a single [A] gives [A, Ad] via
                // the check below; an empty list gets no ad row.
                if (i == 1) {
                    TokenHistoryModel adItem = new TokenHistoryModel();
                    adItem.setHipName("Ad");

                    displayList.add(adItem);
                }
                displayList.add(originalList.get(i));
            }
            if(originalList.size() == 1){
                TokenHistoryModel adItem = new TokenHistoryModel();
                adItem.setHipName("Ad");
                displayList.add(adItem);
            }
        } else {
            displayList.addAll(originalList);
        }
    }

    @Override
    public int getItemCount() {
        return displayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the name, so while ads are enabled any model named "Ad" in any
        // case is typed 101; these codes must match onCreateViewHolder.
        return (adEnabled && displayList.get(position).getHipName().equalsIgnoreCase("Ad")) ? 101 : 102;
    }

    public void filterByHospitalName(String query) {
        displayList.clear();
        // A null or blank query restores the full list with its ad row; otherwise matching is a
        // case-insensitive substring test on the hip name, and the result has no ad row.
        if (query == null || query.trim().isEmpty()) {
            rebuildDisplayList();
        } else {
            String lowerQuery = query.toLowerCase();
            for (TokenHistoryModel model : originalList) {
                if (model.getHipName().toLowerCase().contains(lowerQuery)) {
                    displayList.add(model);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void filterByYear(String year) {
        displayList.clear();
        // The year is the last four characters of each date, so a date ending "2023" matches
        // "2023"; a date shorter than four characters makes substring throw. "ALL" in any case
        // shows every entry, without the ad row.
        if (!year.equalsIgnoreCase("ALL")) {
            for (TokenHistoryModel model : originalList) {
                String modelYear = model.getDate().substring(model.getDate().length() - 4);
                if (modelYear.equalsIgnoreCase(year)) {
                    displayList.add(model);
                }
            }
        } else {
            displayList.addAll(originalList);
        }
        notifyDataSetChanged();
    }

    public void removeItem(int pos) {
        // Only displayList changes, so the next filter or rebuild restores the entry; positions
        // out of range are ignored.
        if (pos >= 0 && pos < displayList.size()) {
            displayList.remove(pos);
            notifyItemRemoved(pos);
        }
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fetched for every row, but only token holders use the model.
        TokenHistoryModel tokenModel = displayList.get(position);
        if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).bindAd(this);
        } else if (holder instanceof TokenViewHolder) {
            ((TokenViewHolder) holder).bind(tokenModel);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 101) {
            // Ad rows inflate with the parent's context, token rows with the adapter's context.
            View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.small_banner_ads, parent, false);
            return new AdViewHolder(adView);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.token_history_list, parent, false);
            return new TokenViewHolder(view);
        }
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout adContainer;
        public AdViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.adViewParent);
        }
        public void bindAd(TokenHistoryAdapter adapter) {
            try {
                adContainer.setVisibility(View.VISIBLE);
                // Only a bind with no banner loaded or loading builds and loads one. Other binds
                // just make the container visible.
                if (!adLoaded) {
                    // The flag is set before loading, so binds while the request is pending do not
                    // start a second AdView.
                    adLoaded = true;
                    AdView adView = new AdView(context);
                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdUnitId(adUnitId);
                    adContainer.addView(adView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            AppLogger.log("TokenHistoryAdapter", "Ad failed: " + loadAdError.getMessage());
                            // Clearing the flag lets the next ad-row bind try again with a fresh
                            // AdView.
                            adLoaded = false;
                            adContainer.removeView(adView);
                            // The position is read at failure time because the holder may since
                            // have been rebound or detached (NO_POSITION); the row is removed only
                            // if it still holds a placeholder named "Ad".
                            int pos = getBindingAdapterPosition();
                            if (pos != RecyclerView.NO_POSITION) {
                                if (displayList.get(pos).getHipName().equalsIgnoreCase("Ad")) {
                                    adapter.removeItem(pos);
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // A failure while building the banner removes the ad row the same way, but if it
                // came after the flag was set, adLoaded stays true and later binds do not retry.
                e.printStackTrace();
                int pos = getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    if (displayList.get(pos).getHipName().equalsIgnoreCase("Ad")) {
                        adapter.removeItem(pos);
                    }
                }
            }
        }
    }

    private class TokenViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView hipNameView, dateView, timeView, tokenNumberView;
        public TokenViewHolder(View view) {
            super(view);
            cardView         = view.findViewById(R.id.tokenHistoryCardView);
            hipNameView      = view.findViewById(R.id.tvHipName);
            dateView         = view.findViewById(R.id.tvDateValue);
            timeView         = view.findViewById(R.id.tvTimeValue);
            tokenNumberView  = view.findViewById(R.id.tvTokenNumberValue);
        }
        public void bind(TokenHistoryModel model) {
            hipNameView.setText(model.getHipName());
            dateView.setText(model.getDate());
            timeView.setText(model.getTime());
            tokenNumberView.setText(model.getTokenNumber());
            // The listener is replaced on each bind, so a recycled card opens the model it
            // currently shows.
            cardView.setOnClickListener(view -> openHospitalDetails(model, view));
        }
        private void openHospitalDetails(TokenHistoryModel selectedModel, View view) {
            // The same hip name is sent as an event parameter to both analytics services.
            Bundle bundle = new Bundle();
            bundle.putString("tvHipName", selectedModel.getHipName());
            analytics.logEvent("token_history_hospital_name_clicked", bundle);

            HashMap<String, Object> event = new HashMap<>();
            event.put("tvHipName", selectedModel.getHipName());
            cleverTapInstance.pushEvent("Token History Hospital Name Clicked", event);

            Intent intent = new Intent(context, QRScannerActivity.class);
            intent.putExtra("ShareProfile", true);
            intent.putExtra("isLaunchedFromTokenHistory", true); // Pass a flag to indicate the source
            // The hip and counter ids travel through static setters on the application class
            // rather than as Intent extras.
            DriefCaseApplication.setShareHipId(selectedModel.getHipId());
            DriefCaseApplication.setShareCounterId(selectedModel.getCounterId());
            intent.putExtra("healthId", selectedModel.getAbhaAddress());
            context.startActivity(intent);
        }
    }
}

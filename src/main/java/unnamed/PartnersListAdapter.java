/*
 * Shows one row per title. A tap sends that row's title, URL, service detail id and short code to
 * the AppStateListener. The four-argument constructor leaves the id and short-code lists null.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;

import java.util.List;

/**
 * The partners offering one service, one row each. A tap hands the row's title, in-app URL,
 * service detail id and short code to the listener; lists not given count as empty text.
 */
public class PartnersListAdapter extends RecyclerView.Adapter<PartnersListAdapter.PartnerHolder> {

    private final Context context;
    private final List<String> titles;
    private final List<String> urls;
    private final List<String> serviceDetailIds;
    private final List<String> shortCodes;
    /**
     * When null, rows still display but taps do nothing.
     */
    private final AppStateListener listener;

    public PartnersListAdapter(Context context, List<String> titles, List<String> urls, AppStateListener listener) {
        // Leaves serviceDetailIds and shortCodes null, so taps from these rows send empty strings
        // for both.
        this(context, titles, urls, null, null, listener);
    }

    public PartnersListAdapter(Context context, List<String> titles, List<String> urls, List<String> serviceDetailIds,
                               List<String> shortCodes, AppStateListener listener) {
        this.context = context;
        this.titles = titles;
        this.urls = urls;
        this.serviceDetailIds = serviceDetailIds;
        this.shortCodes = shortCodes;
        this.listener = listener;
    }

    static class PartnerHolder extends RecyclerView.ViewHolder {
        final TextView title;

        PartnerHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvPartnerName);
        }
    }

    @NonNull
    @Override
    public PartnerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PartnerHolder(LayoutInflater.from(context).inflate(R.layout.partners_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PartnerHolder holder, int position) {
        holder.title.setText(titles.get(position));
        holder.itemView.setOnClickListener(v -> {
            // Read when the row is clicked, and NO_POSITION is skipped, because a row that is
            // being removed has no valid index.
            int row = holder.getAbsoluteAdapterPosition();
            if (listener != null && row != RecyclerView.NO_POSITION) {
                // The title and URL are read straight from their lists; only the two optional
                // lists go through itemOf.
                listener.onPartnerSelected(titles.get(row), urls.get(row), itemOf(serviceDetailIds, row), itemOf(shortCodes, row));
            }
        });
    }

    private static String itemOf(List<String> list, int row) {
        // A null list or a row past its end gives an empty string. For example, with two short
        // codes, row 3 gets "".
        return list == null || row >= list.size() ? "" : list.get(row);
    }

    @Override
    public int getItemCount() {
        // A null titles list counts as zero rows instead of throwing.
        return titles == null ? 0 : titles.size();
    }
}

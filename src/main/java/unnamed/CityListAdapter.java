/*
 * Shows each entry of the caller's list as one line in the platform's simple list row and reports
 * the tapped name to the CitySelectionListener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Lists the city names found for the typed text; a tap hands the name to the listener.
 */
public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.CityViewHolder> {

    private final Context context;
    /**
     * The caller's list is kept, not copied. After the caller changes it, it must notify the
     * adapter so the rows match the list.
     */
    private final ArrayList cityNames;
    private final CitySelectionListener listener;

    public CityListAdapter(Context context, ArrayList cityNames, CitySelectionListener listener) {
        this.context = context;
        this.cityNames = cityNames;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new CityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CityViewHolder holder, int position) {
        // String.valueOf lets non-String entries show their toString. A null entry shows the text
        // "null" instead of throwing.
        String cityName = String.valueOf(cityNames.get(position));
        holder.name.setText(cityName);
        // The lambda captures the name bound for this position, so a recycled row reports its
        // current text.
        holder.itemView.setOnClickListener(v -> listener.onCitySelected(cityName));
    }

    @Override
    public int getItemCount() {
        return cityNames.size();
    }

    static class CityViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        CityViewHolder(View itemView) {
            super(itemView);
            // text1 is the TextView id inside simple_list_item_1, the layout inflated above.
            name = itemView.findViewById(android.R.id.text1);
        }
    }
}

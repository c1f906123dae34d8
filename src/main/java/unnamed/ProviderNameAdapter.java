/*
 * RecyclerView adapter that shows one row per provider name from a search. A tap passes that row's
 * name to the ILinkProviderView's hideProvidersList, which takes the choice and closes the list.
 * The names array is read as given, so its order and length are the order and count of the rows.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.model.ILinkProviderView;

/**
 * Names of the providers a search found; a tap picks the name and closes the list.
 */
public class ProviderNameAdapter extends RecyclerView.Adapter<ProviderNameAdapter.ViewHolder> {

    Context context;
    String[] names;
    ILinkProviderView view;

    public ProviderNameAdapter(Context context, String[] names, ILinkProviderView view) {
        this.context = context;
        this.names = names;
        this.view = view;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.provider_name_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String name = names[position];
        holder.tvName.setText(name);
        // The name is captured at bind time, so a recycled row reports the name from its latest
        // binding.
        holder.itemView.setOnClickListener(v -> view.hideProvidersList(name));
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }
}

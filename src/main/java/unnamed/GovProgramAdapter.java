/*
 * Binds ProviderDetail entries to provider_name_item rows that show the identifier's name, and
 * hands the tapped entry to ILinkProviderView.setSelectedGovProgram. The list is kept by
 * reference, so the owner's changes to it appear only after the owner notifies the adapter.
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
import apps.driefcase.com.model.ProviderDetail;

import java.util.ArrayList;

/**
 * The government programmes the user can link records from; a tap picks the programme as the
 * provider.
 */
public class GovProgramAdapter extends RecyclerView.Adapter<GovProgramAdapter.ViewHolder> {

    Context context;
    ArrayList programs;
    ILinkProviderView view;

    public GovProgramAdapter(Context context, ArrayList programs, ILinkProviderView view) {
        this.context = context;
        this.programs = programs;
        this.view = view;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.provider_name_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProviderDetail program = (ProviderDetail) programs.get(position);
        holder.tvName.setText(program.getIdentifier().getName());
        // The lambda captures the entry bound at this position; a recycled row gets a fresh
        // listener on its next bind, so taps always match the shown name.
        holder.itemView.setOnClickListener(v -> view.setSelectedGovProgram(program));
    }

    @Override
    public int getItemCount() {
        // programs must not be null here; the count follows the shared list's current size.
        return programs.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }
}

/*
 * Binds each ConsentRequestDetailResponse of the list to a row showing the requester's name, the
 * status and a from - to period, with empty text when the requester or range is missing. The
 * revoke icon hands the consent's detail to the ConsentRequestView, which owns the confirm step. A
 * tap on the row stores that detail in the application and starts the consent view screen.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.ConsentRequestViewActivity;
import apps.driefcase.com.model.ConsentDetailInfo;
import apps.driefcase.com.model.ConsentRequestDetailResponse;

import java.util.ArrayList;

/**
 * The consents granted under one consent request: requester (HIU), status and record period. The
 * revoke icon of a consent not yet revoked asks the view to confirm revoking it.
 */
public class ConsentAdapter extends RecyclerView.Adapter<ConsentAdapter.ViewHolder> {

    Context context;
    /**
     * Raw list; every element is cast to ConsentRequestDetailResponse when bound, so it must hold
     * only that type.
     */
    ArrayList consents;
    ConsentRequestView view;

    public ConsentAdapter(Context context, ArrayList consents, ConsentRequestView view) {
        this.context = context;
        this.consents = consents;
        this.view = view;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.consent_artefact_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ConsentRequestDetailResponse consent = (ConsentRequestDetailResponse) consents.get(position);
        ConsentDetailInfo detail = consent.getConsentDetail();
        holder.tvHiuName.setText(detail.getHiu() != null ? detail.getHiu().getName() : "");
        holder.tvStatus.setText(consent.getStatus());
        if (detail.getDateRange() != null) {
            holder.tvDateRange.setText(detail.getDateRange().getFrom() + " - " + detail.getDateRange().getTo());
        } else {
            holder.tvDateRange.setText("");
        }
        // Status is compared ignoring case, so "REVOKED" and "revoked" both hide the icon; any
        // other status, null included, leaves it visible.
        boolean revoked = "Revoked".equalsIgnoreCase(consent.getStatus());
        holder.imgRevoke.setVisibility(revoked ? View.GONE : View.VISIBLE);
        // The listener is set on every bind because rows are recycled; a GONE icon can't be
        // tapped, so only unrevoked consents reach confirmRevokeConsent.
        holder.imgRevoke.setOnClickListener(v -> view.confirmRevokeConsent(detail));
        // A consent opens read-only with its care contexts.
        holder.itemView.setOnClickListener(v -> {
            // Set before startActivity so the stored detail is the tapped row's, replacing any
            // earlier one.
            DriefCaseApplication.setConsentDetail(detail);
            context.startActivity(new Intent(context, ConsentRequestViewActivity.class));
        });
    }

    @Override
    public int getItemCount() {
        return consents.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvHiuName;
        TextView tvStatus;
        TextView tvDateRange;
        ImageView imgRevoke;

        ViewHolder(View itemView) {
            super(itemView);
            tvHiuName = itemView.findViewById(R.id.tvHiuName);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvDateRange = itemView.findViewById(R.id.tvDateRange);
            imgRevoke = itemView.findViewById(R.id.imgRevoke);
        }
    }
}

/*
 * Binds each Model_MediaItem to a row showing its initial, title and a KYC mark. The click
 * behaviour depends on whether a DashboardFragment host was given. With a host, the click goes to
 * host.openUserDetails. Without one, it starts AddEditMember for that member.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.activity.AddEditMember;
import apps.driefcase.com.model.Model_MediaItem;

import java.util.ArrayList;

/**
 * Family members, one row each: initial, name and a KYC-verified mark. On home's member sheet (the
 * view-docs link) a tap opens that member's documents; without a host (My family list) a tap opens
 * the member for editing, with its fields locked when its ABHA is KYC verified.
 */
public class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList members;
    /**
     * Null when the two-argument constructor is used, which selects the edit-screen path on tap.
     */
    private final DashboardFragment host;

    public MemberListAdapter(Context context, ArrayList members) {
        // Delegates with a null host, so rows from this constructor always open AddEditMember.
        this(context, members, null);
    }

    public MemberListAdapter(Context context, ArrayList members, DashboardFragment host) {
        this.context = context;
        this.members = members;
        this.host = host;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.member_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Elements of the raw list must be Model_MediaItem, or this cast throws.
        Model_MediaItem member = (Model_MediaItem) members.get(position);
        holder.initial.setText(member.getInitialText());
        holder.name.setText(member.getTitle());
        // GONE, not INVISIBLE, so unverified rows leave no empty space where the mark would be.
        holder.kycVerified.setVisibility(member.isKycVerified() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (host != null) {
                // The member's detail id and title are handed to the host, which decides how to
                // show that member's documents.
                host.openUserDetails(member.getDetailId(), member.getTitle());
            } else {
                Intent intent = new Intent(context, AddEditMember.class);
                intent.putExtra("id", 1);
                intent.putExtra("MemberId", member.getDetailId());
                // The edit screen receives the same verified flag this row uses for its mark.
                intent.putExtra("isKycVerified", member.isKycVerified());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView initial, name, kycVerified;

        ViewHolder(View itemView) {
            super(itemView);
            initial = itemView.findViewById(R.id.tvMemberInitial);
            name = itemView.findViewById(R.id.tvMemberName);
            kycVerified = itemView.findViewById(R.id.tvKycVerified);
        }
    }
}

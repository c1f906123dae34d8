/*
 * Shows MemberSelectionInfo entries as radio rows and remembers one selected index. A click stores
 * the holder's current adapter position, redraws all rows so only that one stays checked, then
 * passes the chosen member to the FamilyDetailEventListener. getSelectedMemberName reads the name
 * at the stored index, guarding against an index the list no longer covers.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;

import java.util.ArrayList;

/**
 * The members to pick from on FamilyMemberListActivity, one radio row each. Tapping a row selects
 * it and tells the listener; getSelectedMemberName is null until a row is tapped. For a minor
 * user the screen itself hides the list, so the flag is not needed here.
 */
public class FamilyMemberAdapter extends RecyclerView.Adapter<FamilyMemberAdapter.ViewHolder> {
    private final ArrayList members;
    private final Context context;
    private final FamilyDetailEventListener listener;
    /**
     * -1 means nothing chosen; otherwise a plain index into members, so it is not moved if the
     * list is changed or reordered later.
     */
    private int selectedPosition = -1;

    public FamilyMemberAdapter(ArrayList members, Context context, FamilyDetailEventListener listener, boolean userMinor) {
        this.members = members;
        this.context = context;
        this.listener = listener;
    }

    public String getSelectedMemberName() {
        // Covers both the initial -1 and an index beyond the end after the list shrank; either
        // case gives null.
        if (selectedPosition < 0 || selectedPosition >= members.size()) {
            return null;
        }
        return ((MemberSelectionInfo) members.get(selectedPosition)).getProfileName();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.abha_address_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MemberSelectionInfo member = (MemberSelectionInfo) members.get(position);
        holder.rbMember.setText(member.getProfileName());
        // Set on every bind because a recycled row would otherwise keep the checked state of the
        // row it showed before.
        holder.rbMember.setChecked(position == selectedPosition);
        holder.rbMember.setOnClickListener(v -> {
            // The position is read at click time, not captured at bind, since rows can shift after
            // binding; NO_POSITION, given while a row is being removed or laid out, is ignored.
            int clicked = holder.getAdapterPosition();
            if (clicked == RecyclerView.NO_POSITION) {
                return;
            }
            selectedPosition = clicked;
            // A full refresh so the previously checked row is rebound unchecked before the
            // listener is told.
            notifyDataSetChanged();
            listener.onMemberSelected((MemberSelectionInfo) members.get(selectedPosition));
        });
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    /**
     * Each row is the rbAbhaAddress radio button of the ABHA address item layout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final RadioButton rbMember;

        ViewHolder(View itemView) {
            super(itemView);
            rbMember = itemView.findViewById(R.id.rbAbhaAddress);
        }
    }
}

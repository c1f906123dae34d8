/*
 * Binds each DoctorSearchResult of a raw list to a row showing name, education, experience,
 * hospital line and fee. A tap builds a slot request from that doctor and the adapter's search
 * dates, and hands it to a new DoctorSlotLoader. setList can swap the list, but the dates stay as
 * given.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.GetDoctorSlotListRequestModel;

import java.util.ArrayList;

/**
 * The doctors found by the teleconsultation search. Tapping a doctor loads that doctor's slots
 * for the searched dates and opens the slot selection.
 */
public class DoctorSearchResultAdapter extends RecyclerView.Adapter<DoctorSearchResultAdapter.ViewHolder> {
    private final Context context;
    /**
     * A raw list; each element must be a DoctorSearchResult, or the cast in binding throws
     * ClassCastException.
     */
    private ArrayList list;
    private final String searchStartDate, searchEndDate;

    public DoctorSearchResultAdapter(Context context, ArrayList list, String searchStartDate, String searchEndDate) {
        this.context = context;
        this.list = list;
        this.searchStartDate = searchStartDate;
        this.searchEndDate = searchEndDate;
    }

    /**
     * Only replaces the reference; the rows show the new list once the adapter is told the data
     * changed.
     */
    public void setList(ArrayList list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.doctor_search_result_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DoctorSearchResult doctor = (DoctorSearchResult) list.get(position);
        holder.doctorName.setText(doctor.getAgentName());
        holder.education.setText(doctor.getEducation());
        holder.experience.setText(doctor.getExperience() + " " + context.getString(R.string.years_of_experience));
        holder.hospitalName.setText(doctor.getDoctorName());
        holder.fees.setText(doctor.getPriceValue());
        // The position is read at click time, so the doctor matches the row's current place rather
        // than the place it had when bound.
        holder.itemView.setOnClickListener(v -> loadSlots((DoctorSearchResult) list.get(holder.getAdapterPosition())));
    }

    private void loadSlots(DoctorSearchResult doctor) {
        GetDoctorSlotListRequestModel request = new GetDoctorSlotListRequestModel();
        request.setCategories(doctor.getCategories());
        request.setContext(doctor.getSearchContext());
        request.setItem(doctor.getItem());
        request.setProviderId(doctor.getDoctorId());
        request.setHprId(doctor.getHprId());
        request.setStartDate(searchStartDate);
        request.setEndDate(searchEndDate);
        // The consultation type is fixed to "Online" and the user is the signed-in app user.
        request.setConsultationType("Online");
        request.setUserId(DriefCaseApplication.getAppUserId());
        // Each tap makes a fresh loader that holds the whole list and the search dates; its
        // counter is reset before the slots are requested.
        SlotLoader loader = new DoctorSlotLoader(context, list, searchStartDate, searchEndDate);
        loader.resetCounter();
        loader.requestSlots(request, doctor.getDoctorName(), doctor.getAgentName(), doctor.getEducation(), doctor.getHprId(),
                doctor.getLanguages(), doctor.getExperience(), doctor.getPriceValue(), doctor.getPriceMaximum(), doctor.getUpiId(),
                doctor.getAgentId(), doctor.getFollowUp(), doctor.getFirstConsultation(), doctor.getGroupConsultation(),
                doctor.getAgentImage(), doctor.getProviderImages(), doctor.getProviderName(), doctor.getPatientDetail());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up the row's text views once, so rebinding a recycled row does not search the layout
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView doctorName, education, experience, hospitalName, fees;

        ViewHolder(View itemView) {
            super(itemView);
            doctorName = itemView.findViewById(R.id.doctorName);
            education = itemView.findViewById(R.id.education);
            experience = itemView.findViewById(R.id.experienceYears);
            hospitalName = itemView.findViewById(R.id.hospitalName);
            fees = itemView.findViewById(R.id.doctorFees);
        }
    }
}

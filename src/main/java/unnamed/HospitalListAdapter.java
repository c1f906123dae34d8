/*
 * Displays PMJAYHospitalListModel entries with name and address. A tap opens
 * PMJAYHospitalDetailsActivity, copying the hospital's fields into intent extras under fixed keys.
 * setList can swap in another list, and a null list shows no rows.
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
import apps.driefcase.com.activity.PMJAYHospitalDetailsActivity;
import apps.driefcase.com.model.PMJAYHospitalListModel;

import java.util.ArrayList;

/**
 * PM-JAY hospitals found by the search; a tap opens the hospital's details.
 */
public class HospitalListAdapter extends RecyclerView.Adapter<HospitalListAdapter.HospitalViewHolder> {

    private final Context context;
    private ArrayList hospitals;

    public HospitalListAdapter(Context context, ArrayList hospitals) {
        this.context = context;
        this.hospitals = hospitals;
    }

    /**
     * Swaps the reference only, without any notify call, so the new rows appear only after the
     * caller notifies the adapter.
     */
    public void setList(ArrayList hospitals) {
        this.hospitals = hospitals;
    }

    @NonNull
    @Override
    public HospitalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.pmjay_hospital_list_item, parent, false);
        return new HospitalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HospitalViewHolder holder, int position) {
        PMJAYHospitalListModel hospital = (PMJAYHospitalListModel) hospitals.get(position);
        holder.name.setText(hospital.getFacilityName());
        holder.address.setText(hospital.getAddress());
        // The details screen can read these values only under exactly these key names; the phone
        // number, for one, travels as "mobileNumber".
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, PMJAYHospitalDetailsActivity.class);
            intent.putExtra("facilityName", hospital.getFacilityName());
            intent.putExtra("facilityId", hospital.getFacilityId());
            intent.putExtra("facilityType", hospital.getFacilityType());
            intent.putExtra("specialities", hospital.getSpecialities());
            intent.putExtra("establishmentDate", hospital.getEstablishmentDate());
            intent.putExtra("empaneledDate", hospital.getEmpaneledDate());
            intent.putExtra("mobileNumber", hospital.getPhoneNumber());
            intent.putExtra("email", hospital.getEmail());
            intent.putExtra("address", hospital.getAddress());
            intent.putExtra("gps", hospital.getGps());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // A null list, from the constructor or setList, gives zero rows instead of failing.
        return hospitals == null ? 0 : hospitals.size();
    }

    static class HospitalViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView address;

        HospitalViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvHospitalName);
            address = itemView.findViewById(R.id.tvAddress);
        }
    }
}

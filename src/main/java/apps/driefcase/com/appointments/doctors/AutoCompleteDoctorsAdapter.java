/*
 * Feeds an autocomplete text field with doctor models, showing each row's doctor name and
 * narrowing the suggestions by a case-insensitive substring match on that name. The constructor
 * keeps a private snapshot of the starting list, and the filter always searches that snapshot
 * rather than the adapter's live contents. The filter's matches then replace what the adapter
 * displays, and when the user picks a suggestion, the field is filled with that doctor's name.
 */
package apps.driefcase.com.appointments.doctors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import apps.driefcase.com.R;
import apps.driefcase.com.appointments.doctors.model.UserDoctorListModel;

import java.util.ArrayList;

public class AutoCompleteDoctorsAdapter extends ArrayAdapter<UserDoctorListModel> {
    private final ArrayList<UserDoctorListModel> alDoctorsCopy;


    public AutoCompleteDoctorsAdapter(Context context, ArrayList<UserDoctorListModel> alDoctors) {
        super(context, 0, alDoctors);

        // The snapshot is needed because ArrayAdapter keeps the list passed to super as its own
        // storage, and publishResults clears it. Without this copy, the first filter pass would
        // empty the only source, and later searches could never find doctors again.
        alDoctorsCopy = new ArrayList<>(alDoctors);
    }

    @Override
    public Filter getFilter() {
        return doctorsFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no recycled row to reuse, so one is inflated without
        // attaching it to the parent, as ArrayAdapter expects.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.recyclerview_item_doctor,
                    parent, false);
        }

        TextView textView = convertView.findViewById(R.id.doctorName);

        UserDoctorListModel doctor = getItem(position);

        // A null item leaves the recycled row's old text in place rather than blanking it.
        if (doctor != null) {
            String doctorName = doctor.getDoctorName();

            textView.setText(doctorName);
        }

        return convertView;
    }

    /**
     * Android runs performFiltering on a worker thread and publishResults on the UI thread, so
     * only the snapshot is read during filtering and the adapter is changed only while publishing.
     */
    private final Filter doctorsFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Returning the name here makes the text field show the doctor's name rather than the
            // model's toString when a suggestion is chosen.
            return ((UserDoctorListModel)(resultValue)).getDoctorName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            ArrayList<UserDoctorListModel> alDoctors = new ArrayList<>();

            // An empty or null query restores the full snapshot, so clearing the field brings back
            // every doctor.
            if (constraint == null || constraint.length() == 0) {
                alDoctors.addAll(alDoctorsCopy);
            } else {
                // The query is trimmed and lower-cased, but the names are only lower-cased. For
                // example, typing " rao " matches "Dr. Rao", because the search term becomes
                // "rao".
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (UserDoctorListModel doctorModel : alDoctorsCopy) {
                    if (doctorModel.getDoctorName().toLowerCase().contains(filterPattern))
                        alDoctors.add(doctorModel);
                }
            }

            results.values = alDoctors;
            results.count = alDoctors.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            clear();
            // The list is cleared before the matches are added, so a query with no matches leaves
            // the dropdown empty.
            addAll((ArrayList<UserDoctorListModel>) results.values);
            notifyDataSetChanged();
        }
    };
}

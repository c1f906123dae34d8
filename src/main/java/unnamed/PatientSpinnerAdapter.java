package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import apps.driefcase.com.R;
import apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment.PatientWrapper;
import apps.driefcase.com.appointments.BookAppointment.model.DoctorListWrapper;
import apps.driefcase.com.appointments.BookAppointment.model.LocationListWrapper;
import apps.driefcase.com.model.Model_MediaItem;

import java.util.ArrayList;

/**
 * Lists family members (or doctors) for a spinner. The last list element is a hint entry: getCount hides it, and with
 * showHint set it is drawn in the hint color.
 */
public class PatientSpinnerAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList items;
    private final boolean showHint;

    public PatientSpinnerAdapter(Context context, ArrayList items, boolean showHint) {
        this.context = context;
        this.items = items;
        this.showHint = showHint;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, parent);
    }

    private View getItemView(int position, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_spinner_patientname, parent, false);
        TextView textView = view.findViewById(R.id.item_spinner_text);
        textView.setText(" " + titleOf(items.get(position)));
        textView.setTextColor(AppConstants.getColorCompat(context, R.color.theme_grey));
        if (showHint && items.size() - 1 == position) {
            textView.setTextColor(AppConstants.getColorCompat(context, R.color.hint_text_color));
        }
        return view;
    }

    /**
     * The shown name of an entry: a member's title, a booking patient's full name, a doctor's first and last name, a
     * clinic's location, or the text itself.
     */
    private static String titleOf(Object item) {
        if (item instanceof PatientWrapper) {
            return ((PatientWrapper) item).getFullName();
        }
        if (item instanceof DoctorListWrapper) {
            DoctorListWrapper doctor = (DoctorListWrapper) item;
            return doctor.getLastName() == null ? doctor.getFirstName() : doctor.getFirstName() + " " + doctor.getLastName();
        }
        if (item instanceof LocationListWrapper) {
            return ((LocationListWrapper) item).getLocation();
        }
        if (item instanceof String) {
            return (String) item;
        }
        return ((Model_MediaItem) item).getTitle();
    }

    @Override
    public int getCount() {
        int count = items.size();
        return count > 0 ? count - 1 : count;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}

/*
 * Backs an AutoCompleteTextView with the names of known vaccine models. Its filter fills the shown
 * list that getCount and getItem read, and shows the vaccine layout only while there are matches.
 * Name lookups for the typed text tell whether it is a known vaccine and give its id.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.LinearLayout;

import apps.driefcase.com.model.VaccineListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests known vaccines whose name contains the typed text. The typed name counts as an existing
 * vaccine when it equals a known name; the vaccine layout is shown while suggestions are listed.
 */
public class VaccineSuggestAdapter extends ArrayAdapter<String> {

    private final LinearLayout vaccineLayout;
    private final AutoCompleteTextView vaccineText;
    /**
     * Raw list whose items are cast to VaccineListModel when read; null becomes an empty list.
     */
    private final List vaccines;
    /**
     * The adapter's real contents; the superclass list stays empty, which is why getCount and
     * getItem are overridden.
     */
    private final List<String> shown = new ArrayList<>();

    public VaccineSuggestAdapter(Activity activity, LinearLayout vaccineLayout, AutoCompleteTextView vaccineText,
                                 int layoutId, int textViewId, List vaccines) {
        // No items are passed to the superclass, since shown replaces its storage.
        super(activity, layoutId, textViewId);
        this.vaccineLayout = vaccineLayout;
        this.vaccineText = vaccineText;
        this.vaccines = vaccines == null ? new ArrayList() : vaccines;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public String getItem(int position) {
        return shown.get(position);
    }

    private VaccineListModel findByName(String name) {
        for (Object item : vaccines) {
            VaccineListModel vaccine = (VaccineListModel) item;
            // Trims both sides and ignores case, so " bcg " matches "BCG". The first match wins
            // among duplicate names, and entries with null names are skipped.
            if (vaccine.getName() != null && vaccine.getName().trim().equalsIgnoreCase(name.trim())) {
                return vaccine;
            }
        }
        return null;
    }

    public boolean isExistingVaccine() {
        // Reads the field's current text, not the last item chosen from the list.
        return findByName(vaccineText.getText().toString()) != null;
    }

    /**
     * The id of the known vaccine the typed name matches, "" for a new name.
     */
    public String getSelectedVaccineId() {
        VaccineListModel vaccine = findByName(vaccineText.getText().toString());
        return vaccine == null ? "" : vaccine.getId();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint yields no matches, which hides the layout.
                List<String> matches = new ArrayList<>();
                if (constraint != null) {
                    // Lower-cases with the default locale and matches anywhere in the name, so
                    // "ep" finds "Hepatitis B". Unlike findByName it does not trim.
                    String typed = constraint.toString().toLowerCase();
                    for (Object item : vaccines) {
                        String name = ((VaccineListModel) item).getName();
                        if (name != null && name.toLowerCase().contains(typed)) {
                            matches.add(name);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Clearing first means an empty result removes the previous suggestions.
                shown.clear();
                if (results.values != null) {
                    shown.addAll((List<String>) results.values);
                }
                // The layout is gone while there are no suggestions.
                vaccineLayout.setVisibility(shown.isEmpty() ? View.GONE : View.VISIBLE);
                // Must follow the update to shown so the drop-down redraws with the new count.
                notifyDataSetChanged();
            }
        };
    }
}

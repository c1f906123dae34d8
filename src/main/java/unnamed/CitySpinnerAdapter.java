package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import apps.driefcase.com.model.Model_City;

import java.util.ArrayList;

/**
 * Spinner of named entries (cities, blood groups). With lastIsHint the last entry is a hint: it is
 * left out of the count, so setSelection(getCount()) shows it without offering it in the list.
 */
public class CitySpinnerAdapter extends ArrayAdapter<Model_City> {
    private final boolean lastIsHint;

    public CitySpinnerAdapter(Context context, ArrayList<Model_City> items, boolean lastIsHint) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.lastIsHint = lastIsHint;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        return lastIsHint && count > 0 ? count - 1 : count;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}

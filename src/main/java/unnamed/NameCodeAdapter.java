package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import apps.driefcase.com.model.NameCodeWrapper;

import java.util.ArrayList;

/**
 * Spinner adapter for name/code pairs (states, districts, specialities, blood groups): each row
 * shows the name; the caller reads the code from its list by position.
 */
public class NameCodeAdapter extends ArrayAdapter {

    public NameCodeAdapter(Context context, ArrayList items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showName(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showName(super.getDropDownView(position, convertView, parent), position);
    }

    private View showName(View view, int position) {
        ((TextView) view).setText(((NameCodeWrapper) getItem(position)).getName());
        return view;
    }
}

/*
 * Array adapter over fixed strings that applies the app's medium typeface to both the closed item
 * and each drop-down row.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;

/**
 * A spinner of plain strings shown in the app's medium typeface, closed and dropped down.
 */
public class StringSpinnerAdapter extends ArrayAdapter<String> {

    public StringSpinnerAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The platform's simple spinner layouts use a TextView as their root, which makes the cast
        // valid. The typeface is set again each time because recycled views come back through
        // convertView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(DriefCaseApplication.getMediumTypeface());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows are made by a separate path from getView, so without this they would keep
        // the default font.
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTypeface(DriefCaseApplication.getMediumTypeface());
        return view;
    }
}

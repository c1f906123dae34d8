/*
 * Adapts an array of ABHA address strings for a spinner, giving the closed spinner's view and each
 * drop-down row the application's medium typeface by restyling the views that the ArrayAdapter
 * base class inflates.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;

class AbhaAddressSpinnerAdapter extends ArrayAdapter {
    final HealthIdCallback healthIdCallback;

    AbhaAddressSpinnerAdapter(HealthIdCallback healthIdCallback, Context context, int alpha, String[] strings) {
        super(context, alpha, strings);
        this.healthIdCallback = healthIdCallback;
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        // This cast, like the one in getView, holds only while the item and drop-down layouts have
        // a TextView at their root, as the platform spinner layouts set by HealthIdCallback do.
        TextView v = (TextView) super.getDropDownView(position, cnvtView, prnt);
        v.setTypeface(DriefCaseApplication.getMediumTypeface());
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView v = (TextView) view;
        v.setTypeface(DriefCaseApplication.getMediumTypeface());
        return view;
    }
}

package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import apps.driefcase.com.R;

import java.util.ArrayList;

/**
 * The search form's date period choices (select, one month, six months, one year). Position 0
 * is the hint and is drawn in the hint color.
 */
public class RelativeDaysAdapter extends ArrayAdapter<String> {
    public RelativeDaysAdapter(Context context, ArrayList<String> periods) {
        super(context, R.layout.item_spinner_patientname, R.id.item_spinner_text, periods);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return color(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return color(super.getDropDownView(position, convertView, parent), position);
    }

    private View color(View view, int position) {
        TextView textView = view.findViewById(R.id.item_spinner_text);
        textView.setTextColor(AppConstants.getColorCompat(getContext(), position == 0 ? R.color.hint_text_color : R.color.theme_grey));
        return view;
    }
}

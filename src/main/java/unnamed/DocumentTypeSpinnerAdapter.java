/*
 * Backs a spinner of DocumentType_Model entries whose last list element is a hint row. getCount
 * leaves that row out, and with showHint set it is drawn in the hint colour. getView and
 * getDropDownView both use getItemView, which builds a row, applies the app font and shows the
 * document type with a leading space.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import apps.driefcase.com.R;
import apps.driefcase.com.model.DocumentType_Model;

import java.util.ArrayList;

public class DocumentTypeSpinnerAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList items;
    private final boolean showHint;

    public DocumentTypeSpinnerAdapter(
            Context context, ArrayList items, boolean showHint) {
        this.context = context;
        this.items = items;
        this.showHint = showHint;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getItemView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    public View getItemView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row from item_spinner_patientname.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_spinner_patientname, parent, false);
        ViewGroup container =  view.findViewById(R.id.parent);
        AppConstants.applyFontRecursively(container);
        TextView textView = view.findViewById(R.id.item_spinner_text);
        // items is a raw list, and every element must be a DocumentType_Model or this cast throws
        // ClassCastException.
        textView.setText(" " + ((DocumentType_Model) items.get(position)).getDocType());
        textView.setTextColor(AppConstants.getColorCompat(context,R.color.theme_grey));
        // Only index size-1, the hint row, is recoloured; getCount excludes that index, so this
        // branch runs only when a caller passes it directly.
        if (showHint)
            if (items.size() - 1 == position) {
                textView.setTextColor(AppConstants.getColorCompat(context, R.color.hint_text_color));
            }
        return view;
    }


    @Override
    public int getCount() {
        int count = items.size();
        // Hides the last element: five items show four rows, indices 0 to 3, and an empty list
        // shows none.
        return count > 0 ? count - 1 : count;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }
}

/*
 * Feeds a spinner from a list of Model_TypeOfDocument, building every row, closed or dropped down,
 * through one shared builder. getCount reports one fewer than the list size, so the final element
 * is never offered as a row, while the colour rule in the builder still tests for that index.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import apps.driefcase.com.R;
import apps.driefcase.com.model.Model_TypeOfDocument;

import java.util.ArrayList;

/**
 * Lists document types for the search form's spinner. The last list element is a hint entry: getCount hides it, and with
 * showHint set it is drawn in the hint color.
 */
public class DocumentTypeAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList items;
    private final boolean showHint;

    public DocumentTypeAdapter(Context context, ArrayList items, boolean showHint) {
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

    /**
     * Inflates a new view on every call and ignores convertView. Each row starts grey. Only when
     * showHint is set and position equals items.size() - 1 does it get the hint colour; with 4
     * items, that is position 3.
     */
    private View getItemView(int position, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_spinner_patientname, parent, false);
        TextView textView = view.findViewById(R.id.item_spinner_text);
        textView.setText(" " + ((Model_TypeOfDocument) items.get(position)).getDocumentType());
        textView.setTextColor(AppConstants.getColorCompat(context, R.color.theme_grey));
        if (showHint && items.size() - 1 == position) {
            textView.setTextColor(AppConstants.getColorCompat(context, R.color.hint_text_color));
        }
        return view;
    }

    @Override
    public int getCount() {
        int count = items.size();
        // Guards the empty list so it returns 0 rather than -1; with 5 items, 4 rows (positions 0
        // to 3) are reported.
        return count > 0 ? count - 1 : count;
    }

    @Override
    public Object getItem(int position) {
        // Reads the backing list directly, so unlike getCount it also accepts the last index.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}

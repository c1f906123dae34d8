/*
 * A document list adapter that registers itself in the static selection field, so other code can
 * reach the newest instance. Check state lives in each DocumentListChildModel rather than in the
 * views. getSelectedCount and hasSelection count checked models on each call, and setAllSelected
 * writes every model and then redraws.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import apps.driefcase.com.model.DocumentListChildModel;

import apps.driefcase.com.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one member's (or one sharer's) documents, each with a check box. The adapter made last
 * is kept in selection, so the screen reads and sets the selection there.
 */
public class SelectionHolder extends ArrayAdapter {
    /**
     * Overwritten by every constructor call, so it points only at the most recently created
     * adapter, even if an older one is still on screen.
     */
    public static SelectionHolder selection;
    private final Activity activity;
    private final int resource;
    private final ArrayList items;

    public SelectionHolder(Activity activity, int resource, List items) {
        super(activity, resource, items);
        this.activity = activity;
        this.resource = resource;
        // An ArrayList passed in is shared, so check changes show in the caller's list; any other
        // List is copied, and later changes to the original are not seen.
        this.items = items instanceof ArrayList ? (ArrayList) items : new ArrayList(items);
        selection = this;
    }

    public ArrayList<DocumentListChildModel> getItems() {
        return items;
    }

    /**
     * Walks the whole list on each call; each item must be a DocumentListChildModel or the cast
     * throws.
     */
    public int getSelectedCount() {
        int count = 0;
        for (Object item : items) {
            if (((DocumentListChildModel) item).isChecked()) {
                count++;
            }
        }
        return count;
    }

    public boolean hasSelection() {
        return getSelectedCount() > 0;
    }

    public void setAllSelected(boolean allSelected) {
        for (Object item : items) {
            ((DocumentListChildModel) item).setIsChecked(allSelected);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(activity).inflate(resource, parent, false);
        final DocumentListChildModel model = (DocumentListChildModel) items.get(position);
        ((TextView) row.findViewById(R.id.report_name)).setText(model.getDr_Name());
        CheckBox checkBox = row.findViewById(R.id.serach_checkbox);
        // The old listener is removed before setChecked, so a recycled row does not write this
        // model's state into the previous model it showed.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(model.isChecked());
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> model.setIsChecked(isChecked));
        return row;
    }
}

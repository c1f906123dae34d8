/*
 * An expandable-list adapter for one member's documents. The groups supply the header rows, and
 * each group has exactly one child row whose nested ListView shows that group's document list. A
 * tap in a nested list goes to listener.onDocumentSelected and a long press goes to onPanelToggle.
 * openDocument finds a document's stored file and starts the PDF or image viewer. The screen
 * changes the lists and calls refresh to redraw.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.DisplayImages;
import apps.driefcase.com.activity.PdfViewerActivity;
import apps.driefcase.com.model.DocumentListChildModel;
import apps.driefcase.com.model.DocumentTitleGroupModel;

import java.io.File;
import java.util.ArrayList;

/**
 * One member's documents in four groups (My Documents, Shared By Me, In Process, Error, in the
 * screen's order). Each group has one child row holding a nested list of that group's documents
 * with check boxes (SelectionHolder, which keeps the shown list as the current selection).
 */
public class DocumentExpandableAdapter extends BaseExpandableListAdapter {
    private final Activity activity;
    private final DocumentActionListener listener;
    private final ArrayList groups;
    private final int availableHeight;
    /**
     * Positions 0 to 3 hold my, shared, in-process and marked documents. groups must hold at most
     * four entries in that order, because each child row reads the list at its group's position.
     */
    private final ArrayList[] documents;
    private final LocalDocumentStore documentStore;

    public DocumentExpandableAdapter(Activity activity, DocumentActionListener listener, ActivityNavigator navigator, ArrayList groups,
                                     int height, boolean editMode, ArrayList myDocuments, ArrayList inProcessDocuments,
                                     ArrayList markedDocuments, ArrayList sharedDocuments, String memberName, String memberId) {
        this.activity = activity;
        this.listener = listener;
        this.groups = groups;
        this.availableHeight = height;
        this.documents = new ArrayList[]{myDocuments, sharedDocuments, inProcessDocuments, markedDocuments};
        this.documentStore = DriefCaseApplication.getAppStorage();
    }

    /** Shows the rows again after the lists were changed. */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Opens a document kept on the phone: its folder .DRiefcase/<user>/<documentId> holds the
     * encrypted pages and the store its key. A PDF opens in the PDF viewer, pages in the image viewer.
     */
    public void openDocument(DocumentListChildModel document) {
        String userId = DriefCaseApplication.getAppUserId();
        // The folder is looked up under the app's private files directory; listFiles returns null
        // when the folder does not exist, and the check below covers that.
        File[] files = new File(activity.getFilesDir(), ".DRiefcase/" + userId + "/" + document.getDocumentId()).listFiles();
        String secretKey = documentStore.getDownloadSecretKey(userId, document.getDocumentId());
        // If there is no folder, or no key is stored, nothing opens.
        if (files == null || secretKey == null || secretKey.isEmpty()) {
            return;
        }
        for (File file : files) {
            // Files whose name contains "-dec." are passed over; the first other file picks the
            // viewer, and the method returns once that viewer is started.
            if (file.getName().contains("-dec.")) {
                continue;
            }
            Intent intent;
            // Any file name containing "pdf" opens in PdfViewerActivity with its path and key.
            // Every other file opens DisplayImages with the document's name and id and an empty
            // group name.
            if (file.getName().contains("pdf")) {
                intent = new Intent(activity, PdfViewerActivity.class);
                intent.putExtra("pdfFilePath", file.getAbsolutePath());
                intent.putExtra("pdfSecretKey", secretKey);
            } else {
                intent = new Intent(activity, DisplayImages.class);
                intent.putExtra("DocumentName", document.getDr_Name());
                intent.putExtra("DocumentID", document.getDocumentId());
                intent.putExtra("Groupname", "");
            }
            activity.startActivity(intent);
            return;
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child per group, because the child is the group's whole list rather than a single
        // document.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return documents[groupPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_group_member_documents_list, parent, false);
        }
        DocumentTitleGroupModel group = (DocumentTitleGroupModel) getGroup(groupPosition);
        ((TextView) convertView.findViewById(R.id.group_name)).setText(group.getName());
        TextView icon = convertView.findViewById(R.id.group_icon);
        icon.setTypeface(DriefCaseApplication.getIconTypeface());
        // Expanded groups show the minus icon and collapsed groups show the down arrow; the icon
        // font is set on every bind because header views are reused.
        icon.setText(isExpanded ? R.string.icon_minusCircal : R.string.icon_down_arrow);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_child_easy_access_list, parent, false);
        }
        final ArrayList items = documents[groupPosition];
        ListView listView = convertView.findViewById(R.id.listChilds_documents);
        // The nested list takes the height the four group headers leave.
        int headerHeight = (int) (48 * activity.getResources().getDisplayMetrics().density);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, at density 2 a header is 96 px; with 1000 px available and four groups the
        // list gets 1000 − 384 = 616 px. With only 300 px the difference is negative, so the list
        // keeps one header's height (96 px).
        params.height = Math.max(availableHeight - groups.size() * headerHeight, headerHeight);
        listView.setLayoutParams(params);
        // A new SelectionHolder is made each time the child row is bound, over the same list of
        // this group.
        listView.setAdapter(new SelectionHolder(activity, R.layout.item_search_result, items));
        // The nested position indexes the group's list, so the listener receives that document
        // object itself.
        listView.setOnItemClickListener((list, view, position, id) -> listener.onDocumentSelected((DocumentListChildModel) items.get(position)));
        listView.setOnItemLongClickListener((list, view, position, id) -> {
            listener.onPanelToggle();
            // Returning true consumes the long press, so no item click follows it.
            return true;
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

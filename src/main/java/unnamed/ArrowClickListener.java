/*
 * Works out the index of the neighbouring document from the arrow that was tapped. It asks the
 * first listing registered on the application (shared items, search results or all documents) to
 * open that document, after marking this viewer through DocumentNavigator.setFlag.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.DocumentListChildModel;

import java.util.ArrayList;

/**
 * The previous/next arrows of the document viewers. The list screen that opened the viewer
 * (shared with me, search results, or the document list, in that order) opens the neighbouring
 * document; this viewer closes once that one shows.
 */
public class ArrowClickListener implements View.OnClickListener {
    private final Activity viewer;

    public ArrowClickListener(Activity viewer) {
        this.viewer = viewer;
    }

    @Override
    public void onClick(View view) {
        // The left arrow subtracts one and any other view adds one. From index 3, for example, the
        // left arrow gives 2 and the right arrow gives 4.
        int index = DocumentNavigator.getCurrentIndex() + (view.getId() == R.id.left_arrow_btn ? -1 : 1);
        // Only the lower bound is checked here. The upper bound is checked in each branch against
        // that source's own size, and a tap past either end does nothing.
        if (index < 0) {
            return;
        }
        if (DriefCaseApplication.getAnalyticsListener() != null) {
            ArrayList documents = DriefCaseApplication.getAnalyticsListener().getSharedItems();
            if (index < documents.size()) {
                DocumentNavigator.setFlag(viewer);
                // Only the shared-items branch stores the new index. The search and document-list
                // branches leave DocumentNavigator's index as it was.
                DocumentNavigator.setCurrentIndex(index);
                DriefCaseApplication.getAnalyticsListener().onItemSelected((DocumentListChildModel) documents.get(index));
            }
        } else if (DriefCaseApplication.getSessionListener() != null) {
            if (index < DriefCaseApplication.getSessionListener().getSearchResultCount()) {
                DocumentNavigator.setFlag(viewer);
                DriefCaseApplication.getSessionListener().onDocumentDetailClicked(index);
            }
        } else if (DriefCaseApplication.getDataRequester() != null) {
            ArrayList documents = DriefCaseApplication.getDataRequester().getAllDocuments();
            // A null document list is treated like an end of list, so nothing opens.
            if (documents != null && index < documents.size()) {
                DocumentNavigator.setFlag(viewer);
                DriefCaseApplication.getDataRequester().onDocumentOpened((DocumentListChildModel) documents.get(index));
            }
        }
    }
}

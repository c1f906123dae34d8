package unnamed;

import apps.driefcase.com.model.DocumentListChildModel;

/**
 * What a row of the document list asks its screen to do.
 */
public interface DocumentActionListener {
    void onDocumentOpened(DocumentListChildModel model);

    void onCheckedToggled(DocumentListChildModel model);

    void onDocumentSecondaryAction(DocumentListChildModel model);

    void onBookmarkClicked(DocumentListChildModel model);
}

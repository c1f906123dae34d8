package unnamed;

import apps.driefcase.com.model.DocumentListChildModel;

/**
 * Told when a document of the member/shared document groups is opened or its selection changes.
 */
public interface DocumentSelectListener {
    void onItemSelected(DocumentListChildModel document);

    void onSelectionChanged();
}

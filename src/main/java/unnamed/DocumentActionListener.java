package unnamed;

import apps.driefcase.com.model.DocumentListChildModel;

/**
 * What a row of the document list asks its screen to do. The document list (DocumentsListAdapter)
 * and a member's grouped documents (DocumentExpandableAdapter) name the events differently; a
 * screen overrides the ones its adapter sends.
 */
public interface DocumentActionListener {
    default void onDocumentOpened(DocumentListChildModel model) {
    }

    default void onCheckedToggled(DocumentListChildModel model) {
    }

    default void onDocumentSecondaryAction(DocumentListChildModel model) {
    }

    default void onBookmarkClicked(DocumentListChildModel model) {
    }

    /** A document row of a member's groups was tapped. */
    default void onDocumentSelected(DocumentListChildModel model) {
    }

    /** A document row of a member's groups was long-pressed: the action panel opens or closes. */
    default void onPanelToggle() {
    }

    default void onNoAction() {
    }
}

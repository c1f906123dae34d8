package unnamed;

import apps.driefcase.com.model.LinkedDocumentByCareContextResponse;

/**
 * The documents a linked provider sent: the loaded list, the end of a re-fetch request and the
 * document the user picked.
 */
public interface LinkedDocumentView {

    void onDocumentsLoaded(LinkedDocumentByCareContextResponse responseModel);

    void onDocumentsFetchDone(boolean fetchProcessCompleted);

    void onDocumentSelected(LinkedDocumentByCareContextResponse.DocumentDetail document);
}

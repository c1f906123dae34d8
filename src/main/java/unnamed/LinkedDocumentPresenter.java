package unnamed;

import apps.driefcase.com.model.FetchDocumentsRequest;
import apps.driefcase.com.model.LinkedDocumentByCareContextRequest;

/**
 * Lists the documents linked under a provider's care contexts and asks the provider to send them
 * again.
 */
public interface LinkedDocumentPresenter {

    void getLinkedDocuments(LinkedDocumentByCareContextRequest request);

    void fetchDocuments(String authToken, FetchDocumentsRequest request, String xAuthToken);
}

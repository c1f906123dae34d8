/*
 * Callback surface the upload screen implements so UploadDocumentApi can deliver linked health
 * details, ABHA addresses and care-context results.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The upload screen as UploadDocumentApi answers it.
 */
public interface UploadDocumentView {
    void onHealthDetailsLoaded(ArrayList linkedHealthDetails);

    void onAbhaAddressesLoaded(String[] healthIds);

    void onCareContextReferenceReceived(String careContextHeader);

    void onCareContextAdded();

    ArrayList getHealthDetails();
}

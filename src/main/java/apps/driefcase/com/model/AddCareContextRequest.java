/*
 * Request linking a list of documents to a health id under a reference number.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class AddCareContextRequest {
    public String referenceNumber = "";
    public String HealthId = "";
    /**
     * Starts as an empty list, so getDocumentList is not null unless setDocumentList stores null.
     * The getter returns this same list, not a copy.
     */
    public ArrayList<DocumentIdModel> DocumentList = new ArrayList<>();


    public ArrayList<DocumentIdModel> getDocumentList() {
        return DocumentList;
    }

    public String getHealthId() {
        return HealthId;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setDocumentList(ArrayList<DocumentIdModel> documentList) {
        DocumentList = documentList;
    }

    public void setHealthId(String healthId) {
        HealthId = healthId;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }
}

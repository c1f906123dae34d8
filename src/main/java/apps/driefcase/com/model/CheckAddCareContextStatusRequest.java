/*
 * Bundles a reference number, health id, request id, display text and a list of DocumentIdModel
 * entries for a care-context status check. Each string starts empty and the list starts as a new
 * empty ArrayList, so the getters return non-null values until a setter stores null.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class CheckAddCareContextStatusRequest {
    public String referenceNumber = "";
    public String HealthId = "";
    public String RequestId = "";
    public String CareContextDisplayText = "";
    public ArrayList<DocumentIdModel> DocumentList = new ArrayList<>();

    public String getCareContextDisplayText() {
        return CareContextDisplayText;
    }

    /**
     * Returns the stored list itself, so adding to it changes this request. setDocumentList
     * likewise keeps the caller's list rather than a copy.
     */
    public ArrayList<DocumentIdModel> getDocumentList() {
        return DocumentList;
    }

    public String getHealthId() {
        return HealthId;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getRequestId() {
        return RequestId;
    }

    public void setCareContextDisplayText(String careContextDisplayText) {
        CareContextDisplayText = careContextDisplayText;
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

    public void setRequestId(String requestId) {
        RequestId = requestId;
    }
}

/*
 * Request for uploading documents to a care context. It names the documents, the user, the PHR id
 * and the care context reference and display, plus two flags.
 */
package apps.driefcase.com.model;

public class AddCareContextDocumentUploadRequest {
    /**
     * Null until setDocumentList is called, unlike the string fields, which start as empty
     * strings.
     */
    public String [] DocumentList;
    public String UserId = "";
    public String PHRID = "";
    public  String CareContextReferenceNo = "";
    public String CareContextDisplay = "";
    /**
     * These flags are strings, not booleans, defaulting to "false" and "true". Setters accept any
     * string value.
     */
    public String IsLinked = "false";
    public String IsUserUpload = "true";

    public String getCareContextDisplay() {
        return CareContextDisplay;
    }

    public String getCareContextReferenceNo() {
        return CareContextReferenceNo;
    }

    /**
     * Returns the stored array itself, so changes made through it also change this request.
     */
    public String[] getDocumentList() {
        return DocumentList;
    }

    public String getIsLinked() {
        return IsLinked;
    }

    public String getIsUserUpload() {
        return IsUserUpload;
    }

    public String getPHRID() {
        return PHRID;
    }

    public String getUserId() {
        return UserId;
    }

    public void setCareContextDisplay(String careContextDisplay) {
        CareContextDisplay = careContextDisplay;
    }

    public void setCareContextReferenceNo(String careContextReferenceNo) {
        CareContextReferenceNo = careContextReferenceNo;
    }

    /**
     * Stores the caller's array without copying it.
     */
    public void setDocumentList(String[] documentList) {
        DocumentList = documentList;
    }

    public void setIsLinked(String isLinked) {
        IsLinked = isLinked;
    }

    public void setIsUserUpload(String isUserUpload) {
        IsUserUpload = isUserUpload;
    }

    public void setPHRID(String PHRID) {
        this.PHRID = PHRID;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}

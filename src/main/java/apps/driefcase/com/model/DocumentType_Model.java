/*
 * Pairs a document type id with its display text, both strings.
 */
package apps.driefcase.com.model;

public class DocumentType_Model {

    /**
     * Both fields start as null until their setters are called.
     */
    private String docTypeId,docType;

    public String getDocType() {
        return docType;
    }

    public String getDocTypeId() {
        return docTypeId;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public void setDocTypeId(String docTypeId) {
        this.docTypeId = docTypeId;
    }
}

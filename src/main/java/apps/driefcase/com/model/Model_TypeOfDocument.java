/*
 * Pairs a document type name with its ID, both strings; nothing ties a name to an ID beyond the
 * values the caller sets.
 */
package apps.driefcase.com.model;

public class Model_TypeOfDocument
{
    private String DocumentTypeId, DocumentType ;

    public String getDocumentType() {
        return DocumentType;
    }

    public String getDocumentTypeId() {
        return DocumentTypeId;
    }

    public void setDocumentType(String documentType) {
        DocumentType = documentType;
    }

    public void setDocumentTypeId(String documentTypeId) {
        DocumentTypeId = documentTypeId;
    }
}

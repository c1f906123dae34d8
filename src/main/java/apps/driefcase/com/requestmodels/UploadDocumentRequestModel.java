/*
 * Upload request listing files by name, size and order, with shared tags and single-page and
 * easy-access flags.
 */
package apps.driefcase.com.requestmodels;

import java.util.ArrayList;

public class UploadDocumentRequestModel extends RequestBaseModel {

    public String UserId;
    public ArrayList<DocumentsWrapper> DocumentList;
    public String Tags;
    public boolean IsSinglePage;
    public boolean IsEasyAccess;
    public String CowinCertificateId;

    /**
     * Inner class, so each entry is created through an existing request; its int size and order
     * default to 0 when not assigned.
     */
    public class DocumentsWrapper {
        public String DocumentName;
        public int FileSize;
        public int DocumentOrder;
    }
}

/*
 * Request applying one operation, tags and error text to a list of a member's documents, each
 * given by id.
 */
package apps.driefcase.com.requestmodels;

import java.util.ArrayList;

public class UpdateDocumentDetailsRequestModel extends RequestBaseModel {
    public String UserId;
    public String OperationId;
    public String Tags;
    public String ErrorText;
    public String MemberId;
    /**
     * Null until assigned, so callers must create the list before adding wrappers to it.
     */
    public ArrayList<DocumentWrapper> DocumentList;

    /**
     * Inner, not static: build items with request.new DocumentWrapper(); it is a separate type
     * from the same-named wrappers in other requests.
     */
    public class DocumentWrapper {
        public String DocumentId;
    }
}

/*
 * Request listing documents to withdraw from one member of a user, each document wrapped as an id
 * object.
 */
package apps.driefcase.com.requestmodels;

import java.util.ArrayList;

public class UnShareDocumentLevelRequestModel extends RequestBaseModel {
    public String UserId;
    public String MemberId;
    public ArrayList<DocumentWrapper> DocumentList;

    /**
     * Non-static inner class, so new items need an enclosing request, as in request.new
     * DocumentWrapper().
     */
    public class DocumentWrapper {
        public String DocumentId;
    }
}

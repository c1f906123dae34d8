/*
 * Request carrying a user id and a list of document ids to check.
 */
package apps.driefcase.com.requestmodels;

import java.util.ArrayList;

public class CheckDocumentShareRequestModel extends RequestBaseModel {
    public ArrayList<DocumentWrapper> DocumentList;
    public String UserId;

    /**
     * A non-static inner class, so building one needs an enclosing instance, as in outer.new
     * DocumentWrapper().
     */
    public class DocumentWrapper {
        public String DocumentId;
    }
}

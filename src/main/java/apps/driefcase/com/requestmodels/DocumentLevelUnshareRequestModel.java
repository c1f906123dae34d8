/*
 * Request listing the document ids a user is unsharing.
 */
package apps.driefcase.com.requestmodels;

import java.util.ArrayList;

public class DocumentLevelUnshareRequestModel extends RequestBaseModel {
    public ArrayList<DocumentWrapper> DocumentList;
    public String UserId;

    /**
     * A non-static inner class, so creating one needs an enclosing
     * DocumentLevelUnshareRequestModel instance.
     */
    public class DocumentWrapper {
        public String DocumentId;
    }
}

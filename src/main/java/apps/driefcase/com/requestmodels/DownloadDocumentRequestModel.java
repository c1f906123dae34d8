/*
 * Request listing the document ids a user wants downloaded.
 */
package apps.driefcase.com.requestmodels;

import java.util.ArrayList;

public class DownloadDocumentRequestModel extends RequestBaseModel {
    public ArrayList<DocumentWrapper> DocumentList;
    public String UserId;

    /**
     * A non-static inner class, so creating one needs an enclosing instance.
     */
    public class DocumentWrapper {
        public String DocumentId;
    }
}

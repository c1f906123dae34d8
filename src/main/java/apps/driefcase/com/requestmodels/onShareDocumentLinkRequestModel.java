/*
 * Share request listing document ids, a target email, and an optional access limit with its end
 * value.
 */
package apps.driefcase.com.requestmodels;

import java.util.ArrayList;

public class onShareDocumentLinkRequestModel extends RequestBaseModel{
    public String UserId;
    public ArrayList<DocumentWrapper> DocumentList;
    public String ShareToEmail;
    /**
     * Boxed Boolean, so it starts null rather than false; check for null before unboxing it in a
     * condition.
     */
    public Boolean IsLimited;
    public String AllowAccessUpTo;

    public class DocumentWrapper {
        public String DocumentId;
    }
}

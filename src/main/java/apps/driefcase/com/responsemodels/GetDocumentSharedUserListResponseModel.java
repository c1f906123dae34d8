/*
 * Response whose Result lists users a document is shared with, each given by first name, last
 * name, a separate name and user id.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class GetDocumentSharedUserListResponseModel extends ResponseBaseModel {
    public  CheckAccessResponseModelWrapper Result;

    public class CheckAccessResponseModelWrapper{
        public ArrayList<MembersWrapper> lstGetDocumentSharedMemberList;
    }

    public class MembersWrapper{
        public String FirstName;
        public String LastName;
        public String UserId;
        /**
         * Stands apart from FirstName and LastName; nothing here joins them, so callers choose
         * which to show.
         */
        public String Name;
    }
}

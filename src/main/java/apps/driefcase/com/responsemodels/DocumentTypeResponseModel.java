/*
 * Response whose Result lists document types, each an id paired with its display text.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class DocumentTypeResponseModel extends ResponseBaseModel {
    public  CheckAccessResponseModelWrapper Result;
    public class CheckAccessResponseModelWrapper{
        public ArrayList<MembersWrapper> TypeOfDocumnetList;
    }
    /**
     * Element type of the list above; both fields are strings, so the id is text rather than a
     * number.
     */
    public  class MembersWrapper{
        public String DocumentTypeId;
        public String DocumentType;
    }
}

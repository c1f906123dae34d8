/*
 * Response whose Result lists relationships, each an id paired with its relation text.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class GetAllRelationshipResponseModel extends ResponseBaseModel{
    public  CheckAccessResponseModelWrapper Result;
    public class CheckAccessResponseModelWrapper{
        public ArrayList<MembersWrapper> RelationshipList;
    }
    /**
     * Element type of RelationshipList; as an inner class it must be created through an outer
     * instance.
     */
    public  class MembersWrapper{
        public String RelationshipId;
        public String Relation;
    }
}

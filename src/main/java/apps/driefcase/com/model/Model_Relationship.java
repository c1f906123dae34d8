/*
 * Pairs a relation label with its relationship ID; both are strings that stay null until set.
 */
package apps.driefcase.com.model;

public class Model_Relationship
{
    private String Relation, RelationshipId;

    public String getRelation() {
        return Relation;
    }

    public String getRelationshipId() {
        return RelationshipId;
    }

    public void setRelation(String relation) {
        Relation = relation;
    }

    public void setRelationshipId(String relationshipId) {
        RelationshipId = relationshipId;
    }
}

/*
 * Request to add a family member with name, birth date, gender, blood group, contact details and
 * relationship.
 */
package apps.driefcase.com.requestmodels;

public class AddMemberDetailsRequestModel extends RequestBaseModel {
    public String BirthDate;
    public String BloodGroup;
    public String Email;
    public String FirstName;
    public String Gender;
    public boolean IsEmailVerified;
    public String LastName;
    public String MobileNo;
    /**
     * Middlename defaults to "" rather than null, unlike every other string field here.
     */
    public String Middlename = "";
    public String RelationshipId;
    public String UserId;
}

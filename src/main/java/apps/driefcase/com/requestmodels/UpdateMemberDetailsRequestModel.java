/*
 * Request for editing a member's profile, with contact, personal and relationship fields as
 * strings and one email-verified flag.
 */
package apps.driefcase.com.requestmodels;

public class UpdateMemberDetailsRequestModel extends RequestBaseModel {
    public String UserId;
    public String MemberId;
    public String Email;
    public String MobileNo;
    public String FirstName;
    public String LastName;
    public String Gender;
    public String BloodGroup;
    public String BirthDate;
    public String RelationshipId;
    /**
     * Starts as an empty string rather than null, so the middle name is present even when never
     * set; the other strings start null.
     */
    public String Middlename = "";
    public boolean IsEmailVerified;

}

/*
 * Profile-edit request covering contact, address and identity details plus three security question
 * and answer pairs; all fields are strings except the email-verified flag.
 */
package apps.driefcase.com.requestmodels;

public class UpdateUserProfileDetailsRequestModel extends RequestBaseModel {
    public String UserId;
    public String EmailId;
    public String MobileNo;
    public String FirstName;
    public String LastName;
    public String Address;
    public String CityId;
    public String Pincode;
    public String Gender;
    public String BirthDate;
    public String AadhaarNumber;
    /**
     * Each QuestionIdTypeN goes with the AnswerTypeN of the same N, giving three matched pairs.
     */
    public String QuestionIdType1;
    public String AnswerType1;
    public String QuestionIdType2;
    public String AnswerType2;
    public String QuestionIdType3;
    public String AnswerType3;
    public boolean IsEmailVerified;
    /**
     * Empty string by default, so it is never null unless a caller assigns null.
     */
    public String Middlename = "";
    public String BloodGroup;

}

/*
 * Holds one PHR ID record: the PHRID, name parts, creation time, user ID, health ID, email, mobile
 * number and an int link flag, all set and read through plain accessors.
 */
package apps.driefcase.com.model;

public class ObjPhrIdDetails
{
   /**
    * FullName is stored alongside FirstName, MiddleName and LastName and is never built from them
    * here, so the two can differ.
    */
   private String PHRID ,FullName ,FirstName ,MiddleName ,LastName, CreatedDtm ,UserId ,HealthId ,Email ,
           MobileNumber;
   /**
    * IsLinked is an int that defaults to 0; the class does not limit it to any set of values.
    */
   private int IsLinked;

    /**
     * CreatedDtm is an unparsed string, so its date-time format depends on whoever sets it.
     */
    public String getCreatedDtm() {
        return CreatedDtm;
    }

    public String getEmail() {
        return Email;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getFullName() {
        return FullName;
    }

    public String getHealthId() {
        return HealthId;
    }

    public int getIsLinked() {
        return IsLinked;
    }

    public String getLastName() {
        return LastName;
    }

    public String getMiddleName() {
        return MiddleName;
    }

    public String getMobileNumber() {
        return MobileNumber;
    }

    public String getPHRID() {
        return PHRID;
    }

    public String getUserId() {
        return UserId;
    }

    public void setCreatedDtm(String createdDtm) {
        CreatedDtm = createdDtm;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    public void setHealthId(String healthId) {
        HealthId = healthId;
    }

    public void setIsLinked(int isLinked) {
        IsLinked = isLinked;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public void setMiddleName(String middleName) {
        MiddleName = middleName;
    }

    public void setMobileNumber(String mobileNumber) {
        MobileNumber = mobileNumber;
    }

    public void setPHRID(String phrId) {
        PHRID = phrId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}

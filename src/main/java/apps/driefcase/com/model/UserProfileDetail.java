/*
 * Carries a user's profile: identifiers, names, contact details, birth date, a salt value and
 * status flags. The public fields use capitalized names, while getters and setters use
 * conventional bean names; for example, getHealthID reads HealthID and setBlocked writes
 * IsBlocked. No method checks or transforms data; each one reads or writes a single field. The
 * constructor sets every String field to an empty string, and the three boolean flags keep Java's
 * default of false.
 */
package apps.driefcase.com.model;

public class UserProfileDetail {
    public String AadhaarNumber;
    public String BirthDate;
    public String DFCEmail;
    public String Email;
    public String FirstName;
    public String HealthID;
    /**
     * Flags default to false, so an unset flag reads the same as an explicit false.
     */
    public boolean IsBlocked;
    public boolean IsVerified;
    public String LastName;
    public String MiddleName;
    public String MobileNumber;
    public String PHRID;
    public String Salt;
    /**
     * Named without the Is prefix, unlike IsBlocked and IsVerified, yet its accessors are
     * isUserFound and setUserFound.
     */
    public boolean UserFound;
    public String UserId;

    /**
     * All twelve String fields are set here, so no String getter returns null unless a setter
     * stores null.
     */
    public UserProfileDetail() {

        this.PHRID = "";
        this.HealthID = "";
        this.DFCEmail = "";
        this.Email = "";
        this.MobileNumber = "";
        this.LastName = "";
        this.FirstName = "";
        this.MiddleName = "";
        this.UserId = "";
        this.AadhaarNumber = "";
        this.Salt = "";
        this.BirthDate = "";
    }

    public String getAadhaarNumber() {
        return this.AadhaarNumber;
    }

    public String getBirthDate() {
        return this.BirthDate;
    }

    public String getDFCEmail() {
        return this.DFCEmail;
    }

    public String getEmail() {
        return this.Email;
    }

    public String getFirstName() {
        return this.FirstName;
    }

    public String getHealthID() {
        return this.HealthID;
    }

    public String getLastName() {
        return this.LastName;
    }

    public String getMiddleName() {
        return this.MiddleName;
    }

    public String getMobileNumber() {
        return this.MobileNumber;
    }

    public String getPHRID() {
        return this.PHRID;
    }

    public String getSalt() {
        return this.Salt;
    }

    public String getUserId() {
        return this.UserId;
    }

    public boolean isBlocked() {
        return this.IsBlocked;
    }

    public boolean isUserFound() {
        return this.UserFound;
    }

    public boolean isVerified() {
        return this.IsVerified;
    }

    public void setAadhaarNumber(String aadhaarNumber) {
        this.AadhaarNumber = aadhaarNumber;
    }

    public void setBirthDate(String birthDate) {
        this.BirthDate = birthDate;
    }

    public void setBlocked(boolean isBlocked) {
        this.IsBlocked = isBlocked;
    }

    public void setDFCEmail(String dfcEmail) {
        this.DFCEmail = dfcEmail;
    }

    public void setEmail(String email) {
        this.Email = email;
    }

    public void setFirstName(String firstName) {
        this.FirstName = firstName;
    }

    public void setHealthID(String healthID) {
        this.HealthID = healthID;
    }

    public void setLastName(String lastName) {
        this.LastName = lastName;
    }

    public void setMiddleName(String middleName) {
        this.MiddleName = middleName;
    }

    public void setMobileNumber(String mobileNumber) {
        this.MobileNumber = mobileNumber;
    }

    public void setPHRID(String phrId) {
        this.PHRID = phrId;
    }

    public void setSalt(String salt) {
        this.Salt = salt;
    }

    /**
     * Writes UserFound; the parameter's is- prefix does not appear in the field name.
     */
    public void setUserFound(boolean isUserFound) {
        this.UserFound = isUserFound;
    }

    public void setUserId(String userId) {
        this.UserId = userId;
    }

    /**
     * Any boolean is accepted; nothing ties IsVerified to IsBlocked or UserFound.
     */
    public void setVerified(boolean isVerified) {
        this.IsVerified = isVerified;
    }
}

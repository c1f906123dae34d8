/*
 * Wraps a user profile as the Result of a response and extends ResponseBaseModel. The nested
 * UserProfile is an inner, non-static class, so creating one from outside needs an enclosing
 * UserProfileWrapper instance, for example wrapper.new UserProfile(). Result starts null and is
 * filled only through setResult or the public field. UserProfile holds identifiers, names, contact
 * data, a salt and status flags, and each of its methods reads or writes one field.
 */
package apps.driefcase.com.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

public class UserProfileWrapper extends ResponseBaseModel {
    /**
     * Null until set; getResult returns it as is, so callers must check before reading profile
     * fields.
     */
    public UserProfile Result;

    /**
     * Non-static, so each UserProfile keeps a hidden reference to the wrapper instance that
     * created it.
     */
    public class UserProfile {
        public String AadhaarNumber;
        public String BirthDate;
        public String DFCEmail;
        public String Email;
        public String FirstName;
        public String HealthID;
        /**
         * Has no getter or setter, so it is read and written only through this public field.
         */
        public boolean IsAllowedToAddMember;
        public boolean IsBlocked;
        /**
         * Not set in the constructor, but as a boolean it still starts false like the others.
         */
        public boolean IsPasswordNotSet;
        public boolean IsUserFound;
        public boolean IsVerified;
        public String LastName;
        public String MiddleName;
        public String MobileNumber;
        public String PHRID;
        public String Salt;
        public String UserId;

        /**
         * Sets four of the five booleans to false explicitly, matching Java's defaults, and each
         * of the twelve String fields to an empty string.
         */
        public UserProfile() {

            this.IsAllowedToAddMember = false;
            this.IsVerified = false;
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
            this.IsUserFound = false;
            this.Salt = "";
            this.BirthDate = "";
            this.IsBlocked = false;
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

        public boolean isPasswordNotSet() {
            return this.IsPasswordNotSet;
        }

        /**
         * Reads IsUserFound, which the constructor sets to false, so an unfilled profile reports
         * the user as not found.
         */
        public boolean isUserFound() {
            return this.IsUserFound;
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

        public void setPasswordNotSet(boolean isPasswordNotSet) {
            this.IsPasswordNotSet = isPasswordNotSet;
        }

        public void setSalt(String salt) {
            this.Salt = salt;
        }

        public void setUserFound(boolean isUserFound) {
            this.IsUserFound = isUserFound;
        }

        public void setUserId(String userId) {
            this.UserId = userId;
        }

        public void setVerified(boolean isVerified) {
            this.IsVerified = isVerified;
        }
    }

    /**
     * The body is empty, so Result stays null after construction.
     */
    public UserProfileWrapper() {

    }

    public UserProfile getResult() {
        return this.Result;
    }

    /**
     * Stores the reference given, including null, and replaces any earlier profile.
     */
    public void setResult(UserProfile result) {
        this.Result = result;
    }
}

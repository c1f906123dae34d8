/*
 * Holds the reply to a health ID registration, along with an error slot. The reply echoes the
 * profile, with district and state names as well as codes, a health ID and its number, photos, a
 * list of auth methods, an access token and a refresh token. Each method reads or writes one field
 * without checks. The constructor sets every String field to an empty string, while authMethods
 * and error have no default and stay null until set.
 */
package apps.driefcase.com.model;

public class UserRegisterWithHealthIdResponse {
    /**
     * An array, not a list; it is null until set, so callers must check before reading its length.
     */
    public String[] authMethods;
    public String dayOfBirth;
    public String districtCode;
    public String districtName;
    public String email;
    /**
     * Null until setError is called; the text fields default to "" whether or not an error is
     * stored, so they alone do not reveal one.
     */
    public ErrorDetail error;
    public String firstName;
    public String gender;
    public String healthId;
    /**
     * healthId and healthIdNumber are separate fields; neither is derived from the other.
     */
    public String healthIdNumber;
    public String kycPhoto;
    public String lastName;
    public String middleName;
    public String mobile;
    public String monthOfBirth;
    public String name;
    public String profilePhoto;
    public String refreshToken;
    public String stateCode;
    public String stateName;
    public String token;
    /**
     * The birth date arrives as three separate Strings, matching the request's day, month and year
     * fields.
     */
    public String yearOfBirth;

    public UserRegisterWithHealthIdResponse() {

        this.dayOfBirth = "";
        this.districtCode = "";
        this.districtName = "";
        this.email = "";
        this.firstName = "";
        this.gender = "";
        this.healthId = "";
        this.healthIdNumber = "";
        this.kycPhoto = "";
        this.lastName = "";
        this.middleName = "";
        this.mobile = "";
        this.monthOfBirth = "";
        this.name = "";
        this.profilePhoto = "";
        this.stateCode = "";
        this.stateName = "";
        this.token = "";
        this.yearOfBirth = "";
        // Assigned last, but the order has no effect, since each assignment is independent.
        this.refreshToken = "";
    }

    /**
     * Returns the stored array itself, so changing an element through the result changes this
     * response.
     */
    public String[] getAuthMethods() {
        return this.authMethods;
    }

    public String getDayOfBirth() {
        return this.dayOfBirth;
    }

    public String getDistrictCode() {
        return this.districtCode;
    }

    public String getDistrictName() {
        return this.districtName;
    }

    public String getEmail() {
        return this.email;
    }

    public ErrorDetail getError() {
        return this.error;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getGender() {
        return this.gender;
    }

    public String getHealthId() {
        return this.healthId;
    }

    public String getHealthIdNumber() {
        return this.healthIdNumber;
    }

    public String getKycPhoto() {
        return this.kycPhoto;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getMiddleName() {
        return this.middleName;
    }

    public String getMobile() {
        return this.mobile;
    }

    public String getMonthOfBirth() {
        return this.monthOfBirth;
    }

    public String getName() {
        return this.name;
    }

    public String getProfilePhoto() {
        return this.profilePhoto;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }

    public String getStateCode() {
        return this.stateCode;
    }

    public String getStateName() {
        return this.stateName;
    }

    public String getToken() {
        return this.token;
    }

    public String getYearOfBirth() {
        return this.yearOfBirth;
    }

    /**
     * Keeps the caller's array, not a copy; later changes to that array show here.
     */
    public void setAuthMethods(String[] authMethods) {
        this.authMethods = authMethods;
    }

    public void setDayOfBirth(String dayOfBirth) {
        this.dayOfBirth = dayOfBirth;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setError(ErrorDetail error) {
        this.error = error;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHealthId(String healthId) {
        this.healthId = healthId;
    }

    public void setHealthIdNumber(String healthIdNumber) {
        this.healthIdNumber = healthIdNumber;
    }

    /**
     * Stores the string as given; no size or format check applies to the photo data.
     */
    public void setKycPhoto(String kycPhoto) {
        this.kycPhoto = kycPhoto;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMonthOfBirth(String monthOfBirth) {
        this.monthOfBirth = monthOfBirth;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfilePhoto(String profilePhoto) {
        this.profilePhoto = profilePhoto;
    }

    /**
     * Stored as given; nothing relates it to token or checks either one.
     */
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setYearOfBirth(String yearOfBirth) {
        this.yearOfBirth = yearOfBirth;
    }
}

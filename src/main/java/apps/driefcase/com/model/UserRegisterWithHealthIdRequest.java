/*
 * Collects the fields of a health ID registration request as a mutable bean. These cover personal
 * names, a birth date split into day, month and year, gender, contact and address codes,
 * credentials, a profile photo, restrictions, and a token and transaction ID. Every method reads
 * or writes one field with no checks or conversion. The constructor sets every String field to an
 * empty string, so only pincode, an int that starts at 0, lacks a text default.
 */
package apps.driefcase.com.model;

public class UserRegisterWithHealthIdRequest {
    public String address;
    /**
     * Day, month and year are separate Strings; nothing here checks that they are numeric or form
     * a valid date.
     */
    public String dayOfBirth;
    public String districtCode;
    public String email;
    public String firstName;
    public String gender;
    public String healthId;
    public String lastName;
    public String middleName;
    public String monthOfBirth;
    /**
     * Kept apart from firstName, middleName and lastName; no method builds one from the others, so
     * callers must set each one they need.
     */
    public String name;
    /**
     * Held as plain text in a public field and returned unchanged by getPassword.
     */
    public String password;
    /**
     * An int, so leading zeros in a pincode are lost, and an unset pincode reads as 0.
     */
    public int pincode;
    public String profilePhoto;
    public String restrictions;
    public String stateCode;
    public String subdistrictCode;
    /**
     * Token and txnId default to empty strings; nothing here checks that they were set before use.
     */
    public String token;
    public String townCode;
    public String txnId;
    public String villageCode;
    public String wardCode;
    public String yearOfBirth;

    /**
     * Because of the empty-string defaults, text getters return "" rather than null for any field
     * not set.
     */
    public UserRegisterWithHealthIdRequest() {

        this.address = "";
        this.dayOfBirth = "";
        this.districtCode = "";
        this.email = "";
        this.firstName = "";
        this.gender = "";
        this.healthId = "";
        this.lastName = "";
        this.middleName = "";
        this.monthOfBirth = "";
        this.name = "";
        this.password = "";
        this.profilePhoto = "";
        this.restrictions = "";
        this.stateCode = "";
        this.subdistrictCode = "";
        this.token = "";
        this.townCode = "";
        this.txnId = "";
        this.villageCode = "";
        this.wardCode = "";
        this.yearOfBirth = "";
    }

    public String getAddress() {
        return this.address;
    }

    public String getDayOfBirth() {
        return this.dayOfBirth;
    }

    public String getDistrictCode() {
        return this.districtCode;
    }

    public String getEmail() {
        return this.email;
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

    public String getLastName() {
        return this.lastName;
    }

    public String getMiddleName() {
        return this.middleName;
    }

    public String getMonthOfBirth() {
        return this.monthOfBirth;
    }

    public String getName() {
        return this.name;
    }

    public String getPassword() {
        return this.password;
    }

    public int getPincode() {
        return this.pincode;
    }

    public String getProfilePhoto() {
        return this.profilePhoto;
    }

    public String getRestrictions() {
        return this.restrictions;
    }

    public String getStateCode() {
        return this.stateCode;
    }

    public String getSubdistrictCode() {
        return this.subdistrictCode;
    }

    public String getToken() {
        return this.token;
    }

    public String getTownCode() {
        return this.townCode;
    }

    public String getTxnId() {
        return this.txnId;
    }

    public String getVillageCode() {
        return this.villageCode;
    }

    public String getWardCode() {
        return this.wardCode;
    }

    public String getYearOfBirth() {
        return this.yearOfBirth;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDayOfBirth(String dayOfBirth) {
        this.dayOfBirth = dayOfBirth;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setMonthOfBirth(String monthOfBirth) {
        this.monthOfBirth = monthOfBirth;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * No range or length check; any int is stored, including 0 and negatives.
     */
    public void setPincode(int pincode) {
        this.pincode = pincode;
    }

    /**
     * Stores the string as given; no size or format check applies to the photo data.
     */
    public void setProfilePhoto(String profilePhoto) {
        this.profilePhoto = profilePhoto;
    }

    /**
     * A free-form String; nothing here parses its content.
     */
    public void setRestrictions(String restrictions) {
        this.restrictions = restrictions;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public void setSubdistrictCode(String subdistrictCode) {
        this.subdistrictCode = subdistrictCode;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTownCode(String townCode) {
        this.townCode = townCode;
    }

    /**
     * Stored as given; nothing links txnId to token.
     */
    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public void setVillageCode(String villageCode) {
        this.villageCode = villageCode;
    }

    public void setWardCode(String wardCode) {
        this.wardCode = wardCode;
    }

    public void setYearOfBirth(String yearOfBirth) {
        this.yearOfBirth = yearOfBirth;
    }
}

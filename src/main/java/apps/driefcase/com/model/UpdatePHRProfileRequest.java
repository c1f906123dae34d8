/*
 * Holds the fields of a PHR profile update as public strings, so callers can set them directly or
 * through the setters. Getters exist only for the name, birth date, gender, pin code and address
 * fields. Every field starts null, and nothing here checks or converts a value, so any format rule
 * is up to whoever fills or sends the request.
 */
package apps.driefcase.com.model;

/**
 * Request to update the PHR profile.
 */
public class UpdatePHRProfileRequest {

    public String firstName;
    public String middleName;
    public String lastName;
    /**
     * The birth date is kept as three separate strings for day, month and year. Nothing combines
     * them or checks their range, so a caller that sets only some of them leaves the others null.
     */
    public String dayOfBirth;
    public String monthOfBirth;
    public String yearOfBirth;
    public String gender;
    /**
     * State and district each have a code and a name in separate fields, and each is set on its
     * own. Nothing keeps a code and its name consistent.
     */
    public String stateCode;
    public String stateName;
    public String districtCode;
    public String districtName;
    public String pinCode;
    public String address;
    public String addressLine;
    public String profilePhoto;
    /**
     * xToken, like stateCode, stateName, districtCode, districtName and profilePhoto, has a setter
     * but no getter, so reading it means using the public field.
     */
    public String xToken;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDayOfBirth() {
        return dayOfBirth;
    }

    public void setDayOfBirth(String dayOfBirth) {
        this.dayOfBirth = dayOfBirth;
    }

    public String getMonthOfBirth() {
        return monthOfBirth;
    }

    public void setMonthOfBirth(String monthOfBirth) {
        this.monthOfBirth = monthOfBirth;
    }

    public String getYearOfBirth() {
        return yearOfBirth;
    }

    public void setYearOfBirth(String yearOfBirth) {
        this.yearOfBirth = yearOfBirth;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressLine() {
        return addressLine;
    }

    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }

    public void setProfilePhoto(String profilePhoto) {
        this.profilePhoto = profilePhoto;
    }

    public void setXToken(String xToken) {
        this.xToken = xToken;
    }
}

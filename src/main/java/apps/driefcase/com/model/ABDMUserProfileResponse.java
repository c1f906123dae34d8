/*
 * Holds a user's health-profile record: name parts, address codes and names, contact details,
 * birth-date parts, ID numbers, photos and verification flags. Each value is a public field with a
 * matching getter and setter. Most accessors pass values through unchanged. The exceptions are the
 * first and last names, which are trimmed on read and on write, and getLastName turns a missing
 * value into an empty string. The class is Serializable, so every field, including the nested Tags
 * object, takes part in Java serialization.
 */
package apps.driefcase.com.model;

import java.io.Serializable;

/**
 * Because every field is public, values can be filled without going through the setters, so only
 * the trimming in getFirstName and getLastName on read guarantees trimmed names.
 */
public class ABDMUserProfileResponse implements Serializable {

    public String firstName;
    public String middleName;
    public String lastName;
    public String stateCode;
    public String districtCode;
    public String townCode;
    public String wardCode;
    public String villageCode;
    public String subDistrictCode;
    public String pincode;
    public String gender;
    /**
     * name is stored on its own; nothing here builds it from firstName, middleName and lastName.
     */
    public String name;
    /**
     * The array is stored and returned by reference, so changing the array returned by the getter
     * changes this object.
     */
    public String[] authMethods;
    public String healthIdNumber;
    public String email;
    public String address;
    public String districtName;
    public String wardName;
    public String healthId;
    public String townName;
    public String verificationType;
    public String villageName;
    public String verificationStatus;
    public String mobile;
    public String stateName;
    public String profilePhoto;
    public String kycPhoto;
    /**
     * The birth date is held as three separate strings, with no parsing, range check or combining
     * here.
     */
    public String yearOfBirth;
    public String monthOfBirth;
    public String dayOfBirth;
    /**
     * Stored and returned by reference, like authMethods.
     */
    public String[] phrAddress;
    public String subdistrictName;
    /**
     * Serializing an instance whose tags is non-null requires Tags to be Serializable too, or Java
     * serialization throws NotSerializableException.
     */
    public Tags tags;
    /**
     * This flag is reached through isDOBDummy and setDOBDummy. Its capitalised field name differs
     * from the name implied by those accessors, so code reading fields by name and code using the
     * accessors see different names.
     */
    public boolean IsDOBDummy;


    public boolean isKycVerified() {
        return kycVerified;
    }

    public void setKycVerified(boolean kycVerified) {
        this.kycVerified = kycVerified;
    }

    /**
     * Both verification flags default to false until set.
     */
    public boolean emailVerified;
    public boolean kycVerified;
    public String getFirstName() {
        // There is no null check, so a missing first name makes this throw NullPointerException; "
        // x " comes back as "x".
        return firstName.trim();
    }

    public void setFirstName(String firstName) {
        // Trims on write, and a null argument throws NullPointerException.
        this.firstName = firstName.trim();
    }

    public boolean isDOBDummy() {
        return IsDOBDummy;
    }

    public void setDOBDummy(boolean DOBDummy) {
        IsDOBDummy = DOBDummy;
    }

    public String getMiddleName() {
        // Returned untrimmed, unlike the first and last names.
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        // A null field yields "" rather than null, and "  k " yields "k".
        return lastName!=null?lastName.trim():"";
    }

    public void setLastName(String lastName) {
        // A null argument throws here, so a null can reach getLastName only when the public field
        // is set directly.
        this.lastName = lastName.trim();
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getTownCode() {
        return townCode;
    }

    public void setTownCode(String townCode) {
        this.townCode = townCode;
    }

    public String getWardCode() {
        return wardCode;
    }

    public void setWardCode(String wardCode) {
        this.wardCode = wardCode;
    }

    public String getVillageCode() {
        return villageCode;
    }

    public void setVillageCode(String villageCode) {
        this.villageCode = villageCode;
    }

    public String getSubDistrictCode() {
        return subDistrictCode;
    }

    public void setSubDistrictCode(String subDistrictCode) {
        this.subDistrictCode = subDistrictCode;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getAuthMethods() {
        return authMethods;
    }

    public void setAuthMethods(String[] authMethods) {
        this.authMethods = authMethods;
    }

    public String getHealthIdNumber() {
        return healthIdNumber;
    }

    public void setHealthIdNumber(String healthIdNumber) {
        this.healthIdNumber = healthIdNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getWardName() {
        return wardName;
    }

    public void setWardName(String wardName) {
        this.wardName = wardName;
    }

    public String getHealthId() {
        return healthId;
    }

    public void setHealthId(String healthId) {
        this.healthId = healthId;
    }

    public String getTownName() {
        return townName;
    }

    public void setTownName(String townName) {
        this.townName = townName;
    }

    public String getVerificationType() {
        return verificationType;
    }

    public void setVerificationType(String verificationType) {
        this.verificationType = verificationType;
    }

    public String getVillageName() {
        return villageName;
    }

    public void setVillageName(String villageName) {
        this.villageName = villageName;
    }

    public String getVerificationStatus() {
        return verificationStatus;
    }

    public void setVerificationStatus(String verificationStatus) {
        this.verificationStatus = verificationStatus;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public void setProfilePhoto(String profilePhoto) {
        this.profilePhoto = profilePhoto;
    }

    public String getKycPhoto() {
        return kycPhoto;
    }

    public void setKycPhoto(String kycPhoto) {
        this.kycPhoto = kycPhoto;
    }

    public String getYearOfBirth() {
        return yearOfBirth;
    }

    public void setYearOfBirth(String yearOfBirth) {
        this.yearOfBirth = yearOfBirth;
    }

    public String getMonthOfBirth() {
        return monthOfBirth;
    }

    public void setMonthOfBirth(String monthOfBirth) {
        this.monthOfBirth = monthOfBirth;
    }

    public String getDayOfBirth() {
        return dayOfBirth;
    }

    public void setDayOfBirth(String dayOfBirth) {
        this.dayOfBirth = dayOfBirth;
    }

    public String[] getPhrAddress() {
        return phrAddress;
    }

    public void setPhrAddress(String[] phrAddress) {
        this.phrAddress = phrAddress;
    }

    public String getSubdistrictName() {
        return subdistrictName;
    }

    public void setSubdistrictName(String subdistrictName) {
        this.subdistrictName = subdistrictName;
    }

    public Tags getTags() {
        return tags;
    }

    public void setTags(Tags tags) {
        this.tags = tags;
    }


    /**
     * Reports the stored flag as is; nothing in this class sets it from the email value.
     */
    public boolean isEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }
}

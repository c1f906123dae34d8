/*
 * Holds one personal health record profile as a serializable object: ID numbers, name parts, birth
 * date split into day, month and year strings, address and location codes, KYC and verification
 * fields, photos, linked ID details and tags. Values come in through setters or, for the public
 * fields, by direct assignment, and go out through getters. Only the first and last name are
 * changed along the way: their setters trim before storing and their getters trim again and turn
 * null into "", so a value assigned straight to the public field still reads back trimmed.
 */
package apps.driefcase.com.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Because the class implements Serializable, Java serialization of an instance succeeds only if
 * LocalizedDetails, Tags and ObjPhrIdDetails are themselves serializable, since those fields are
 * neither transient nor static.
 */
public class V3PhrProfileResponse implements Serializable {
    private String ABHANumber;
    public String address;
    /**
     * The array is stored and returned as the same reference, so a caller that changes an element
     * of the returned array changes this profile too.
     */
    public String[] authMethods;
    private String createdDate;
    /**
     * Day, month and year are kept as separate unvalidated strings; nothing here combines them or
     * checks that they form a real date.
     */
    public String dayOfBirth;
    public String districtCode;
    public String districtName;
    public String firstName;
    public String gender;
    private String kycPhoto;
    /**
     * A primitive, so it reads false when never set; its getter follows the boolean convention and
     * is named isKycVerified.
     */
    public boolean kycVerified;
    public String lastName;
    private LocalizedDetails localizedDetails;
    public String middleName;
    public String mobile;
    public String monthOfBirth;
    public String name;
    /**
     * Null until setObjPHRIDDetails is called; the getter returns this same list, so additions or
     * removals by a caller show up in this profile.
     */
    private ArrayList<ObjPhrIdDetails> objPHRIDDetails;
    public String pincode;
    private String preferredAbhaAddress;
    private String profilePhoto;
    public String stateCode;
    public String stateName;
    private String status;
    public String subdistrictName;
    public Tags tags;
    public String townName;
    public String verificationStatus;
    public String verificationType;
    public String yearOfBirth;

    public String getABHANumber() {
        return this.ABHANumber;
    }

    public String getAddress() {
        return this.address;
    }

    public String[] getAuthMethods() {
        return this.authMethods;
    }

    public String getCreatedDate() {
        return this.createdDate;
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

    /**
     * Trims on read, so "  abc " comes back as "abc" even when the public field was assigned
     * directly; an unset (null) field comes back as "".
     */
    public String getFirstName() {
        String value = this.firstName;
        return value != null ? value.trim() : "";
    }

    public String getGender() {
        return this.gender;
    }

    public String getKycPhoto() {
        return this.kycPhoto;
    }

    /**
     * Same rule as getFirstName: the value is trimmed on read and null becomes "", so callers
     * never get null here.
     */
    public String getLastName() {
        String value = this.lastName;
        return value != null ? value.trim() : "";
    }

    public LocalizedDetails getLocalizedDetails() {
        return this.localizedDetails;
    }

    /**
     * Unlike the first and last name, the middle name is neither trimmed nor defaulted, so this
     * can return null or surrounding spaces.
     */
    public String getMiddleName() {
        return this.middleName;
    }

    public String getMobile() {
        return this.mobile;
    }

    public String getMonthOfBirth() {
        return this.monthOfBirth;
    }

    /**
     * Returned exactly as stored; nothing in this class builds it from the first, middle and last
     * name parts, so it can disagree with them.
     */
    public String getName() {
        return this.name;
    }

    public ArrayList<ObjPhrIdDetails> getObjPHRIDDetails() {
        return this.objPHRIDDetails;
    }

    public String getPincode() {
        return this.pincode;
    }

    public String getPreferredAbhaAddress() {
        return this.preferredAbhaAddress;
    }

    public String getProfilePhoto() {
        return this.profilePhoto;
    }

    public String getStateCode() {
        return this.stateCode;
    }

    public String getStateName() {
        return this.stateName;
    }

    public String getStatus() {
        return this.status;
    }

    public String getSubdistrictName() {
        return this.subdistrictName;
    }

    public Tags getTags() {
        return this.tags;
    }

    public String getTownName() {
        return this.townName;
    }

    public String getVerificationStatus() {
        return this.verificationStatus;
    }

    public String getVerificationType() {
        return this.verificationType;
    }

    public String getYearOfBirth() {
        return this.yearOfBirth;
    }

    public boolean isKycVerified() {
        return this.kycVerified;
    }

    public void setABHANumber(String abhaNumber) {
        this.ABHANumber = abhaNumber;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAuthMethods(String[] authMethods) {
        this.authMethods = authMethods;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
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

    /**
     * Trims before storing. A null argument throws NullPointerException because trim is called on
     * it, so the getter's null branch is reached only when the field was never set or was assigned
     * directly.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName.trim();
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setKycPhoto(String kycPhoto) {
        this.kycPhoto = kycPhoto;
    }

    public void setKycVerified(boolean kycVerified) {
        this.kycVerified = kycVerified;
    }

    /**
     * Trims before storing and throws NullPointerException on null, exactly like setFirstName.
     */
    public void setLastName(String lastName) {
        this.lastName = lastName.trim();
    }

    public void setLocalizedDetails(LocalizedDetails localizedDetails) {
        this.localizedDetails = localizedDetails;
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

    public void setObjPHRIDDetails(ArrayList<ObjPhrIdDetails> objPHRIDDetails) {
        this.objPHRIDDetails = objPHRIDDetails;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setPreferredAbhaAddress(String preferredAbhaAddress) {
        this.preferredAbhaAddress = preferredAbhaAddress;
    }

    public void setProfilePhoto(String profilePhoto) {
        this.profilePhoto = profilePhoto;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubdistrictName(String subdistrictName) {
        this.subdistrictName = subdistrictName;
    }

    public void setTags(Tags tags) {
        this.tags = tags;
    }

    public void setTownName(String townName) {
        this.townName = townName;
    }

    public void setVerificationStatus(String verificationStatus) {
        this.verificationStatus = verificationStatus;
    }

    public void setVerificationType(String verificationType) {
        this.verificationType = verificationType;
    }

    public void setYearOfBirth(String yearOfBirth) {
        this.yearOfBirth = yearOfBirth;
    }
}

/*
 * Profile-update request holding the user's name, contact, address and health-id fields, plus four
 * sign-up and partner values copied from DriefCaseApplication when the object is constructed.
 * Cleanup happens on write rather than on read. The first-name and middle-name setters collapse
 * whitespace and trim. The health-id-number setter turns "NA" into an empty string.
 */
package apps.driefcase.com.model;

import apps.driefcase.com.DriefCaseApplication;

public class UpdateProfileRequestModel {
    String HealthId;
    String UserId;
    String address;
    String cityId;
    String dob;
    String emailId;
    String fcmToken;
    String fcmTokenGeneratedVia;
    String gender;
    String healthIdCreatedVia;
    String healthIdNumber;
    /**
     * Both flags are false until their setters run.
     */
    boolean isHealthIdCreated;
    boolean isWhatsAppNotificationConsentEnabled;
    String mobileNumber;
    String pincode;
    /**
     * Names default to empty strings, so getFirstName's trim never meets null on a fresh object.
     * setFirstName and setMiddlename also never store null, because they store the result of
     * replaceAll.
     */
    String firstName = "";
    String lastName = "";
    String middlename = "";
    /**
     * These four values are read from DriefCaseApplication once, when the instance is created.
     * They have no setters, so later changes in the application are not reflected unless a new
     * object is built.
     */
    String SignUpType = DriefCaseApplication.getCtSignUpType();
    String SignUpAs = DriefCaseApplication.getSelectedUserType();
    String PartnerID = DriefCaseApplication.getCurrentLocation();
    String PartnerName = DriefCaseApplication.getTitle();

    public String getAddress() {
        return this.address;
    }

    public String getCityId() {
        return this.cityId;
    }

    public String getDob() {
        return this.dob;
    }

    public String getEmailId() {
        return this.emailId;
    }

    public String getFirstName() {
        return this.firstName.trim();
    }

    public String getGender() {
        return this.gender;
    }

    public String getHealthId() {
        return this.HealthId;
    }

    public String getHealthIdCreatedVia() {
        return this.healthIdCreatedVia;
    }

    public String getHealthIdNumber() {
        return this.healthIdNumber;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getMiddlename() {
        return this.middlename;
    }

    public String getMobileNumber() {
        return this.mobileNumber;
    }

    public String getPartnerID() {
        return this.PartnerID;
    }

    public String getPartnerName() {
        return this.PartnerName;
    }

    public String getPincode() {
        return this.pincode;
    }

    public String getSignUpAs() {
        return this.SignUpAs;
    }

    public String getSignUpType() {
        return this.SignUpType;
    }

    public String getUserId() {
        return this.UserId;
    }

    public boolean isHealthIdCreated() {
        return this.isHealthIdCreated;
    }

    public boolean isWhatsAppNotificationConsentEnabled() {
        return this.isWhatsAppNotificationConsentEnabled;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    /**
     * fcmToken and fcmTokenGeneratedVia have setters but no getters in this class.
     */
    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public void setFcmTokenGeneratedVia(String fcmTokenGeneratedVia) {
        this.fcmTokenGeneratedVia = fcmTokenGeneratedVia;
    }

    public void setFirstName(String firstName) {
        // Collapses every whitespace run, including tabs and newlines, to a single space, then
        // trims both ends. For example, "  Ana \t Maria " becomes "Ana Maria". A null argument
        // throws NullPointerException from replaceAll.
        this.firstName = firstName.replaceAll("\\s+", " ").trim();
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHealthId(String healthId) {
        this.HealthId = healthId;
    }

    public void setHealthIdCreated(boolean isHealthIdCreated) {
        this.isHealthIdCreated = isHealthIdCreated;
    }

    public void setHealthIdCreatedVia(String healthIdCreatedVia) {
        this.healthIdCreatedVia = healthIdCreatedVia;
    }

    public void setHealthIdNumber(String healthIdNumber) {
        // The check ignores case, so "NA", "na" and "Na" all become an empty string. null passes
        // the guard and is stored as null.
        if (healthIdNumber != null && healthIdNumber.equalsIgnoreCase("NA")) {
            healthIdNumber = "";
        }
        this.healthIdNumber = healthIdNumber;
    }

    public void setLastName(String lastName) {
        // Stored exactly as given, with no whitespace collapsing or trimming.
        this.lastName = lastName;
    }

    public void setMiddlename(String middlename) {
        // Same rule as setFirstName: whitespace runs become one space, the ends are trimmed, and
        // null throws NullPointerException.
        this.middlename = middlename.replaceAll("\\s+", " ").trim();
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setUserId(String userId) {
        this.UserId = userId;
    }

    public void setWhatsAppNotificationConsentEnabled(boolean isWhatsAppNotificationConsentEnabled) {
        this.isWhatsAppNotificationConsentEnabled = isWhatsAppNotificationConsentEnabled;
    }
}

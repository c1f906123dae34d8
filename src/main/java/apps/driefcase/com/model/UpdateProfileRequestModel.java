package apps.driefcase.com.model;

import apps.driefcase.com.DriefCaseApplication;

/**
 * Profile update payload: the three name fields default to empty strings, other plain strings to
 * null, and both flags to false.
 */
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
    boolean isHealthIdCreated;
    boolean isWhatsAppNotificationConsentEnabled;
    String mobileNumber;
    String pincode;
    String firstName = "";
    String lastName = "";
    String middlename = "";
    /**
     * These four are read from DriefCaseApplication once, at construction, and have no setters, so
     * build this object after those values are set.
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
        // Trims again on read, so a value written straight into the package-visible field still
        // comes back without edge spaces.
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

    public void setAddress(String str) {
        this.address = str;
    }

    public void setCityId(String str) {
        this.cityId = str;
    }

    public void setDob(String str) {
        this.dob = str;
    }

    public void setEmailId(String str) {
        this.emailId = str;
    }

    public void setFcmToken(String str) {
        this.fcmToken = str;
    }

    public void setFcmTokenGeneratedVia(String str) {
        this.fcmTokenGeneratedVia = str;
    }

    public void setFirstName(String str) {
        // Collapses every whitespace run to one space and trims, so "  Ana   Lee " becomes "Ana
        // Lee"; a null argument throws NullPointerException.
        this.firstName = str.replaceAll("\\s+", " ").trim();
    }

    public void setGender(String str) {
        this.gender = str;
    }

    public void setHealthId(String str) {
        this.HealthId = str;
    }

    public void setHealthIdCreated(boolean z) {
        this.isHealthIdCreated = z;
    }

    public void setHealthIdCreatedVia(String str) {
        this.healthIdCreatedVia = str;
    }

    public void setHealthIdNumber(String str) {
        // "NA" in any letter case is stored as an empty string; null is stored as null.
        if (str != null && str.equalsIgnoreCase("NA")) {
            str = "";
        }
        this.healthIdNumber = str;
    }

    public void setLastName(String str) {
        // Stored as given, with no whitespace cleanup unlike first and middle names; null is
        // accepted.
        this.lastName = str;
    }

    public void setMiddlename(String str) {
        // Same cleanup as setFirstName; a null argument throws NullPointerException.
        this.middlename = str.replaceAll("\\s+", " ").trim();
    }

    public void setMobileNumber(String str) {
        this.mobileNumber = str;
    }

    public void setPincode(String str) {
        this.pincode = str;
    }

    public void setUserId(String str) {
        this.UserId = str;
    }

    public void setWhatsAppNotificationConsentEnabled(boolean z) {
        this.isWhatsAppNotificationConsentEnabled = z;
    }
}

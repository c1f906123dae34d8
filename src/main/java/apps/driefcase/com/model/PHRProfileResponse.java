/*
 * Holds a PHR user profile: an address object, an array of ABHA addresses, auth modes, name parts,
 * birth date parts, contact details, KYC status and verification flags. The fields are public and
 * have getters, and setHealthIdNumber is the only setter.
 */
package apps.driefcase.com.model;

import java.io.Serializable;

/**
 * Implements Serializable without a serialVersionUID, so adding, removing or renaming fields
 * changes the computed ID and stops older serialized copies from loading.
 */
public class PHRProfileResponse implements Serializable
{
    public PHRProfileUserAddress address;
    public PHRProfileUserAbhaAddress[] abhaAddresses;
    public String[] authMode;
    /**
     * dateOfBirth is stored alongside dayOfBirth, monthOfBirth and yearOfBirth; nothing here keeps
     * them consistent with each other.
     */
    public String dateOfBirth,firstName,fullName,healthIdNumber,gender;
    public String lastName,middleName,mobile,monthOfBirth,phrAddress,profilePhoto,yearOfBirth,dayOfBirth,email,kycStatus;
    /**
     * Both verification flags default to false.
     */
    public boolean emailVerified,mobileVerified;

    /**
     * The arrays are returned by reference, so writes into them change this object; they are null
     * when unset.
     */
    public PHRProfileUserAbhaAddress[] getAbhaAddresses() {
        return abhaAddresses;
    }

    public PHRProfileUserAddress getAddress() {
        return address;
    }
    public String[] getAuthMode() {
        return authMode;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getDayOfBirth() {
        return dayOfBirth;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getGender() {
        return gender;
    }

    public String getHealthIdNumber() {
        return healthIdNumber;
    }

    public String getKycStatus() {
        return kycStatus;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMonthOfBirth() {
        return monthOfBirth;
    }

    public String getPhrAddress() {
        return phrAddress;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public String getYearOfBirth() {
        return yearOfBirth;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public boolean isMobileVerified() {
        return mobileVerified;
    }
    public void setHealthIdNumber(String healthIdNumber) {
        this.healthIdNumber = healthIdNumber;
    }
}

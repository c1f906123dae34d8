/*
 * One entry in a list of ABHA address details. The string fields default to empty and the token
 * flag to false, and each field has a getter and setter.
 */
package apps.driefcase.com.model;

public class UserAbhaAddressListDetails {
    /**
     * This field is public and also reached through isTokenAvailable and setTokenAvailable; both
     * paths read and write the same value.
     */
    public boolean isTokenAvailable;
    public String id = "";
    public String memberId = "";
    public String tokenNumber = "";
    public String healthIdNumber = "";
    public String mobileNumber = "";
    public String gender = "";
    public String birthDate = "";

    public String getBirthDate() {
        return this.birthDate;
    }

    public String getGender() {
        return this.gender;
    }

    public String getHealthIdNumber() {
        return this.healthIdNumber;
    }

    /**
     * Returns the id in lower case using the default locale, while the stored value keeps its
     * original case. For example, "AbC@x" is returned as "abc@x". Comparisons are case-insensitive
     * only if the other side is lowered too. An id set to null through setId makes this throw
     * NullPointerException.
     */
    public String getId() {
        return this.id.toLowerCase();
    }

    public String getMemberId() {
        return this.memberId;
    }

    public String getMobileNumber() {
        return this.mobileNumber;
    }

    public String getTokenNumber() {
        return this.tokenNumber;
    }

    public boolean isTokenAvailable() {
        return this.isTokenAvailable;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHealthIdNumber(String healthIdNumber) {
        this.healthIdNumber = healthIdNumber;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setTokenAvailable(boolean isTokenAvailable) {
        this.isTokenAvailable = isTokenAvailable;
    }

    public void setTokenNumber(String tokenNumber) {
        this.tokenNumber = tokenNumber;
    }
}

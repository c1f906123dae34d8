package apps.driefcase.com.model;

/**
 * String fields start empty rather than null, and isTokenAvailable starts false.
 */
public class UserAbhaAddressListDetails {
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

    public String getId() {
        // Lower-cases with the default locale, so the id always reads back in lower case whatever
        // was stored; after setId(null) this getter throws NullPointerException.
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

    public void setBirthDate(String str) {
        this.birthDate = str;
    }

    public void setGender(String str) {
        this.gender = str;
    }

    public void setHealthIdNumber(String str) {
        this.healthIdNumber = str;
    }

    public void setId(String str) {
        this.id = str;
    }

    public void setMemberId(String str) {
        this.memberId = str;
    }

    public void setMobileNumber(String str) {
        this.mobileNumber = str;
    }

    public void setTokenAvailable(boolean z) {
        this.isTokenAvailable = z;
    }

    public void setTokenNumber(String str) {
        this.tokenNumber = str;
    }
}

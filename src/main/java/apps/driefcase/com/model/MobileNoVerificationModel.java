/*
 * Pairs a UserId with a MobileNumber, both private strings that start null and are read and
 * written only through their getters and setters.
 */
package apps.driefcase.com.model;

public class MobileNoVerificationModel {
    private String UserId;
    private String MobileNumber;

    public String getMobileNumber() {
        return MobileNumber;
    }

    public String getUserId() {
        return UserId;
    }

    public void setMobileNumber(String mobileNumber) {
        this.MobileNumber = mobileNumber;
    }

    public void setUserId(String userId) {
        this.UserId = userId;
    }
}

/*
 * Holds a UserId, a MobileNumber and a MobileVerifiedBy, all null at first; each has a setter, and
 * MobileNumber is the one field with a getter.
 */
package apps.driefcase.com.model;

public class MobileNumberUpdateMobileModel {
    String UserId;
    String MobileNumber;
    String MobileVerifiedBy;

    public String getMobileNumber() {
        return MobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        MobileNumber = mobileNumber;
    }

    public void setMobileVerifiedBy(String mobileVerifiedBy) {
        MobileVerifiedBy = mobileVerifiedBy;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}

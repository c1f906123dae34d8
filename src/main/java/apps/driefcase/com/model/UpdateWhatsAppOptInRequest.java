/*
 * Request for the WhatsApp opt-in update, holding a mobile number and a user id as private strings
 * with plain getters and setters. Both start null.
 */
package apps.driefcase.com.model;

public class UpdateWhatsAppOptInRequest {
    private String mobileNumber;
    private String userId;

    public String getMobileNumber() {
        return this.mobileNumber;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

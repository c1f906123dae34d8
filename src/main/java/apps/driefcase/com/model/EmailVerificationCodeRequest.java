/*
 * Request for an email verification code, carrying a request id, a user id and an email; it offers
 * setters only.
 */
package apps.driefcase.com.model;

public class EmailVerificationCodeRequest {

    /**
     * No getters exist, so after setting, these package-private fields can only be read by code in
     * this package or by whatever writes the object out.
     */
    String RequestId;
    String UserId;
    String Email;

    public void setEmail(String email) {
        Email = email;
    }

    public void setRequestId(String requestId) {
        RequestId = requestId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

}

/*
 * Request to verify an email code, carrying the request id, user id, email and the code, with
 * setters only.
 */
package apps.driefcase.com.model;

public class EmailVerifyRequestModel {

    /**
     * Fields are package-private and start as null; nothing here checks that the code is present
     * before sending.
     */
    String RequestId;
    String UserId;
    String Email;
    String Code;

    public void setCode(String code) {
        Code = code;
    }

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

/*
 * Result of confirming an authentication with a mobile OTP. It holds a status code (0 until
 * assigned), a token that defaults to empty, and an ErrorDetail that stays null unless set.
 */
package apps.driefcase.com.model;

public class UserAuthConfirmWithMobileOTPResponse {
    public ErrorDetail error;
    public int statusCode;
    public String token = "";

    public ErrorDetail getError() {
        return this.error;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public String getToken() {
        return this.token;
    }

    public void setError(ErrorDetail errorDetail) {
        this.error = errorDetail;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

/*
 * Holds a single RefreshToken string, which stays null until setRefreshToken stores one.
 */
package apps.driefcase.com.model;

public class RegenerateAbhaTokenRequest {
    String RefreshToken;

    public String getRefreshToken() {
        return RefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        RefreshToken = refreshToken;
    }
}

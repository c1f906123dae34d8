package apps.driefcase.com.model;

/**
 * Access token kept per ABHA address, with the time it was stored (dd-MM-yyyy HH:mm).
 */
public class CheckUserLoginStatusResponse {

    public String accessToken;
    public String accessTokenDtm;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessTokenDtm() {
        return accessTokenDtm;
    }

    public void setAccessTokenDtm(String accessTokenDtm) {
        this.accessTokenDtm = accessTokenDtm;
    }
}

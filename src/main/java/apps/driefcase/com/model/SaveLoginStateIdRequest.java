/*
 * Holds the fields of one login-state record as public fields with matching getters and setters. A
 * fresh instance already carries Action "login", Scope "profile" and ResponseType "code"; every
 * other string starts empty and both ints start at 0. Because the fields are public, writing a
 * field directly and calling its setter have the same effect.
 */
package apps.driefcase.com.model;

public class SaveLoginStateIdRequest {


    /**
     * These three are the only non-empty starting values, so a caller that never sets them sends
     * them exactly as given here.
     */
    public String Action = "login";
    public String Scope = "profile";
    public String ResponseType = "code";
    public String AccessCode = "";
    public String AccessToken = "";
    public String AccessTokenDtm = "";
    /**
     * ErrorCode and IsDeleted are plain ints: their setters store any value, and both stay 0 until
     * set.
     */
    public int ErrorCode = 0;
    public String ErrorMessage = "";
    public int IsDeleted = 0;
    public String CreatedBy = "";
    public String CreatedDtm = "";
    /**
     * State starts empty, and nothing here generates or checks it, so a caller must set it for it
     * to carry a value.
     */
    public String State = "";

    public String getAccessCode() {
        return AccessCode;
    }

    public String getAccessToken() {
        return AccessToken;
    }

    public String getAccessTokenDtm() {
        return AccessTokenDtm;
    }

    public String getAction() {
        return Action;
    }

    public String getCreatedBy() {
        return CreatedBy;
    }

    public String getCreatedDtm() {
        return CreatedDtm;
    }

    public int getErrorCode() {
        return ErrorCode;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public int getIsDeleted() {
        return IsDeleted;
    }

    public String getResponseType() {
        return ResponseType;
    }

    public String getScope() {
        return Scope;
    }

    public String getState() {
        return State;
    }

    public void setAccessCode(String accessCode) {
        AccessCode = accessCode;
    }

    public void setAccessToken(String accessToken) {
        AccessToken = accessToken;
    }

    public void setAccessTokenDtm(String accessTokenDtm) {
        AccessTokenDtm = accessTokenDtm;
    }

    public void setAction(String action) {
        Action = action;
    }

    public void setCreatedBy(String createdBy) {
        CreatedBy = createdBy;
    }

    public void setCreatedDtm(String createdDtm) {
        CreatedDtm = createdDtm;
    }

    public void setErrorCode(int errorCode) {
        ErrorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }

    public void setIsDeleted(int isDeleted) {
        IsDeleted = isDeleted;
    }

    public void setResponseType(String responseType) {
        ResponseType = responseType;
    }

    public void setScope(String scope) {
        Scope = scope;
    }

    public void setState(String state) {
        State = state;
    }
}

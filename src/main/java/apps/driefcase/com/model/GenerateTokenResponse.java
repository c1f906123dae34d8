package apps.driefcase.com.model;

/**
 * Every field has a default: strings start as "" and errorCode starts as 0.
 */
public class GenerateTokenResponse {

    public String authUniqueId = "";
    /**
     * Reads 0 when never set, so 0 alone does not show that a value arrived.
     */
    public int errorCode = 0;
    public String errorMsg = "";
    public String subUniqueID = "";
    public String uniqueId = "";

    public String getAuthUniqueId() {
        return this.authUniqueId;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

    public String getSubUniqueID() {
        return this.subUniqueID;
    }

    public String getUniqueId() {
        return this.uniqueId;
    }

    public void setAuthUniqueId(String str) {
        this.authUniqueId = str;
    }

    public void setErrorCode(int i) {
        this.errorCode = i;
    }

    public void setErrorMsg(String str) {
        this.errorMsg = str;
    }

    public void setSubUniqueID(String str) {
        this.subUniqueID = str;
    }

    public void setUniqueId(String str) {
        this.uniqueId = str;
    }
}

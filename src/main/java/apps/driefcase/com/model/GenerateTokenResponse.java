/*
 * Plain holder for five result values: three id strings, an integer error code and an error
 * message, each readable as a public field or through its getter and setter. Every field starts
 * non-null, with strings empty and the code 0, so a freshly built instance reads as empty rather
 * than null and can be compared without null checks.
 */
package apps.driefcase.com.model;

public class GenerateTokenResponse {

    public String authUniqueId = "";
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

    public void setAuthUniqueId(String authUniqueId) {
        this.authUniqueId = authUniqueId;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setSubUniqueID(String subUniqueID) {
        this.subUniqueID = subUniqueID;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}

/*
 * Holds a health id search result as public fields with getters and setters.
 */
package apps.driefcase.com.model;

public class SearchHealthIdResponse {

    /**
     * The two method arrays have no initializer, so they stay null until set, while every string
     * field starts empty; callers should null-check the arrays, but the strings only if null is
     * assigned to them.
     */
    public String[] authMethods;
    public String[] blockedAuthMethods;
    public String healthId="";
    public String healthIdNumber="";
    /**
     * status and verificationStatus are separate strings kept as received, and nothing here ties
     * one to the other.
     */
    public String status="";
    public String verificationStatus="";
    public String name="";

    public String[] getAuthMethods() {
        return authMethods;
    }

    public String[] getBlockedAuthMethods() {
        return blockedAuthMethods;
    }

    public String getHealthId() {
        return healthId;
    }

    public String getHealthIdNumber() {
        return healthIdNumber;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getVerificationStatus() {
        return verificationStatus;
    }

    /**
     * The caller's array itself is kept, so later changes to that array show through
     * getAuthMethods.
     */
    public void setAuthMethods(String[] authMethods) {
        this.authMethods = authMethods;
    }

    public void setBlockedAuthMethods(String[] blockedAuthMethods) {
        this.blockedAuthMethods = blockedAuthMethods;
    }

    public void setHealthId(String healthId) {
        this.healthId = healthId;
    }

    public void setHealthIdNumber(String healthIdNumber) {
        this.healthIdNumber = healthIdNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVerificationStatus(String verificationStatus) {
        this.verificationStatus = verificationStatus;
    }
}

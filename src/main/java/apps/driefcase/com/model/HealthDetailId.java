/*
 * Groups a PHR id, a health id and a member id, all defaulting to empty strings, with a flag for
 * whether a token is available.
 */
package apps.driefcase.com.model;

public class HealthDetailId {
    public String PHRId = "";
    public String HealthId = "";
    public String MemberId = "";
    /**
     * Defaults to false; isTokenAvailable() and setTokenAvailable(boolean) read and write this
     * public field directly.
     */
    public boolean isTokenAvailable;

    public String getHealthId() {
        return HealthId;
    }

    public String getMemberId() {
        return MemberId;
    }

    public String getPHRId() {
        return PHRId;
    }

    public boolean isTokenAvailable() {
        return isTokenAvailable;
    }

    public void setHealthId(String healthId) {
        HealthId = healthId;
    }

    public void setMemberId(String memberId) {
        MemberId = memberId;
    }

    public void setPHRId(String PHRId) {
        this.PHRId = PHRId;
    }

    public void setTokenAvailable(boolean tokenAvailable) {
        isTokenAvailable = tokenAvailable;
    }
}

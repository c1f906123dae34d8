/*
 * Carries a requestId, empty by default, and a generatePerpetualToken flag that defaults to false;
 * LockerApproveRequest nests it as its authorization part.
 */
package apps.driefcase.com.model;

public class LockerApprovalAuthorizationRequest {
    public String requestId="";
    public boolean generatePerpetualToken;

    public String getRequestId() {
        return requestId;
    }

    public boolean isGeneratePerpetualToken() {
        return generatePerpetualToken;
    }

    public void setGeneratePerpetualToken(boolean generatePerpetualToken) {
        this.generatePerpetualToken = generatePerpetualToken;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}

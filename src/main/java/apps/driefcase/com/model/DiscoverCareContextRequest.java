/*
 * Bundles a request id, a HipId, a token string and a list of PatientIdentifiers for one discovery
 * request. Only requestId has a default, the empty string.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class DiscoverCareContextRequest {
    public String requestId = "";
    public HipId hip;
    public String XAUTHTOKEN;

    public HipId getHip() {
        return hip;
    }

    public String getRequestId() {
        return requestId;
    }

    public ArrayList<PatientIdentifiers> getUnverifiedIdentifiers() {
        return unverifiedIdentifiers;
    }

    public String getXAUTHTOKEN() {
        return XAUTHTOKEN;
    }

    public void setHip(HipId hip) {
        this.hip = hip;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setUnverifiedIdentifiers(ArrayList<PatientIdentifiers> unverifiedIdentifiers) {
        this.unverifiedIdentifiers = unverifiedIdentifiers;
    }

    public void setXAUTHTOKEN(String XAUTHTOKEN) {
        this.XAUTHTOKEN = XAUTHTOKEN;
    }

    /**
     * Null until setUnverifiedIdentifiers runs; the getter hands back this same list, so a
     * caller's edits change the request.
     */
    public ArrayList<PatientIdentifiers> unverifiedIdentifiers;
}

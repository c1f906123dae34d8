/*
 * Describes one authorization entry inside a LockerSetupRequestModel: request and patient ids,
 * status, auth mode, creation and update times, a PurposeModel and a UserAuthorizationRequester.
 */
package apps.driefcase.com.model;

public class LockerSetupAuthorizationRequestModel {

    public String requestId="";
    public String patientId="";
    public String status ="";
    /**
     * The other strings start empty, but authMode starts null, so readers cannot assume a non-null
     * value.
     */
    public String authMode;
    /**
     * Times are held as plain strings; no parsing or format check happens here.
     */
    public String createdAt ="";
    public String lastUpdated ="";
    /**
     * The purpose and requester objects stay null until set, and their getters return the same
     * instances, not copies.
     */
    public PurposeModel purpose;
    public UserAuthorizationRequester requester;


    public String getAuthMode() {
        return authMode;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public String getPatientId() {
        return patientId;
    }

    public PurposeModel getPurpose() { return purpose; }

    public String getRequestId() {
        return requestId;
    }

    public UserAuthorizationRequester getRequester() { return requester; }

    public String getStatus() {
        return status;
    }

    public void setAuthMode(String authMode) {
        this.authMode = authMode;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setPurpose(PurposeModel purpose) {
        this.purpose = purpose;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setRequester(UserAuthorizationRequester requester) { this.requester = requester; }

    public void setStatus(String status) {
        this.status = status;
    }
}

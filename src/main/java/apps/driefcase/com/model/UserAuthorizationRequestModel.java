/*
 * One authorization request: string fields for ids, status, timestamps and auth mode, plus nested
 * PurposeModel and UserAuthorizationRequester objects.
 */
package apps.driefcase.com.model;

public class UserAuthorizationRequestModel {
    public String authMode;
    /**
     * createdAt and lastUpdated are kept as raw strings; nothing here parses or compares them as
     * times.
     */
    public String createdAt;
    public String lastUpdated;
    public String patientId;
    public PurposeModel purpose;
    public String requestId;
    public UserAuthorizationRequester requester;
    public String status;

    /**
     * The constructor sets all six string fields to an empty string, so none is null on a freshly
     * built object. purpose and requester are not touched and stay null until their setters run.
     * Callers reading getPurpose or getRequester on a new instance therefore get null, while the
     * string getters return empty text.
     */
    public UserAuthorizationRequestModel() {
        String empty = "";
        this.requestId = empty;
        this.patientId = empty;
        this.status = empty;
        this.createdAt = empty;
        this.lastUpdated = empty;
        this.authMode = empty;
    }

    public String getAuthMode() {
        return this.authMode;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public String getLastUpdated() {
        return this.lastUpdated;
    }

    public String getPatientId() {
        return this.patientId;
    }

    public PurposeModel getPurpose() {
        return this.purpose;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public UserAuthorizationRequester getRequester() {
        return this.requester;
    }

    public String getStatus() {
        return this.status;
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

    public void setPurpose(PurposeModel purposeModel) {
        this.purpose = purposeModel;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setRequester(UserAuthorizationRequester userAuthorizationRequester) {
        this.requester = userAuthorizationRequester;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

/*
 * Holds one authorization entry of a locker as a mutable bean: public fields that getters and
 * setters read and write directly, with no validation or derived values. The constructor gives the
 * eight String fields an empty string, so a fresh instance returns "" from those getters rather
 * than null. The purpose and requester objects stay null, and the two int counters stay 0, until
 * they are set.
 */
package apps.driefcase.com.model;

public class UserLockerAuthorizationModel {
    public String authMode;
    public String createdAt;
    /**
     * Plain int, so it starts at 0 and an absent value cannot be told apart from a real zero.
     */
    public int currentCounter;
    public String expiry;
    public String lastUpdated;
    public String patientId;
    public PurposeModel purpose;
    public int repeat;
    public String requestId;
    /**
     * Package-private, unlike the other fields: code outside this package reaches it only through
     * getRequester and setRequester.
     */
    UserAuthorizationRequester requester;
    public String requesterType;
    public String status;

    /**
     * Empty-string defaults cover only the String fields; callers must still null-check getPurpose
     * and getRequester.
     */
    public UserLockerAuthorizationModel() {

        this.patientId = "";
        this.requestId = "";
        this.requesterType = "";
        this.expiry = "";
        this.status = "";
        this.authMode = "";
        this.createdAt = "";
        this.lastUpdated = "";
    }

    public String getAuthMode() {
        return this.authMode;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public int getCurrentCounter() {
        return this.currentCounter;
    }

    public String getExpiry() {
        return this.expiry;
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

    public int getRepeat() {
        return this.repeat;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public UserAuthorizationRequester getRequester() {
        return this.requester;
    }

    public String getRequesterType() {
        return this.requesterType;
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

    public void setCurrentCounter(int currentCounter) {
        this.currentCounter = currentCounter;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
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

    /**
     * No range check; any int, including 0 and negatives, is stored as given.
     */
    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setRequester(UserAuthorizationRequester requester) {
        this.requester = requester;
    }

    public void setRequesterType(String requesterType) {
        this.requesterType = requesterType;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

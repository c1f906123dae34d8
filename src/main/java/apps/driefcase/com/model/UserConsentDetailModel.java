/*
 * One consent record. Its id, status and timestamps are strings that default to empty. The nested
 * hiTypes, hip, hiu, patient, permission, purpose and requester values start null until set, so
 * each of their getters can return null.
 */
package apps.driefcase.com.model;

public class UserConsentDetailModel {
    /**
     * The array is stored and returned by reference. setHiTypes keeps the caller's own array and
     * getHiTypes hands back that same array, so changing its elements changes this record too.
     */
    public String[] hiTypes;
    public HipId hip;
    public HiuId hiu;
    public Patient patient;
    public ConsentRequestPermission permission;
    public PurposeModel purpose;
    public ConsentRequester requester;
    public String id = "";
    public String createdAt = "";
    public String lastUpdated = "";
    public String status = "";

    public String getCreatedAt() {
        return this.createdAt;
    }

    public String[] getHiTypes() {
        return this.hiTypes;
    }

    public HipId getHip() {
        return this.hip;
    }

    public HiuId getHiu() {
        return this.hiu;
    }

    public String getId() {
        return this.id;
    }

    public String getLastUpdated() {
        return this.lastUpdated;
    }

    public Patient getPatient() {
        return this.patient;
    }

    public ConsentRequestPermission getPermission() {
        return this.permission;
    }

    public PurposeModel getPurpose() {
        return this.purpose;
    }

    public ConsentRequester getRequester() {
        return this.requester;
    }

    public String getStatus() {
        return this.status;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setHiTypes(String[] hiTypes) {
        this.hiTypes = hiTypes;
    }

    public void setHip(HipId hipId) {
        this.hip = hipId;
    }

    public void setHiu(HiuId hiuId) {
        this.hiu = hiuId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public void setPermission(ConsentRequestPermission consentRequestPermission) {
        this.permission = consentRequestPermission;
    }

    /**
     * setPurpose takes the same PurposeModel type that UserAuthorizationRequestModel uses for its
     * purpose.
     */
    public void setPurpose(PurposeModel consentRequestPurpose) {
        this.purpose = consentRequestPurpose;
    }

    public void setRequester(ConsentRequester consentRequester) {
        this.requester = consentRequester;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

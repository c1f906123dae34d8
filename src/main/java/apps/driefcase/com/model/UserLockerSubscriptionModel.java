/*
 * Describes one subscription on a locker: who requested it, for which patient and purpose, its
 * status and dates, and which sources it includes or excludes. All members are public fields with
 * matching getters and setters that store and return references unchanged. The constructor sets
 * the four String fields to empty strings. The two source lists and the patient, purpose and
 * requester objects stay null.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class UserLockerSubscriptionModel {
    public String dateCreated;
    public String dateGranted;
    /**
     * Included and excluded sources share the element type LockerApprovalIncludedSources; only the
     * field a list sits in tells the two sets apart.
     */
    public ArrayList<LockerApprovalIncludedSources> excludedSources;
    public ArrayList<LockerApprovalIncludedSources> includedSources;
    public Patient patient;
    public PurposeModel purpose;
    public UserAuthorizationRequester requester;
    public String status;
    public String subscriptionId;

    /**
     * On a fresh instance, reading excludedSources, includedSources, patient, purpose or requester
     * gives null, not an empty value.
     */
    public UserLockerSubscriptionModel() {

        this.subscriptionId = "";
        this.dateCreated = "";
        this.status = "";
        this.dateGranted = "";
    }

    public String getDateCreated() {
        return this.dateCreated;
    }

    public String getDateGranted() {
        return this.dateGranted;
    }

    public ArrayList<LockerApprovalIncludedSources> getExcludedSources() {
        return this.excludedSources;
    }

    public ArrayList<LockerApprovalIncludedSources> getIncludedSources() {
        return this.includedSources;
    }

    public Patient getPatient() {
        return this.patient;
    }

    public PurposeModel getPurpose() {
        return this.purpose;
    }

    public UserAuthorizationRequester getRequester() {
        return this.requester;
    }

    public String getStatus() {
        return this.status;
    }

    public String getSubscriptionId() {
        return this.subscriptionId;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateGranted(String dateGranted) {
        this.dateGranted = dateGranted;
    }

    public void setExcludedSources(ArrayList<LockerApprovalIncludedSources> excludedSources) {
        this.excludedSources = excludedSources;
    }

    /**
     * Stores the caller's list itself, so later changes to that list are seen here.
     */
    public void setIncludedSources(ArrayList<LockerApprovalIncludedSources> includedSources) {
        this.includedSources = includedSources;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public void setPurpose(PurposeModel purpose) {
        this.purpose = purpose;
    }

    public void setRequester(UserAuthorizationRequester requester) {
        this.requester = requester;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }
}

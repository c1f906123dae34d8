/*
 * Groups one locker's details with its authorization, auto-approval and subscription lists, plus
 * an error slot, as a mutable bean. Getters return the stored list objects themselves, so changes
 * made through a returned list show up in this response. The constructor fills only the three
 * String identity fields with empty strings. Every list and the error stay null, and active stays
 * false, until set.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class UserLockerDetailResponse {
    /**
     * Null until setAuthorizations is called; callers must check before iterating, since an empty
     * list and an unset one differ.
     */
    public ArrayList<UserLockerAuthorizationModel> authorizations;
    public ArrayList<UserLockerAutoApprovalModel> autoApprovals;
    public String dateCreated;
    public ErrorDetail error;
    public boolean active;
    public String lockerId;
    public String lockerName;
    public ArrayList<UserLockerSubscriptionModel> subscriptions;

    public UserLockerDetailResponse() {

        this.lockerId = "";
        this.lockerName = "";
        this.dateCreated = "";
    }

    public ArrayList<UserLockerAuthorizationModel> getAuthorizations() {
        return this.authorizations;
    }

    public ArrayList<UserLockerAutoApprovalModel> getAutoApprovals() {
        return this.autoApprovals;
    }

    public String getDateCreated() {
        return this.dateCreated;
    }

    public ErrorDetail getError() {
        return this.error;
    }

    public String getLockerId() {
        return this.lockerId;
    }

    public String getLockerName() {
        return this.lockerName;
    }

    public ArrayList<UserLockerSubscriptionModel> getSubscriptions() {
        return this.subscriptions;
    }

    /**
     * The boolean getter uses the is- prefix, while its setter is setActive.
     */
    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAuthorizations(ArrayList<UserLockerAuthorizationModel> authorizations) {
        this.authorizations = authorizations;
    }

    public void setAutoApprovals(ArrayList<UserLockerAutoApprovalModel> autoApprovals) {
        this.autoApprovals = autoApprovals;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setError(ErrorDetail error) {
        this.error = error;
    }

    public void setLockerId(String lockerId) {
        this.lockerId = lockerId;
    }

    public void setLockerName(String lockerName) {
        this.lockerName = lockerName;
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void setSubscriptions(ArrayList<UserLockerSubscriptionModel> subscriptions) {
        this.subscriptions = subscriptions;
    }
}

/*
 * Holds one subscription request as public fields with getters and setters. The strings start
 * empty and hips starts as an empty list, while hiu, patient, period, purpose and the categories
 * array start null. Setters store references as given, so a list or array passed in stays shared
 * with the caller.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class SubscriptionsRequest {


    /**
     * id and subscriptionId are separate fields, so setting one does not fill the other.
     */
    public String id = "";
    public String createdAt = "";
    public String lastUpdated = "";
    public HiuId hiu;
    /**
     * hips starts as an empty list, so getHips can be iterated on a fresh instance; setHips(null)
     * undoes this.
     */
    public ArrayList<HipId> hips = new ArrayList<>();
    public Patient patient;
    public HIRequestDateRange period;
    /**
     * Unlike hips, categories has no initializer, so callers must null-check it before reading its
     * length.
     */
    public String[] categories;
    /**
     * status and requesterType are free-form strings, and no value set here is checked.
     */
    public String status = "";
    public String requesterType = "";
    public PurposeModel purpose;
    public String subscriptionId = "";

    public String[] getCategories() {
        return categories;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public ArrayList<HipId> getHips() {
        return hips;
    }

    public HiuId getHiu() {
        return hiu;
    }

    public String getId() {
        return id;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public Patient getPatient() {
        return patient;
    }

    public HIRequestDateRange getPeriod() {
        return period;
    }

    public PurposeModel getPurpose() {
        return purpose;
    }

    public String getRequesterType() {
        return requesterType;
    }

    public String getStatus() {
        return status;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setCategories(String[] categories) {
        this.categories = categories;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setHips(ArrayList<HipId> hips) {
        this.hips = hips;
    }

    public void setHiu(HiuId hiu) {
        this.hiu = hiu;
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

    public void setPeriod(HIRequestDateRange period) {
        this.period = period;
    }

    public void setPurpose(PurposeModel purpose) {
        this.purpose = purpose;
    }

    public void setRequesterType(String requesterType) {
        this.requesterType = requesterType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }
}

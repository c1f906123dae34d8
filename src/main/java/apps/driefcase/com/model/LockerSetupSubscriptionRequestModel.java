/*
 * Describes one subscription entry inside a LockerSetupRequestModel: its ids, status, requester
 * type and timestamps as strings, plus a period, a category array, a Patient, a HiuId, a
 * PurposeModel and a list of HipId entries. The strings start empty while the object, array and
 * list fields start null, so a reader must null-check those before use.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class LockerSetupSubscriptionRequestModel {
    /**
     * id and subscriptionId are separate fields, each with its own getter and setter, so setting
     * one leaves the other unchanged.
     */
    public String id="";
    public String subscriptionId="";
    public String status="";
    public String requesterType="";
    /**
     * createdAt and lastUpdated are stored as text, with no parsing here.
     */
    public String createdAt="";
    public String lastUpdated="";
    public HIRequestDateRange period;
    public String[] categories;
    public Patient patient;
    public HiuId hiu;
    public PurposeModel purpose;
    /**
     * hips starts null rather than as an empty list; setHips keeps the caller's list, so later
     * changes to that list show through getHips.
     */
    public ArrayList<HipId> hips ;

    public String[] getCategories() {
        return categories;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public ArrayList<HipId> getHips() {
        return hips;
    }

    public HiuId getHiu() { return hiu; }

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

    public void setLastUpdated(String lastUpdated) {this.lastUpdated = lastUpdated;}

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public void setPeriod(HIRequestDateRange period) {
        this.period = period;
    }

    public void setPurpose(PurposeModel purpose) {
        this.purpose = purpose;
    }

    public void setRequesterType(String requesterType) { this.requesterType = requesterType; }

    public void setStatus(String status) { this.status = status; }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }
}

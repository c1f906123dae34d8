/*
 * Holds the full detail of one consent: its id, date range, creation, erase and last-update times,
 * patient, permission, purpose, requester, care contexts, health information types, HIP and HIU.
 * The fields are package-private and reached through getters and setters that store and return
 * references as given. Strings start empty, and every object and array field starts null.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class ConsentDetailInfo {

   String consentId = "";
   HIRequestDateRange dateRange;
   /**
    * Times are kept as raw strings with no parsing.
    */
   String createdAt = "";
   String dataEraseAt = "";
   Patient patient;
   ConsentRequestPermission permission;
   String lastUpdated = "";
    PurposeModel purpose;

    /**
     * Returns the list itself, so changes a caller makes to it show up in this object.
     */
    public ArrayList<CareContextModel> getCareContexts() {
        return careContexts;
    }

    public String getConsentId() {
        return consentId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDataEraseAt() {
        return dataEraseAt;
    }

    public HIRequestDateRange getDateRange() {
        return dateRange;
    }

    public String[] getHiTypes() {
        return hiTypes;
    }

    public HipId getHip() {
        return hip;
    }

    public HiuId getHiu() {
        return hiu;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    /**
     * These fields are declared between methods. Java fields are visible across the whole class,
     * so their placement has no effect on the accessors above.
     */
    ArrayList<CareContextModel> careContexts;
   String []hiTypes;
   HipId hip;
   HiuId hiu;

    public Patient getPatient() {
        return patient;
    }

    public ConsentRequestPermission getPermission() {
        return permission;
    }

    public PurposeModel getPurpose() {
        return purpose;
    }

    public ConsentRequester getRequester() {
        return requester;
    }

    /**
     * Like the other object fields, requester stays null until setRequester is called.
     */
    ConsentRequester requester;

    public void setCareContexts(ArrayList<CareContextModel> careContexts) {
        this.careContexts = careContexts;
    }

    public void setConsentId(String consentId) {
        this.consentId = consentId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDataEraseAt(String dataEraseAt) {
        this.dataEraseAt = dataEraseAt;
    }

    public void setDateRange(HIRequestDateRange dateRange) {
        this.dateRange = dateRange;
    }

    public void setHiTypes(String[] hiTypes) {
        this.hiTypes = hiTypes;
    }

    public void setHip(HipId hip) {
        this.hip = hip;
    }

    public void setHiu(HiuId hiu) {
        this.hiu = hiu;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public void setPermission(ConsentRequestPermission permission) {
        this.permission = permission;
    }

    public void setPurpose(PurposeModel purpose) {
        this.purpose = purpose;
    }

    public void setRequester(ConsentRequester requester) {
        this.requester = requester;
    }
}

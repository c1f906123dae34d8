/*
 * Holds eleven record-type and state flags plus from, to and temp time strings. Every flag starts
 * true, so a new instance reports all of them set, and callers turn off the ones they do not want;
 * the three time strings start empty. The fields are public and each also has a bean-style
 * accessor, so reads and writes through either path hit the same value.
 */
package apps.driefcase.com.model;

public class HiTypeModel {
    
    /**
     * Each of the eleven flags is initialized to true, so for a plain new HiTypeModel(),
     * isPrescription() returns true until setPrescription(false) is called.
     */
    public boolean isDiagnosticReport = true;
    public boolean isPrescription = true;
    public boolean isImmunizationRecord = true;
    public boolean isDischargeSummery = true;
    public boolean isOpConsultation = true;
    public boolean isHealthDocumentRecord  = true;
    public boolean isWellnessRecord = true;
    public boolean isNewRecord = true;
    public boolean isExisting = true;
    public boolean isNew = true;
    public boolean isExistingNewDataAdded = true;
    /**
     * This and the other two String getters are declared above the fields they return, which sit
     * at the end of the class.
     */
    public String getFromDate() {
        return FromDate;
    }

    public String getTempTime() {
        return TempTime;
    }

    public String getToDate() {
        return ToDate;
    }

    public boolean isDiagnosticReport() {
        return isDiagnosticReport;
    }

    public boolean isDischargeSummery() {
        return isDischargeSummery;
    }

    public boolean isExisting() {
        return isExisting;
    }

    public boolean isExistingNewDataAdded() {
        return isExistingNewDataAdded;
    }

    public boolean isHealthDocumentRecord() {
        return isHealthDocumentRecord;
    }

    public boolean isImmunizationRecord() {
        return isImmunizationRecord;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isNewRecord() {
        return isNewRecord;
    }

    public boolean isOpConsultation() {
        return isOpConsultation;
    }

    public boolean isPrescription() {
        return isPrescription;
    }

    public boolean isWellnessRecord() {
        return isWellnessRecord;
    }

    public void setDiagnosticReport(boolean diagnosticReport) {
        isDiagnosticReport = diagnosticReport;
    }

    public void setDischargeSummery(boolean dischargeSummery) {
        isDischargeSummery = dischargeSummery;
    }

    public void setExisting(boolean existing) {
        isExisting = existing;
    }

    public void setExistingNewDataAdded(boolean existingNewDataAdded) {
        isExistingNewDataAdded = existingNewDataAdded;
    }

    public void setFromDate(String fromDate) {
        FromDate = fromDate;
    }

    public void setHealthDocumentRecord(boolean healthDocumentRecord) {
        isHealthDocumentRecord = healthDocumentRecord;
    }

    public void setImmunizationRecord(boolean immunizationRecord) {
        isImmunizationRecord = immunizationRecord;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setNewRecord(boolean newRecord) {
        isNewRecord = newRecord;
    }

    public void setOpConsultation(boolean opConsultation) {
        isOpConsultation = opConsultation;
    }

    public void setPrescription(boolean prescription) {
        isPrescription = prescription;
    }

    public void setTempTime(String tempTime) {
        TempTime = tempTime;
    }

    public void setToDate(String toDate) {
        ToDate = toDate;
    }

    public void setWellnessRecord(boolean wellnessRecord) {
        isWellnessRecord = wellnessRecord;
    }

    /**
     * Kept as plain strings with no format check; setFromDate and setToDate accept any value,
     * including null, and nothing here compares the two dates.
     */
    public String FromDate = "";
    public String ToDate = "";
    /**
     * TempTime has the same empty default and its own get and set pair, separate from FromDate and
     * ToDate.
     */
    public String TempTime = "";
}

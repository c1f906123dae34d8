/*
 * Carries a patient's profile as returned for an info request: identity strings, name and birth
 * date objects, state and district codes and names, two lists of identifiers, two boolean flags
 * and an ErrorDetail. All strings start empty, all object and list fields start null, and both
 * booleans start false. The fields are public and also have plain getters and setters.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class PatientInfoResponse {
    public String id="";

    public PatientDOB getDateOfBirth() {
        return dateOfBirth;
    }

    /**
     * distictCode lacks the r in the field and both accessors, while districtName has it, so
     * callers must use getDistictCode and setDistictCode with that shorter spelling.
     */
    public String getDistictCode() {
        return distictCode;
    }

    public String getDistrictName() {
        return districtName;
    }

    public ErrorDetail getError() {
        return error;
    }

    public String getGender() {
        return gender;
    }

    /**
     * healthid and id are separate strings, each with its own setter, and setting one leaves the
     * other unchanged.
     */
    public String getHealthid() {
        return healthid;
    }

    public String getId() {
        return id;
    }

    /**
     * getName returns a PatientInfo object, not a String, unlike getName in PatientDetailClass.
     */
    public PatientInfo getName() {
        return name;
    }

    public String getStateCode() {
        return stateCode;
    }

    public String getStateName() {
        return stateName;
    }

    public ArrayList<PatientIdentifiers> getUnverifiedIdentifiers() {
        return unverifiedIdentifiers;
    }

    public ArrayList<PatientIdentifiers> getVerifiedIdentifiers() {
        return verifiedIdentifiers;
    }

    public boolean isAadhaarVerified() {
        return aadhaarVerified;
    }

    /**
     * The field hasTransactionPin gives a boolean getter named isHasTransactionPin, following the
     * isX form.
     */
    public boolean isHasTransactionPin() {
        return hasTransactionPin;
    }

    public void setAadhaarVerified(boolean aadhaarVerified) {
        this.aadhaarVerified = aadhaarVerified;
    }

    public void setDateOfBirth(PatientDOB dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setDistictCode(String distictCode) {
        this.distictCode = distictCode;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public void setError(ErrorDetail error) {
        this.error = error;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHasTransactionPin(boolean hasTransactionPin) {
        this.hasTransactionPin = hasTransactionPin;
    }

    public void setHealthid(String healthid) {
        this.healthid = healthid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(PatientInfo name) {
        this.name = name;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setUnverifiedIdentifiers(ArrayList<PatientIdentifiers> unverifiedIdentifiers) {
        this.unverifiedIdentifiers = unverifiedIdentifiers;
    }

    public void setVerifiedIdentifiers(ArrayList<PatientIdentifiers> verifiedIdentifiers) {
        this.verifiedIdentifiers = verifiedIdentifiers;
    }

    public PatientInfo name;
    public String gender="";
    public PatientDOB dateOfBirth;
    public String healthid="";
    /**
     * Both identifier lists start null rather than empty, so iterating either on a fresh object
     * throws NullPointerException until a list is set.
     */
    public ArrayList<PatientIdentifiers> verifiedIdentifiers;
    public ArrayList<PatientIdentifiers> unverifiedIdentifiers;
    public String stateCode="";
    public String stateName="";
    public String distictCode="";
    public String districtName="";
    public ErrorDetail error;
    /**
     * Both flags default to false and change only through their setters; neither is derived from
     * the identifier lists.
     */
    public boolean aadhaarVerified;
    public boolean hasTransactionPin;
}

/*
 * Stores one beneficiary record: an id, a first and last name, a birth date, a
 * vaccine-availability value kept as a string, a reference id, a mobile number and a deleted flag.
 * The constructor sets all eight fields at once, and the setters change them one by one
 * afterwards.
 */
package apps.driefcase.com.model;

public class CowinCertificateModel {

    /**
     * Public capitalised fields, so code can read them directly as well as through the getters.
     */
    public String DetailId, FirstName, LastName, BirthDate, IsVaccineAvailable, CowinBeneficiaryRefID, MobileNumber;
    public boolean IsDeleted;

    /**
     * The argument order differs from the field order: isDeleted comes fourth, between lastName
     * and birthDate, so positional calls must follow this signature.
     */
    public CowinCertificateModel(String detailId, String firstName, String lastName, boolean isDeleted, String birthDate, String isVaccineAvailable, String cowinBeneficiaryRefID, String mobileNumber) {
        DetailId = detailId;
        FirstName = firstName;
        LastName = lastName;
        IsDeleted = isDeleted;
        BirthDate = birthDate;
        IsVaccineAvailable = isVaccineAvailable;
        CowinBeneficiaryRefID = cowinBeneficiaryRefID;
        MobileNumber = mobileNumber;
    }

    public String getBirthDate() {
        return BirthDate;
    }

    public String getCowinBeneficiaryRefID() {
        return CowinBeneficiaryRefID;
    }

    public String getDetailId() {
        return DetailId;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getIsVaccineAvailable() {
        return IsVaccineAvailable;
    }

    public String getLastName() {
        return LastName;
    }

    public String getMobileNumber() {
        return MobileNumber;
    }

    /**
     * The boolean accessor uses the is prefix and the setter drops the Is, so the pair reads
     * isDeleted and setDeleted.
     */
    public boolean isDeleted() {
        return IsDeleted;
    }

    public void setBirthDate(String birthDate) {
        BirthDate = birthDate;
    }

    public void setCowinBeneficiaryRefID(String cowinBeneficiaryRefID) {
        CowinBeneficiaryRefID = cowinBeneficiaryRefID;
    }

    public void setDeleted(boolean deleted) {
        IsDeleted = deleted;
    }

    public void setDetailId(String detailId) {
        DetailId = detailId;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public void setIsVaccineAvailable(String isVaccineAvailable) {
        IsVaccineAvailable = isVaccineAvailable;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public void setMobileNumber(String mobileNumber) {
        MobileNumber = mobileNumber;
    }
}

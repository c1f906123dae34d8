/*
 * Holds one vaccine entry: its id, full name, short name, the date it was given and a remark. Id
 * and both names are fixed at construction, while the given date and remark have setters so they
 * can be filled in or corrected later.
 */
package apps.driefcase.com.model;

public class VaccineChildBean {
    String sGivenDate;
    String sRemark;
    String sShortName;
    String sVaccineId;
    String sVaccineName;

    /**
     * The argument order (id, name, given date, remark, short name) differs from the field
     * declaration order, so callers must follow this signature rather than the field list.
     */
    public VaccineChildBean(String sVaccineId, String sVaccineName, String sGivenDate, String sRemark, String sShortName) {
        this.sVaccineId = sVaccineId;
        this.sVaccineName = sVaccineName;
        this.sGivenDate = sGivenDate;
        this.sRemark = sRemark;
        this.sShortName = sShortName;
    }

    public String getGivenDate() {
        return this.sGivenDate;
    }

    public String getRemark() {
        return this.sRemark;
    }

    public String getShortName() {
        return this.sShortName;
    }

    public String getVaccineId() {
        return this.sVaccineId;
    }

    public String getVaccineName() {
        return this.sVaccineName;
    }

    public void setGivenDate(String sGivenDate) {
        this.sGivenDate = sGivenDate;
    }

    public void setRemark(String sRemark) {
        this.sRemark = sRemark;
    }
}

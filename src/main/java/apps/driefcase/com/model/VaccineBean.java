/*
 * Holds one age slot of a vaccination schedule: the age id and label, the due date and the number
 * of vaccines given, plus an optional member id. Age, age id and due date are fixed by the
 * constructor; only the given count and the member id can change afterwards.
 */
package apps.driefcase.com.model;

public class VaccineBean {
    String sAge;
    String sAgeId;
    String sDueDate;
    int iGivenVaccineNo;
    /**
     * Starts as "" rather than null, so getMemberId returns an empty string until setMemberid is
     * called.
     */
    private String sMemberId = "";

    public VaccineBean(String sAgeId, String sAge, String sDueDate, int iGivenVaccineNo) {
        this.sAgeId = sAgeId;
        this.sAge = sAge;
        this.sDueDate = sDueDate;
        this.iGivenVaccineNo = iGivenVaccineNo;
    }

    public String getAge() {
        return this.sAge;
    }

    public String getAgeId() {
        return this.sAgeId;
    }

    public String getDueDate() {
        return this.sDueDate;
    }

    public int getGivenVaccineNo() {
        return this.iGivenVaccineNo;
    }

    public String getMemberId() {
        return this.sMemberId;
    }

    public void setGivenVaccineNo(int iGivenVaccineNo) {
        this.iGivenVaccineNo = iGivenVaccineNo;
    }

    public void setMemberid(String sMemberId) {
        this.sMemberId = sMemberId;
    }
}

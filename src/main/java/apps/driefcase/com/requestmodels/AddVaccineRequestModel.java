/*
 * Request to record a given vaccine with its age group, date, mode and remarks.
 */
package apps.driefcase.com.requestmodels;

public class AddVaccineRequestModel extends RequestBaseModel {
    public String AgeGroupId;
    public String GivenOn;
    public String Mode;
    public String Remarks;
    public String UserId;
    public String VaccineId;
    public String VaccineName;
}

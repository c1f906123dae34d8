/*
 * Request with a member id and a last-updated date string.
 */
package apps.driefcase.com.requestmodels;

public class CheckVaccineNotificationForMember extends RequestBaseModel {
    public String LastUpdatedDate;
    public String MemberId;
}

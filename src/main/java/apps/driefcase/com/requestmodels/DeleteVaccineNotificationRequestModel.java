/*
 * Request carrying only the member id whose vaccine notifications are deleted.
 */
package apps.driefcase.com.requestmodels;

public class DeleteVaccineNotificationRequestModel extends RequestBaseModel {
    public String MemberId;
}

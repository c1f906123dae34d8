/*
 * Request for one notification's details, with notification and user ids.
 */
package apps.driefcase.com.requestmodels;

public class GetNotificationDetailsRequestModel extends RequestBaseModel {
    public String NotificationId;
    public String UserId;
}

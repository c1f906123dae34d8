/*
 * Request naming a user and one notification id.
 */
package apps.driefcase.com.requestmodels;

public class setDeleteNotificationRequestModel extends RequestBaseModel {
    public String UserId;
    public String NotificationId;
}

/*
 * Request for a user's notifications changed since a given date.
 */
package apps.driefcase.com.requestmodels;

public class GetNotificationListRequestModel extends RequestBaseModel {
    public String LastUpdatedDate;
    public String UserId;
}

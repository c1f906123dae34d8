/*
 * Request pairing a user id and a notification id with one alert flag, which is false unless set.
 */
package apps.driefcase.com.requestmodels;

public class SetAlarmnotificationRequestModel extends RequestBaseModel {
    public String UserId;
    public String NotificationId;
    public boolean IsAlert;
}

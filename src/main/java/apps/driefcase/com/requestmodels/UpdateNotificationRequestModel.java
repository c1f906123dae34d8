/*
 * Request describing a reminder: ids, a type, seven weekday flags, a time, a one-off date and a
 * comment.
 */
package apps.driefcase.com.requestmodels;

public class UpdateNotificationRequestModel extends RequestBaseModel {
    public String UserId;
    public String NotificationId;
    public String MemberId;
    public String NotificationType;
    /**
     * One flag per weekday, all false by default; a repeat on Monday and Thursday sets just those
     * two to true and leaves the other five false.
     */
    public boolean Sunday;
    public boolean Monday;
    public boolean Tuesday;
    public boolean Wednesday;
    public boolean Thursday;
    public boolean Friday;
    public boolean Saturday;
    public String SetTime;
    public String OneTimeDate;
    public String Comment;
    public String OfflineNotificationId;
}

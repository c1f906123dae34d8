/*
 * Request to add a member notification with its type, comment, time, one-time date and one flag
 * per weekday; each weekday flag reads false unless set.
 */
package apps.driefcase.com.requestmodels;

public class AddNotificationRequestModel extends RequestBaseModel {
    public String Comment;
    public boolean Friday;
    public String MemberId;
    public boolean Monday;
    public String NotificationType;
    public String OfflineNotificationId;
    public String OneTimeDate;
    public boolean Saturday;
    public String SetTime;
    public boolean Sunday;
    public boolean Thursday;
    public boolean Tuesday;
    public String UserId;
    public boolean Wednesday;
}

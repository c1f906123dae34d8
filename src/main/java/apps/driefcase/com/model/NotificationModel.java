/*
 * Describes one scheduled notification: two IDs, a type, a sync state, a date, a time, a comment,
 * a member ID, a flag for each weekday and an active flag. All state sits in plain fields with
 * paired getters and setters; nothing links the weekday flags to the date or time, and no field is
 * derived from another.
 */
package apps.driefcase.com.model;

public class NotificationModel
{
    /**
     * notify_id is an int kept apart from the string notificationID; neither is computed from the
     * other, and notify_id is 0 until set.
     */
    private int notify_id;
    /**
     * notificationType and isSync are ints that default to 0; isSync is numeric rather than
     * boolean, so its values are whatever callers store.
     */
    private int notificationType,isSync;
    /**
     * The date and time are kept as separate unparsed strings, so their format is set only by
     * whoever writes them.
     */
    private String notificationID,notify_date,notify_comment,notify_time,memberId;
    /**
     * Each weekday flag is independent and false on a new object, as is isAcive; nothing requires
     * at least one day to be set.
     */
    private boolean isSunday,isMonday,isTueday,isWednesday,isThursday,isFriday,isSaturday,isAcive;


    public int getIsSync() {
        return isSync;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getNotificationID() {
        return notificationID;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public String getNotify_comment() {
        return notify_comment;
    }

    public String getNotify_date() {
        return notify_date;
    }

    public int getNotify_id() {
        return notify_id;
    }

    public String getNotify_time() {
        return notify_time;
    }

    public boolean isAcive() {
        return isAcive;
    }

    public boolean isFriday() {
        return isFriday;
    }

    public boolean isMonday() {
        return isMonday;
    }

    public boolean isSaturday() {
        return isSaturday;
    }

    public boolean isSunday() {
        return isSunday;
    }

    public boolean isThursday() {
        return isThursday;
    }

    public boolean isTueday() {
        return isTueday;
    }

    public boolean isWednesday() {
        return isWednesday;
    }

    /**
     * Setters are named setIs plus the field suffix and keep the isAcive and isTueday spellings as
     * they stand.
     */
    public void setIsAcive(boolean isAcive) {
        this.isAcive = isAcive;
    }

    public void setIsFriday(boolean isFriday) {
        this.isFriday = isFriday;
    }

    public void setIsMonday(boolean isMonday) {
        this.isMonday = isMonday;
    }

    public void setIsSaturday(boolean isSaturday) {
        this.isSaturday = isSaturday;
    }

    public void setIsSunday(boolean isSunday) {
        this.isSunday = isSunday;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public void setIsThursday(boolean isThursday) {
        this.isThursday = isThursday;
    }

    public void setIsTueday(boolean isTueday) {
        this.isTueday = isTueday;
    }

    public void setIsWednesday(boolean isWednesday) {
        this.isWednesday = isWednesday;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setNotificationID(String notificationID) {
        this.notificationID = notificationID;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public void setNotify_comment(String notify_comment) {
        this.notify_comment = notify_comment;
    }

    public void setNotify_date(String notify_date) {
        this.notify_date = notify_date;
    }

    public void setNotify_id(int notify_id) {
        this.notify_id = notify_id;
    }

    public void setNotify_time(String notify_time) {
        this.notify_time = notify_time;
    }
}

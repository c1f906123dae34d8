/*
 * Stores one notification: an integer type, a description, a set time, an id, alert and deleted
 * flags, a one-time date and seven weekday flags. Every field is public and also has a getter and
 * setter, so writing the field directly or through its setter changes the same value.
 */
package apps.driefcase.com.model;

public class Notifications_Model {

    /**
     * A plain int; the class itself sets no range for it.
     */
    public int CTNotificationType;
    public String Description;
    public String SetTime;
    public String NotificationId;
    /**
     * IsAlert and IsDeleted are read through isAlert() and isDeleted() but written through
     * setIsAlert() and setIsDeleted(); the accessor names differ from the field names.
     */
    public boolean IsAlert;
    public boolean IsDeleted;
    public String OneTimeDate;

    /**
     * Weekday flags default to false, so a new instance has no day selected until a setter or
     * direct assignment turns one on.
     */
    public boolean Monday;

    /**
     * The Tuesday accessors sit above the field they use; Java lets methods refer to fields
     * declared later in the class.
     */
    public boolean isTuesday() {
        return Tuesday;
    }

    public void setTuesday(boolean tuesday) {
        Tuesday = tuesday;
    }

    public boolean isMonday() {
        return Monday;
    }

    public void setMonday(boolean monday) {
        Monday = monday;
    }

    public boolean isWednesday() {
        return Wednesday;
    }

    public void setWednesday(boolean wednesday) {
        Wednesday = wednesday;
    }

    public boolean isThursday() {
        return Thursday;
    }

    public void setThursday(boolean thursday) {
        Thursday = thursday;
    }

    public boolean isFriday() {
        return Friday;
    }

    public void setFriday(boolean friday) {
        Friday = friday;
    }

    public boolean isSaturday() {
        return Saturday;
    }

    public void setSaturday(boolean saturday) {
        Saturday = saturday;
    }

    public boolean isSunday() {
        return Sunday;
    }

    public void setSunday(boolean sunday) {
        Sunday = sunday;
    }

    /**
     * The remaining weekday flags are declared here, after their accessors, and like Monday they
     * default to false.
     */
    public boolean Tuesday;
    public boolean Wednesday;
    public boolean Thursday;
    public boolean Friday;
    public boolean Saturday;
    public boolean Sunday;

    public int getCTNotificationType() {
        return CTNotificationType;
    }

    public String getDescription() {
        return Description;
    }

    public String getNotificationId() {
        return NotificationId;
    }

    /**
     * The one-time date and set time are kept as raw strings; this class does not parse or check
     * their format.
     */
    public String getOneTimeDate() {
        return OneTimeDate;
    }

    public String getSetTime() {
        return SetTime;
    }

    public boolean isAlert() {
        return IsAlert;
    }

    public boolean isDeleted() {
        return IsDeleted;
    }

    public void setCTNotificationType(int CTNotificationType) {
        this.CTNotificationType = CTNotificationType;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setIsAlert(boolean isAlert) {
        IsAlert = isAlert;
    }

    public void setIsDeleted(boolean isDeleted) {
        IsDeleted = isDeleted;
    }

    public void setNotificationId(String notificationId) {
        NotificationId = notificationId;
    }

    public void setOneTimeDate(String oneTimeDate) {
        OneTimeDate = oneTimeDate;
    }

    public void setSetTime(String setTime) {
        SetTime = setTime;
    }
}

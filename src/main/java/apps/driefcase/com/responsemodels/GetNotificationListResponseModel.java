/*
 * Holds the notification list in Result with a last-updated stamp. Each entry repeats the weekday
 * flags, time and type of GetNotificationDetailsResponseModel, and adds an id, an owning member,
 * an alert flag and a deleted flag.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class GetNotificationListResponseModel extends ResponseBaseModel
{
    public CheckAccessResponseModelWrapper Result;

    public GetNotificationListResponseModel() {
    }

    public class CheckAccessResponseModelWrapper{


        public String LastUpdatedDate;

        public ArrayList<ActivityWrapper> notificationList;

        public CheckAccessResponseModelWrapper() {
        }
    }

    public class ActivityWrapper{

        public boolean Friday;

        public String OneTimeDate;

        public boolean Monday;

        public boolean Sunday;

        public boolean Thursday;

        public boolean Saturday;

        /**
         * IsAlert and IsDeleted are primitive booleans, so both default to false.
         */
        public boolean IsAlert;

        public boolean Tuesday;

        public boolean Wednesday;

        public boolean IsDeleted;

        public String MemberId;

        public String SetTime;

        public String Description;

        /**
         * NotificationId and MemberId are strings, so comparisons should use equals rather than
         * ==.
         */
        public String NotificationId;

        public int CTNotificationType;



        public ActivityWrapper() {
        }
    }
}

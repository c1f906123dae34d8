/*
 * Holds inbox notifications in Result as a list of entries, each with a notification date and
 * message text, both stored as strings.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class GetMyInboxNotificationListResponseModel extends ResponseBaseModel {

    public CheckAccessResponseModelWrapper Result;

    public GetMyInboxNotificationListResponseModel() {
    }

    public class CheckAccessResponseModelWrapper{

        /**
         * Null until assigned, because the constructor does not create an empty list. Readers
         * should check it before iterating.
         */
        public ArrayList<ActivityWrapper> lstNotificationList;

        public CheckAccessResponseModelWrapper() {
        }
    }

    public class ActivityWrapper{


        public String NotificationDate;

        public String MessageText;

        public ActivityWrapper() {
        }
    }
}

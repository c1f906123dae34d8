/*
 * Response whose Result returns the id of a notification as a string.
 */
package apps.driefcase.com.responsemodels;

public class AddNotificationResponseModel extends ResponseBaseModel {
    public CheckAccessResponseModelWrapper Result;

    public class CheckAccessResponseModelWrapper {
        public String NotificationId;

    }
}

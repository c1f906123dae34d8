/*
 * Carries a user id and a last-updated date for a notification list request, with a getter and
 * setter for each; both are null until set.
 */
package apps.driefcase.com.model;

public class GetNotificationListRequest {
//    {
//        "UserId":"string",
//            "LastUpdatedDate":"string"
//    }
    private String UserId;
    private String LastUpdatedDate;

    public String getLastUpdatedDate() {
        return LastUpdatedDate;
    }

    public String getUserId() {
        return UserId;
    }

    public void setLastUpdatedDate(String lastUpdatedDate) {
        LastUpdatedDate = lastUpdatedDate;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}

/*
 * Fills both ids from DriefCaseApplication at construction: the final MainUserId from the app user
 * id, and UserId from the tracking id, which setUserId may later replace.
 */
package apps.driefcase.com.model;

import apps.driefcase.com.DriefCaseApplication;

public class GetUserAbhaAddressListRequest {
    private String UserId;
    private final String MainUserId;

    public GetUserAbhaAddressListRequest() {
        this.MainUserId = DriefCaseApplication.getAppUserId();
    this.UserId = DriefCaseApplication.getTrackingId();
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}

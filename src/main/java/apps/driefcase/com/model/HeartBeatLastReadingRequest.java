/*
 * Holds only the tracking id, which it reads from DriefCaseApplication when constructed.
 */
package apps.driefcase.com.model;

import apps.driefcase.com.DriefCaseApplication;

public class HeartBeatLastReadingRequest {
private final String UserID;

    public HeartBeatLastReadingRequest() {
        this.UserID = DriefCaseApplication.getTrackingId();
    }
}

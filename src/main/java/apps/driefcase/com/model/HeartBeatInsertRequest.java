/*
 * Collects one heartbeat reading, meaning a user id, activity, reading date-time, integer value
 * and link-document flag, all through setters with no getters.
 */
package apps.driefcase.com.model;

public class HeartBeatInsertRequest {
    private String UserID, Activity, ReadingDtm;
    /**
     * These primitive fields default to 0 and false when their setters are never called.
     */
    private int  HeartbeatValue;
    private  boolean IsLinkDocument;

    public void setActivity(String activity) {
        Activity = activity;
    }

    public void setHeartbeatValue(int heartbeatValue) {
        HeartbeatValue = heartbeatValue;
    }

    public void setLinkDocument(boolean linkDocument) {
        IsLinkDocument = linkDocument;
    }

    public void setReadingDtm(String readingDtm) {
        ReadingDtm = readingDtm;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }
}

/*
 * Watch-status request for a reel: the reel id is settable, and userid is taken once from
 * DriefCaseApplication when the object is built, then stays fixed.
 */
package apps.driefcase.com.model;

import apps.driefcase.com.DriefCaseApplication;

public class UpdateReelsWatchStatusRequest {
    private String reelsid;
    private final String userid = DriefCaseApplication.getAppUserId();

    public String getReelsid() {
        return this.reelsid;
    }

    public void setReelsid(String reelsid) {
        this.reelsid = reelsid;
    }
}

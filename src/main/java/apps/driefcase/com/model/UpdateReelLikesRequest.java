/*
 * Reel-like request in which the caller sets the reel id and action, while userid is fixed from
 * DriefCaseApplication at construction.
 */
package apps.driefcase.com.model;

import apps.driefcase.com.DriefCaseApplication;

public class UpdateReelLikesRequest {
    private String foraction;
    private String reelid;
    /**
     * Final and without a setter, so the user id captured when the object is created cannot change
     * afterwards.
     */
    private final String userid = DriefCaseApplication.getAppUserId();

    public String getForaction() {
        return this.foraction;
    }

    public String getReelid() {
        return this.reelid;
    }

    public void setForaction(String foraction) {
        this.foraction = foraction;
    }

    public void setReelid(String reelid) {
        this.reelid = reelid;
    }
}

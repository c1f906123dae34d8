/*
 * Pairs a reel id with the app user id; the constructor reads the user id once and the final field
 * keeps it from then on.
 */
package apps.driefcase.com.model;

import apps.driefcase.com.DriefCaseApplication;

public class GetReelsLikesCountRequest {
private final String userid;
private String reelid;

    public GetReelsLikesCountRequest() {
        this.userid = DriefCaseApplication.getAppUserId();
    }

    public String getReelid() {
        return reelid;
    }

    public String getUserid() {
        return userid;
    }

    public void setReelid(String reelid) {
        this.reelid = reelid;
    }
}

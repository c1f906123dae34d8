/*
 * Describes one service status update for the current app user. userid is filled from
 * DriefCaseApplication at construction, and callers set the service identifiers and the two int
 * markers.
 */
package apps.driefcase.com.model;

import apps.driefcase.com.DriefCaseApplication;

public class SaveUserStatusRequest {

    private String userid;
    private String shortcode;
    private String servicetype;
    private String servicedetailid;
    /**
     * isloaded and issubmitted are ints, so they start at 0 and their setters accept any value.
     */
    private int isloaded;
    private int issubmitted;

    public int getIsloaded() {
        return isloaded;
    }

    public int getIssubmitted() {
        return issubmitted;
    }

    public String getServicedetailid() {
        return servicedetailid;
    }

    public String getServicetype() {
        return servicetype;
    }

    public String getShortcode() {
        return shortcode;
    }

    public String getUserid() {
        return userid;
    }

    public void setIsloaded(int isloaded) {
        this.isloaded = isloaded;
    }

    public void setIssubmitted(int issubmitted) {
        this.issubmitted = issubmitted;
    }

    public void setServicedetailid(String servicedetailid) {
        this.servicedetailid = servicedetailid;
    }

    public void setServicetype(String servicetype) {
        this.servicetype = servicetype;
    }

    public void setShortcode(String shortcode) {
        this.shortcode = shortcode;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public SaveUserStatusRequest() {
        // The id is read once, at construction; setUserid overrides it, and a later change of app
        // user does not update this object.
        userid = DriefCaseApplication.getAppUserId();
    }
}

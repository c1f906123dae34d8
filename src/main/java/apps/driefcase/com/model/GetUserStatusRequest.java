/*
 * Builds a user status request from current app state plus a service type that the caller sets.
 */
package apps.driefcase.com.model;

import apps.driefcase.com.DriefCaseApplication;

import unnamed.AppConstants;

public class GetUserStatusRequest {
    private String servicetype = "";

    /**
     * Field initializers run before the constructor body, so userid and language are read from app
     * state first, and the constructor then sets the device label, version and pin.
     */
    private final String userid = DriefCaseApplication.getAppUserId();
    private final String language = AppConstants.getAppLanguage();
    private final String fordevice;
    private final String appversion;
    private final String pincode;

    public GetUserStatusRequest() {
        this.fordevice = "Android";
        this.appversion = "5.77";
        this.pincode = DriefCaseApplication.getMainUserPin();
    }

    public String getServicetype() {
        return servicetype;
    }

    public String getUserid() {
        return userid;
    }

    public void setServicetype(String servicetype) {
        this.servicetype = servicetype;
    }
}

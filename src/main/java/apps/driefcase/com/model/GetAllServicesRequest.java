/*
 * Builds a request once: device and version are literals, while language, pincode and userid are
 * read from AppConstants and DriefCaseApplication at construction. The object therefore keeps that
 * snapshot and does not follow later changes. Only userid has a getter.
 */
package apps.driefcase.com.model;

import apps.driefcase.com.DriefCaseApplication;

import unnamed.AppConstants;

public class GetAllServicesRequest {
    private final String appversion;
    private final String fordevice;
    private final String language = AppConstants.getAppLanguage();
    private final String pincode;
    private final String userid;

    public GetAllServicesRequest() {
        this.fordevice = "Android";
        this.appversion = "5.77";
        this.pincode = DriefCaseApplication.getMainUserPin();
        this.userid = DriefCaseApplication.getAppUserId();
    }

    public String getUserid() {
        return this.userid;
    }
}

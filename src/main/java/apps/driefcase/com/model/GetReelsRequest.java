/*
 * Captures the context for a reels request when it is built: the app language, a fixed device
 * label and version string, the main user's pin and the app user id.
 */
package apps.driefcase.com.model;

import apps.driefcase.com.DriefCaseApplication;

import unnamed.AppConstants;

public class GetReelsRequest {
    private final String language;
    private  final String fordevice;
    private  final String appversion;
    private  final String pincode;
    private final String userid;

    public GetReelsRequest() {
        this.language = AppConstants.getAppLanguage();
        this.fordevice = "Android";
        this.appversion = "5.77";
        this.pincode = DriefCaseApplication.getMainUserPin();
        this.userid = DriefCaseApplication.getAppUserId();
    }
}

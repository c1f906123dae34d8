/*
 * Builds an immutable request: device and version are fixed literals, and language is read from
 * AppConstants when the object is created, so a later language change needs a new instance.
 */
package apps.driefcase.com.model;

import unnamed.AppConstants;

public class GetAllMenusRequest {
    private final String appversion;
    private final String forDevice;
    private final String language = AppConstants.getAppLanguage();

    public GetAllMenusRequest() {
        this.forDevice = "Android";
        this.appversion = "5.77";
    }
}

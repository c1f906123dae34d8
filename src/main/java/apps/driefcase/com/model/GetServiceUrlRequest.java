/*
 * Pairs a settable shortcode with the app language, which AppConstants supplies once when the
 * object is created.
 */
package apps.driefcase.com.model;

import unnamed.AppConstants;

public class GetServiceUrlRequest {
    String Shortcode;
    String Language=AppConstants.getAppLanguage();

    public String getShortcode() {
        return Shortcode;
    }

    public void setShortcode(String shortcode) {
        Shortcode = shortcode;
    }
}

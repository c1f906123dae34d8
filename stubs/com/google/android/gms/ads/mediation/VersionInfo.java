// Stand-in for Google Mobile Ads (not served): loads no ads; every load answers no fill.
package com.google.android.gms.ads.mediation;

/**
 * The older mediation name of com.google.android.gms.ads.VersionInfo.
 */
public class VersionInfo extends com.google.android.gms.ads.VersionInfo {

    public VersionInfo(int majorVersion, int minorVersion, int microVersion) {
        super(majorVersion, minorVersion, microVersion);
    }
}

// Stand-in for Google Mobile Ads (not served): loads no ads; every load answers no fill.
package com.google.android.gms.ads.mediation;

/**
 * The configuration of one mediation network, handed to Adapter.initialize.
 */
public class MediationConfiguration {
}

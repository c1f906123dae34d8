// Stand-in for Google Mobile Ads (not served): loads no ads; every load answers no fill.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A banner view. See BaseAdView.
 */
public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }
}

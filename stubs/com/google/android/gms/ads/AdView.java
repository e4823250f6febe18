/*
 * Stand-in for Google Mobile Ads' banner view (not served by the registry): loads answer "no fill".
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }
}

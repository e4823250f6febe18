/*
 * Stand-in for Google Mobile Ads' express banner view (not served by the registry): loads answer
 * "no fill".
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class NativeExpressAdView extends BaseAdView {

    public NativeExpressAdView(Context context) {
        super(context);
    }
}

/*
 * Stand-in for Google Mobile Ads (not served by the registry): initialising it does nothing and
 * no ad is ever loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }

    public static void setAppMuted(boolean muted) {
    }
}

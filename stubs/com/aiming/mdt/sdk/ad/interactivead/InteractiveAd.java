/*
 * Stand-in for the AdTiming SDK's interactive ad (not served by the registry): no ad server is
 * reached, so a load answers "no fill" to the listener on the main thread and the ad is never
 * ready.
 */
package com.aiming.mdt.sdk.ad.interactivead;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InteractiveAd {

    private InteractiveAdListener listener;

    public InteractiveAd(Context context, String placementId) {
    }

    public void setListener(InteractiveAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(Context context) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onADFail("no fill"));
        }
    }

    public boolean isReady() {
        return false;
    }

    public void show(Activity activity) {
    }
}

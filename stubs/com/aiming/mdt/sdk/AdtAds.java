/*
 * Stand-in for the AdTiming SDK (not served by the registry): no ad server is reached. init
 * answers success on the main thread; the interactive ads it serves never fill (InteractiveAd).
 */
package com.aiming.mdt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AdtAds {

    private static boolean initialized;

    private AdtAds() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init(Context context, String appKey, Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            callback.onSuccess();
        });
    }
}

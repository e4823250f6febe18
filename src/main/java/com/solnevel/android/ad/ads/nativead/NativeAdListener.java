/*
 * Callbacks through which AdLoader reports a load or failure, and through which clicks are passed
 * on.
 */
package com.solnevel.android.ad.ads.nativead;

public interface NativeAdListener {
    void onAdLoaded(NativeAd nativeAd);
    void onAdFailed(NativeAd nativeAd, int errorCode);
    void onAdClicked(NativeAd nativeAd);
}

/*
 * Stand-in for the AdTiming SDK's interactive ad listener (see InteractiveAd).
 */
package com.aiming.mdt.sdk.ad.interactivead;

public interface InteractiveAdListener {
    void onADReady();

    void onADClose();

    void onADFail(String error);
}

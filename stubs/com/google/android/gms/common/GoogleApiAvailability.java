/*
 * Stand-in for play-services-base's GoogleApiAvailability: the only served play-services-base
 * (17) runs only inside AndroidX activities, so it is left out. The check itself is the served
 * play-services-basement's, which this class hands on to.
 */
package com.google.android.gms.common;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }
}

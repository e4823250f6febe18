/*
 * Stand-in for play-services-maps' UiSettings, which hands the settings to Google Play services'
 * map: keeps them (its class is left out of the unpacked jar, see pom.xml).
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean allGesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}

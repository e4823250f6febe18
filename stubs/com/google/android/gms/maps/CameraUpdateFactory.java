/*
 * Stand-in for play-services-maps' CameraUpdateFactory, which asks Google Play services for its
 * updates: its CameraUpdate (a stand-in too) holds the camera's target and zoom (this class is
 * left out of the unpacked jar, see pom.xml).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(CameraPosition.fromLatLngZoom(latLng, zoom));
    }
}

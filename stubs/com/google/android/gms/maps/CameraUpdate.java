/*
 * Stand-in for play-services-maps' CameraUpdate, which Google Play services applies: keeps the
 * camera's target and zoom (its class is left out of the unpacked jar, see pom.xml).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}

/*
 * Stand-in for play-services-maps' BitmapDescriptor, whose image Google Play services holds: keeps
 * the bitmap or the resource id that BitmapDescriptorFactory was given (its class is left out of
 * the unpacked jar, see pom.xml).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final Object image;

    BitmapDescriptor(Object image) {
        this.image = image;
    }
}

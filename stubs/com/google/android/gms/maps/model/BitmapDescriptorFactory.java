/*
 * Stand-in for play-services-maps' BitmapDescriptorFactory, which asks Google Play services for
 * its images: its BitmapDescriptor (a stand-in too) holds the bitmap or the resource id (this
 * class is left out of the unpacked jar, see pom.xml).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}

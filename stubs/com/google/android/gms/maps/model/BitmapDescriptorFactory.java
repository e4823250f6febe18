/*
 * Stand-in for play-services-maps' BitmapDescriptorFactory, which asks Google Play services for
 * its images: the served BitmapDescriptor holds the bitmap or the resource id (this class is left
 * out of the unpacked jar, see pom.xml).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import com.google.android.gms.dynamic.ObjectWrapper;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(ObjectWrapper.wrap(resourceId));
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(ObjectWrapper.wrap(image));
    }
}

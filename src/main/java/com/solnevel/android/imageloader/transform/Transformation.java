package com.solnevel.android.imageloader.transform;

/**
 * Marker type for image transforms; ImageRequest.transform takes an array of them.
 */
public interface Transformation {
}

/*
 * Transformation that exposes one private integer radius through getRadius.
 */
package com.solnevel.android.imageloader.transform;

public class BlurTransformation implements Transformation {
    private int radius;

    public int getRadius() {
        return radius;
    }
}

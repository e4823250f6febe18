/*
 * Transformation with no members of its own; only its type carries meaning.
 */
package com.solnevel.android.imageloader.transform;

public class GrayscaleTransformation implements Transformation {
}

/*
 * Empty Transformation; CommentsAdapter lists it second in its avatar request's transform array.
 */
package com.solnevel.android.imageloader.transform;

public class CircleTransformation implements Transformation{
}

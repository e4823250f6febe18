/*
 * Empty Transformation; CommentsAdapter lists it first in its avatar request's transform array.
 */
package com.solnevel.android.imageloader.transform;

public class PlaceholderTransformation implements Transformation{
}

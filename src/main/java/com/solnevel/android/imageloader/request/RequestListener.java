/*
 * Declares no methods, and DefaultRequestListener implements it with an empty body.
 */
package com.solnevel.android.imageloader.request;

public interface RequestListener {
}

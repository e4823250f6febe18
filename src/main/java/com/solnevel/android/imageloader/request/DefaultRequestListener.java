/*
 * Empty implementation of RequestListener; CommentsAdapter passes a new instance to its avatar
 * request's transition call.
 */
package com.solnevel.android.imageloader.request;

public class DefaultRequestListener implements RequestListener {
}

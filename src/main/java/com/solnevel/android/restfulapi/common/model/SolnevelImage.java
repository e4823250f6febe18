/*
 * Deprecated contract for serializable objects that expose an image URL.
 */
package com.solnevel.android.restfulapi.common.model;

import java.io.Serializable;

@Deprecated
public interface SolnevelImage extends Serializable {

    String getImageUrl();

}

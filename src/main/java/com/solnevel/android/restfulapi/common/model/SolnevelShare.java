/*
 * Share content model with title, description, thumbnail, link and image list, all package-private
 * without accessors.
 */
package com.solnevel.android.restfulapi.common.model;

import java.io.Serializable;
import java.util.List;

public class SolnevelShare implements Serializable {

    private static final long serialVersionUID = -5204357651988933929L;

    String title;

    String description;

    String thumbnail;

    String url;

    List<Image> images;
}

/*
 * Image subtype for listing photos that adds an id, a description and a watermark. The copy
 * constructor passes an existing Image up to Image and leaves the new fields null. getDescription
 * returns this class's own description field.
 */
package com.solnevel.property.pro.list.model;

import com.solnevel.android.restfulapi.common.model.Image;

import java.io.Serializable;

public class PropertyImage extends Image implements Serializable {

    private static final long serialVersionUID = 3634881297890024874L;

    private Integer id;

    private String description;

    private String watermark;

    public PropertyImage() {
    }

    public PropertyImage(Image image) {
        super(image);
    }

    @Override
    public String getDescription() {
        return description;
    }

    public Integer getId() {
        return id;
    }

}

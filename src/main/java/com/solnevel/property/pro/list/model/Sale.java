/*
 * Property subclass whose id is the detail id passed at construction, or null through the no-arg
 * constructor. Its cover is the first image, or null when the image list is null or empty.
 */
package com.solnevel.property.pro.list.model;

import java.io.Serializable;
import java.util.List;

public class Sale extends Property implements Serializable {

    private static final long serialVersionUID = -1014513819346354263L;
    private Integer detailId;
    private List<PropertyImage> images;

    public Sale() {

    }

    public Sale(Integer id) {
        detailId = id;
    }

    @Override
    public Integer getId() {
        return detailId;
    }

    @Override
    public PropertyImage getCover() {
        return images != null && images.size() > 0 ? images.get(0) : null;
    }
}

/*
 * Property subtype that supplies the id and cover image the base leaves null. getCover returns
 * images.get(0), or null when the list is null or has no elements. Equality inherited from
 * Property compares these ids.
 */
package com.solnevel.property.pro.list.model;

import java.io.Serializable;
import java.util.List;

public class Rental extends Property implements Serializable{

    private static final long serialVersionUID = -5014991673122704668L;

    private Integer id;

    private List<PropertyImage> images;

    public Rental() {
    }

    public Rental(Integer id) {
        this.id = id;
    }

    @Override
    public Integer getId(){
        return this.id;
    }

    @Override
    public PropertyImage getCover() {
        return images != null && images.size() > 0 ? images.get(0) : null;
    }
}

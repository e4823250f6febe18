/*
 * Serializable read-only district entry made of an integer id and a name, used as the district of
 * a FeaturedListing.
 */
package com.solnevel.property.pro.home.model;

import java.io.Serializable;

public class FeaturedDistrict implements Serializable {

    private static final long serialVersionUID = 5102552629726568547L;

    Integer id;

    String name;


    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }


}

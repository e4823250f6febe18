/*
 * Serializable read-only code-and-name pair; FeaturedListing uses it for both its property-for and
 * property-type values.
 */
package com.solnevel.property.pro.home.model;

import java.io.Serializable;

public class FeaturedProperty implements Serializable {

    private static final long serialVersionUID = 1755596855258568090L;

    Integer code;
    String name;

    public Integer getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}

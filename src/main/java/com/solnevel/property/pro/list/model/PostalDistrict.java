/*
 * Serializable district entry holding code, district, name and location Strings. Only name is
 * readable, through the getName used on values returned by the detail classes' getDistrict.
 */
package com.solnevel.property.pro.list.model;

import java.io.Serializable;

public class PostalDistrict implements Serializable {
    private static final long serialVersionUID = -3226211132659825182L;

    private String code;
    private String district;
    private String name;
    private String location;

    public String getName() {
        return name;
    }
}

/*
 * Serializable sub-district record of id, name and coordinate string, with package-visible fields
 * only.
 */
package com.solnevel.property.pro.list.model;

import java.io.Serializable;

public class SubDistrict implements Serializable {

    private static final long serialVersionUID = 4051385398445158406L;
    String coordinate;
    Integer id;
    String name;
}

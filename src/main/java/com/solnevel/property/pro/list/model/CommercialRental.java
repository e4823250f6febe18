/*
 * Adds a property type and a sub-type, with no accessors, to the CommercialProperty row.
 */
package com.solnevel.property.pro.list.model;

public class CommercialRental extends CommercialProperty {


    Integer propertyType;

    Integer subPropertyType;

    private static final long serialVersionUID = 3649427687630540078L;
}

package com.solnevel.property.pro.list.model;

/**
 * Adds floor text. Identity still follows the id check in CommercialProperty.
 */
public class CommercialSale extends CommercialProperty {

    String floor;

    private static final long serialVersionUID = 7918799271956510137L;
}

/*
 * Empty serializable type that carries no data beyond its serialVersionUID.
 */
package com.solnevel.property.pro.home.model;

import java.io.Serializable;

public class FeaturedListingEvent implements Serializable {
    private static final long serialVersionUID = 4766327192568648526L;
}

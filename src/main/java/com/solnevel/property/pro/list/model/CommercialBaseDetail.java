/*
 * Empty serializable base that lets code hold either CommercialRentalDetail or
 * CommercialSaleDetail through one type.
 */
package com.solnevel.property.pro.list.model;

import java.io.Serializable;

public class CommercialBaseDetail implements Serializable{
    private static final long serialVersionUID = 7926212544676892235L;
}

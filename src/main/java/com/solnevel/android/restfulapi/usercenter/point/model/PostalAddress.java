/*
 * Carries a postal address as an id, name, block, street, postal code, latitude and longitude as
 * Double, and a full address string; with no setters, all fields are fixed once constructed.
 */
package com.solnevel.android.restfulapi.usercenter.point.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class PostalAddress extends DataModel {

    private static final long serialVersionUID = -6153552023610246421L;
    Integer id;
    String name;
    String block;
    String street;
    String postal;
    Double lat;
    Double lng;
    String address;
}

/*
 * Holds an address as five strings, set through the all-args constructor and read through
 * generated getters; equals and hashCode compare only these fields and ignore superclass state.
 */
package com.solnevel.android.restfulapi.poi.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode(callSuper = false)
public class Address extends DataModel {
    private static final long serialVersionUID = 212340493889369996L;
    @Getter String address;
    @Getter String postcode;
    @Getter String coordinates;

    @Getter String street;
    @Getter String block;

    /**
     * All fields stay null when built this way.
     */
    public Address() {

    }

    public Address(String address, String postcode, String coordinates, String street, String block) {
        this.address = address;
        this.postcode = postcode;
        this.coordinates = coordinates;
        this.street = street;
        this.block = block;
    }

}

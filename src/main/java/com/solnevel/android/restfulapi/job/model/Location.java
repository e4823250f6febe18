/*
 * Lombok value object describing a place by placeId, name, address and postal code. The explicit
 * empty constructor restores the no-argument form that @AllArgsConstructor removes.
 */
package com.solnevel.android.restfulapi.job.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class Location extends DataModel {
    private static final long serialVersionUID = 2683878950344418596L;

    String placeId;
    String name;
    String address;
    String postalCode;

    public Location() {}
}

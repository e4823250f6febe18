/*
 * Place entry returned by JobApi.getJobLocations, with Lombok getters, toString, equals and
 * hashCode over all five fields.
 */
package com.solnevel.android.restfulapi.job.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
public class JobLocation extends DataModel {

    private static final long serialVersionUID = -5574178839581907193L;

    String placeId;

    String name;

    String address;

    String postalCode;

    /**
     * checked is part of equals and hashCode, so the same place with checked true and with checked
     * false compares unequal and hashes differently in sets or map keys.
     */
    boolean checked;

    public JobLocation() {
    }

    public JobLocation(String placeId, String name, String address, String postalCode, boolean checked) {
        this.placeId = placeId;
        this.name = name;
        this.address = address;
        this.postalCode = postalCode;
        this.checked = checked;
    }
}

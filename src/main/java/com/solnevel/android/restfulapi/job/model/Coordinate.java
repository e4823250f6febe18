/*
 * Longitude and latitude pair nested in Employer, with Lombok getters, toString and equality over
 * both boxed fields, either of which may be null.
 */
package com.solnevel.android.restfulapi.job.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
public class Coordinate extends DataModel {

    private static final long serialVersionUID = 3343885660371372971L;

    Double longitude;

    Double latitude;

    public Coordinate() {
    }

    /**
     * Longitude comes first here, so passing latitude first silently swaps the point.
     */
    public Coordinate(Double longitude, Double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }
}

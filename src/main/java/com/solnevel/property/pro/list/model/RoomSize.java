/*
 * A size value paired with a measurement String. The two-argument constructor sets both and the
 * getters read them back unchanged, with no conversion between measurements.
 */
package com.solnevel.property.pro.list.model;

import java.io.Serializable;

public class RoomSize implements Serializable {

    private static final long serialVersionUID = 8104492344378964317L;

    private Long size;
    private String measurement;

    public RoomSize() {
    }

    public RoomSize(Long size, String measurement) {
        this.size = size;
        this.measurement = measurement;
    }

    public Long getSize() {
        return size;
    }

    public String getMeasurement() {
        return measurement;
    }
}

/*
 * Pairs a numeric size with a measurement string, both null after the no-argument constructor, and
 * inherits isAllFilled from SimpleDataModel for checking them.
 */
package com.solnevel.android.restfulapi.property.model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode(callSuper = false)
public @Getter class RoomSize extends SimpleDataModel {
	private static final long serialVersionUID = 57696776991379727L;
	Integer size;
	String measurement;

	public RoomSize() {
	}

	public RoomSize(Integer size, String measurement) {
		this.size = size;
		this.measurement = measurement;
	}
}

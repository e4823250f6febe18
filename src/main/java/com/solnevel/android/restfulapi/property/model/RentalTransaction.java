/*
 * Carries one rental transaction record with date, size, bedroom, price and psf values. Size and
 * bedroom are kept as text, while price and psf are nullable Doubles. Lombok supplies getters,
 * toString and field-based equals.
 */
package com.solnevel.android.restfulapi.property.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode(callSuper = false)
public @Getter class RentalTransaction extends DataModel {
	private static final long serialVersionUID = 3399455629816926772L;
	private String date;
	private String size;
	private String bedroom;
	private Double price;
	private Double psf;

	public RentalTransaction() { }

	public RentalTransaction(String date, String size, String bedroom, Double price, Double psf) {
		this.date = date;
		this.size = size;
		this.bedroom = bedroom;
		this.price = price;
		this.psf = psf;
	}
}

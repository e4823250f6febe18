/*
 * Carries one sale transaction record with date, unit, size, price and psf. Size is a primitive
 * double, so the no-argument constructor leaves it at 0.0 while price and psf stay null.
 */
package com.solnevel.android.restfulapi.property.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode(callSuper = false)
public @Getter class SaleTransaction extends DataModel {
	private static final long serialVersionUID = 1120617803063063168L;
	private String date;
	private String unit;
	private double size;
	private Double price;
	private Double psf;

	public SaleTransaction() { }

	public SaleTransaction(String date, String unit, double size, Double price, Double psf) {
		this.date = date;
		this.unit = unit;
		this.size = size;
		this.price = price;
		this.psf = psf;
	}
}

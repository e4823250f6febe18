/*
 * Holds one dated record with a psf, a volume and the maximum and minimum psf. Every number is a
 * primitive, so the no-argument constructor yields zeros and only date can be null.
 */
package com.solnevel.android.restfulapi.property.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode(callSuper = false)
public @Getter class SaleTransactionTrend extends DataModel {
	private static final long serialVersionUID = -7123809223700596278L;
	private String date;
	private double psf;
	private int volume;
	private double maxPsf;
	private double minPsf;

	public SaleTransactionTrend() { }
	public SaleTransactionTrend(String date, double psf, int volume, double maxPsf, double minPsf) {
		this.date = date;
		this.psf = psf;
		this.volume = volume;
		this.maxPsf = maxPsf;
		this.minPsf = minPsf;
	}
}

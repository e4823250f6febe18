/*
 * Holds one project's transaction figures as a data object: price per square foot and its range,
 * volume, rental figures, rental trend points, an ownership breakdown and nearby condominiums.
 * Lombok generates getters, equality, toString and a constructor taking every field in declaration
 * order, so reordering fields changes its signature. Only projectName, psf, totalVolume,
 * upDownRange and isFollow have setters.
 */
package com.solnevel.android.restfulapi.property.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@ToString
@EqualsAndHashCode
public class ProjectTransactionInfo extends DataModel {
	private static final long serialVersionUID = -7123809223700596278L;
	private int id;
	@Setter
	private String projectName;
	private int propertyType;
	@Setter
	private double psf;
	private double minPsf, maxPsf;
	@Setter
	private int totalVolume;
	@Setter
	private double upDownRange;
	private double indicativeRental, minIndicativeRental, maxIndicativeRental, indicativeRentalYield;
	private List<RentalTrend> rentalTrends;
	private ProprietorSector proprietorSector;
	private List<NearbyCondominium> nearbyCondominiums;
	private boolean feeAgent;
	/**
	 * Boxed so it can hold null; Lombok names its getter getIsFollow.
	 */
	@Setter
	private Boolean isFollow; // nullable

	@NoArgsConstructor
	@AllArgsConstructor
	@Getter
	@ToString
	@EqualsAndHashCode
	public static class RentalTrend extends DataModel {
		private static final long serialVersionUID = 8970106933539922458L;
		private String date;
		/**
		 * The all-argument constructor takes date, then these four values in this order.
		 */
		private double twoBeds, threeBeds, fourBeds, na;
	}

	@NoArgsConstructor
	@AllArgsConstructor
	@Getter
	@ToString
	@EqualsAndHashCode
	public static class NearbyCondominium extends DataModel {
		private static final long serialVersionUID = -8376839241568756815L;
		private int id;
		private String image;
		private String name;
		private double psf;
		private double upDownRange;
	}

	@NoArgsConstructor
	@AllArgsConstructor
	@Getter
	@ToString
	@EqualsAndHashCode
	public static class ProprietorSector extends DataModel {
		private static final long serialVersionUID = -3418758545266288691L;
		/**
		 * Constructor arguments follow this declaration order, so a swap would silently misassign
		 * values.
		 */
		private double pr, singaporean, foreigner, company, unknown;
	}
}

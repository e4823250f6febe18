/*
 * Holds one property listing: address and coordinates, room counts, price, lease terms, coded
 * attributes, amenities and photos. Lombok supplies getters, toString and equals/hashCode over
 * this class's own fields; callSuper is false, so DataModel state never enters equality. The
 * no-argument constructor leaves every field null, and the full constructor sets each field.
 */
package com.solnevel.android.restfulapi.property.model;

import com.solnevel.android.restfulapi.common.model.DataModel;
import com.solnevel.android.restfulapi.common.model.Photo;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode(callSuper = false)
public @Getter class Property extends DataModel {
	private static final long serialVersionUID = -365221123312211459L;
	/**
	 * These fields have no access modifier, so classes in this package can read and set them
	 * directly; outside the package, only the getters reach them.
	 */
	Integer id;
	Integer propertyType;
	Integer leaseType;
	String name;
	String block;
	String street;
	String postal;
	String floor;
	String unit;
	Double lat;
	Double lng;
	Integer bedroomAmount;
	Integer bathroomAmount;
	Integer bedroomType;
	Integer bathroomType;
	Integer price;
	Boolean noAgentFee;
	String phone;
	Integer leaseTermMin;
	Integer leaseTermMax;
	String description;
	String availableDate;
	Integer furnishedLevel;
	Integer cooking;
	Integer pet;
	List<Amenity> features;
	List<Photo> images;
	Integer status;

	public Property() {
	}

	/**
	 * Both list arguments are stored as the references passed in; only the getters below control
	 * how callers see them.
	 */
	public Property(Integer id, Integer propertyType, Integer leaseType, String name, String block, String street, String postal, String floor, String unit, Double lat, Double lng, Integer bedroomAmount, Integer bathroomAmount, Integer bedroomType, Integer bathroomType, Integer price, Boolean noAgentFee, String phone, Integer leaseTermMin, Integer leaseTermMax, String description, String availableDate, Integer furnishedLevel, Integer cooking, Integer pet, List<Amenity> features, List<Photo> images, Integer status) {
		this.id = id;
		this.propertyType = propertyType;
		this.leaseType = leaseType;
		this.name = name;
		this.block = block;
		this.street = street;
		this.postal = postal;
		this.floor = floor;
		this.unit = unit;
		this.lat = lat;
		this.lng = lng;
		this.bedroomAmount = bedroomAmount;
		this.bathroomAmount = bathroomAmount;
		this.bedroomType = bedroomType;
		this.bathroomType = bathroomType;
		this.price = price;
		this.noAgentFee = noAgentFee;
		this.phone = phone;
		this.leaseTermMin = leaseTermMin;
		this.leaseTermMax = leaseTermMax;
		this.description = description;
		this.availableDate = availableDate;
		this.furnishedLevel = furnishedLevel;
		this.cooking = cooking;
		this.pet = pet;
		this.features = features;
		this.images = images;
		this.status = status;
	}

	// Lists are handed out through DataModel's list helper
	public List<Amenity> getFeatures() {
		return toUnmodifiableList(features);
	}

	public List<Photo> getImages() {
		return toUnmodifiableList(images);
	}
}

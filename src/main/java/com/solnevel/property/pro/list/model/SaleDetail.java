/*
 * Serializable bean holding the full detail of one sale listing: address parts, sizes, price, type
 * codes, listing timestamps and counters, amenities, images and the agent profile. Most fields are
 * boxed, so a value the source leaves out stays null instead of becoming a default. Some fields
 * have only a getter, floorAreaUnit has only a setter, and several have neither. userId is kept
 * out of Jackson JSON binding.
 */
package com.solnevel.property.pro.list.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

public class SaleDetail implements Serializable {

    /**
     * Fixed serialization id; changing it makes instances serialized under the old id fail to
     * deserialize.
     */
    private static final long serialVersionUID = -5409102756912008120L;
    private List<Amenity> amenities;
    private Integer autoChangeStatusType;
    /**
     * Times and the available date are kept as raw Long values; this class does no conversion on
     * them.
     */
    private Long availableDate;
    private Integer bathroomType;
    private Integer bedroomType;
    private String building;
    private Long createTime;
    private String description;
    /**
     * Listing identifier, boxed so it is null when absent rather than 0.
     */
    private Integer detailId;
    private String displayName;
    private Integer districtId;
    private String floor;
    private Double floorArea;
    private String floorAreaUnit;
    private Integer furnishedType;
    /**
     * The list reference is stored and returned as given, so setImages and getImages share the
     * caller's list object.
     */
    private List<PropertyImage> images;
    private Integer intradayRepostedCount;
    private Boolean isLike;
    private Double landArea;
    private String landAreaUnit;
    private Double latitude;
    private String link;
    private Double longitude;
    private String name;
    private String postalCode;
    private Integer postalDistrictId;
    private Double price;
    private Integer projectId;
    private Integer propertyType;
    private Double psf;
    private Long publishTime;
    private Integer rejectedReason;
    private Integer relatedConversationsCount;
    private Long repostTime;
    private Integer showStatus;
    private Integer status;
    private String street;
    private Integer subDistrictId;
    private Integer tenure;
    private Integer top;
    private String unit;
    private Long updateTime;
    /**
     * Jackson skips this field when reading and writing JSON, so only setUserId can change it. As
     * a primitive int it reads 0 until set.
     */
    @JsonIgnore
    private int userId;
    /**
     * Agent profile, with no accessor in this class, like several neighbouring fields.
     */
    private AgentInfo userProfile;
    private Integer viewCount;

    /**
     * Read-only here; showStatus has no setter.
     */
    public Integer getShowStatus() {
        return showStatus;
    }

    public Integer getDetailId() {
        return detailId;
    }

    public void setDetailId(Integer detailId) {
        this.detailId = detailId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public Integer getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(Integer propertyType) {
        this.propertyType = propertyType;
    }

    public Integer getBedroomType() {
        return bedroomType;
    }

    public void setBedroomType(Integer bedroomType) {
        this.bedroomType = bedroomType;
    }

    public Integer getBathroomType() {
        return bathroomType;
    }

    public void setBathroomType(Integer bathroomType) {
        this.bathroomType = bathroomType;
    }

    public Double getFloorArea() {
        return floorArea;
    }

    public void setFloorArea(Double floorArea) {
        this.floorArea = floorArea;
    }

    /**
     * The unit can be written, but this class offers no getter to read it back.
     */
    public void setFloorAreaUnit(String floorAreaUnit) {
        this.floorAreaUnit = floorAreaUnit;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * Only a getter exists, so callers cannot assign psf through this class.
     */
    public Double getPsf() {
        return psf;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Amenity> getAmenities() {
        return amenities;
    }

    public void setAmenities(List<Amenity> amenities) {
        this.amenities = amenities;
    }

    public List<PropertyImage> getImages() {
        return images;
    }

    public void setImages(List<PropertyImage> images) {
        this.images = images;
    }

    public Integer getTenure() {
        return tenure;
    }

    public void setTenure(Integer tenure) {
        this.tenure = tenure;
    }

    public Integer getTop() {
        return top;
    }

    public void setTop(Integer top) {
        this.top = top;
    }

    public Integer getRejectedReason() {
        return rejectedReason;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public Integer getIntradayRepostedCount() {
        return intradayRepostedCount;
    }

    public Integer getRelatedConversationsCount() {
        return relatedConversationsCount;
    }

    public Integer getViewCount() {
        return viewCount;
    }

    public Integer getFurnishedType() {
        return furnishedType;
    }

    public void setFurnishedType(Integer furnishedType) {
        this.furnishedType = furnishedType;
    }

    public Long getAvailableDate() {
        return availableDate;
    }

    /**
     * Returns 0 when setUserId was never called, since the field is primitive and not filled from
     * JSON.
     */
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public Long getPublishTime() {
        return publishTime;
    }

    public Integer getAutoChangeStatusType() {
        return autoChangeStatusType;
    }

    public String getDisplayName() {
        return displayName;
    }
}

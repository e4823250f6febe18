/*
 * Full detail of one commercial rental listing, held through the CommercialBaseDetail type. It
 * covers price, lease terms, areas and building services, features, images, address, district,
 * status codes and counters. The class declares no setters or constructors, so it is read only
 * through its getters.
 */
package com.solnevel.property.pro.list.model;

import java.util.List;

public class CommercialRentalDetail extends CommercialBaseDetail {

    private static final long serialVersionUID = 5097347210339237977L;
    private Integer id;
    private Long createdAt;

    /**
     * The price is a whole-number Integer here, unlike the Double price of RentalDetail.
     */
    private Integer price;
    /**
     * The available date is a String here, while RentalDetail keeps it as a Long, so code reading
     * both must handle each form separately.
     */
    private String availableDate;
    /**
     * The minimum and maximum lease terms are two boxed values, and either may be null on its own.
     */
    private Integer leaseTermMin;
    private Integer leaseTermMax;
    private Integer floorArea;
    private Integer landArea;
    private Integer floorLevel;
    private Integer furnishing;

    private Integer electricSupply;
    private Integer electricPhase;

    /**
     * Ceiling height and floor loading are Floats, so fractional values such as 3.5 are kept.
     */
    private Float ceilingHeight;
    private Float floorLoading;
    private Integer parkingSpace;
    /**
     * The parking fee is a free-text String, kept alongside the Integer parkingSpace count.
     */
    private String parkingFee;
    private Integer totalCargoLifts;
    private Integer totalPassengerLifts;
    private Integer maximumLiftCapacity;
    private Integer airConFeeIncluded;
    private String airConOperating;
    private String description;

    /**
     * Features and images default to null, not to empty lists, so callers must null-check before
     * iterating.
     */
    private List<Amenity> features;
    private List<PropertyImage> images;

    private String name;
    private String postalCode;
    private String block;
    private String street;
    private String floor;
    private String unit;
    private String displayName;

    /**
     * top is a String and tenure an Integer code, matching the CommercialProperty fields of the
     * same names.
     */
    private String top;

    private Integer tenure;

    // listing状态
    private Integer showStatus;

    private Integer rejectType;

    /**
     * status, showStatus, rejectType and auditStatus are separate codes, and only showStatus and
     * rejectType have getters.
     */
    private Integer status;

    private Integer propertyType;

    private Integer subPropertyType;

    /**
     * Only district has a getter; it returns a PostalDistrict whose getName gives the display
     * name, while subDistrict has no getter.
     */
    private PostalDistrict district;

    private SubDistrict subDistrict;

    /**
     * 图片评分
     */
    private Integer picScore;

    private Integer source;

    /**
     * 审核状态
     */
    private Integer auditStatus;

    /**
     * 修改时间
     */
    private Long editTime;

    /**
     * 状态自动变更类型
     */
    private Integer statusAutoChangeType;

    private AgentInfo userProfile;

    /**
     * 浏览次数
     */
    private Integer viewCount;

    /**
     * 重发次数
     */
    private Integer repostCount;

    /**
     * 问询次数
     */
    private Integer inquiryCount;

    /**
     * publishTime, createdAt and editTime are boxed Longs read through their getters, and each
     * stays null when absent.
     */
    private Long publishTime;


    /**
     * Coordinates are kept as a single String rather than as the separate latitude and longitude
     * Doubles used in RentalDetail.
     */
    private String coordinates;

    public Integer getId() {
        return id;
    }

    public Integer getPrice() {
        return price;
    }

    public String getAvailableDate() {
        return availableDate;
    }

    public Integer getLeaseTermMin() {
        return leaseTermMin;
    }

    public Integer getLeaseTermMax() {
        return leaseTermMax;
    }

    public Integer getFloorArea() {
        return floorArea;
    }

    public Integer getFloorLevel() {
        return floorLevel;
    }

    public Integer getFurnishing() {
        return furnishing;
    }

    public Long getEditTime() {
        return editTime;
    }

    public Integer getElectricSupply() {
        return electricSupply;
    }

    public Integer getElectricPhase() {
        return electricPhase;
    }

    public Float getCeilingHeight() {
        return ceilingHeight;
    }

    public Float getFloorLoading() {
        return floorLoading;
    }

    public Integer getParkingSpace() {
        return parkingSpace;
    }

    public String getParkingFee() {
        return parkingFee;
    }

    public Integer getTotalCargoLifts() {
        return totalCargoLifts;
    }

    public Integer getTotalPassengerLifts() {
        return totalPassengerLifts;
    }

    public Integer getMaximumLiftCapacity() {
        return maximumLiftCapacity;
    }

    public Integer getAirConFeeIncluded() {
        return airConFeeIncluded;
    }

    public String getAirConOperating() {
        return airConOperating;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made by the caller change this object.
     */
    public List<Amenity> getFeatures() {
        return features;
    }

    public Integer getLandArea() {
        return landArea;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public PostalDistrict getDistrict() {
        return district;
    }

    public Integer getSubPropertyType() {
        return subPropertyType;
    }

    public List<PropertyImage> getImages() {
        return images;
    }

    public Integer getPropertyType() {
        return propertyType;
    }

    public Integer getTenure() {
        return tenure;
    }

    public String getTop() {
        return top;
    }

    public Long getPublishTime() {
        return publishTime;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Integer getShowStatus() {
        return showStatus;
    }

    public Integer getViewCount() {
        return viewCount;
    }

    public Integer getRepostCount() {
        return repostCount;
    }

    public Integer getInquiryCount() {
        return inquiryCount;
    }

    public String getBlock() {
        return block;
    }

    public String getStreet() {
        return street;
    }

    public Integer getRejectType() {
        return rejectType;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

}

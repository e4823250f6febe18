/*
 * Full detail of one commercial sale listing, the sale counterpart of CommercialRentalDetail under
 * CommercialBaseDetail. It adds a developer, a full name, a tenancy flag and a seller profile. The
 * class declares no setters or constructors. Callers read it through getters, most named as in
 * CommercialRentalDetail.
 */
package com.solnevel.property.pro.list.model;

import java.util.List;

public class CommercialSaleDetail extends CommercialBaseDetail {

    private static final long serialVersionUID = -315495526917445024L;
    private Integer id;
    private String coordinates;
    /**
     * userId is a primitive int, so it reads 0 rather than null when no value was given.
     */
    private int userId;

    private Long createdAt;
    private Integer source;
    private String postalCode;
    private Integer price;

    private Integer propertyType;
    private Integer subPropertyType;


    private Integer tenure;
    private String top;
    private Integer floorArea;
    private Integer landArea;

    private String block;
    private String street;


    /**
     * district has a getter that returns a PostalDistrict, while subDistrict has none.
     */
    private PostalDistrict district;
    private SubDistrict subDistrict;

    private Integer furnishing;
    /**
     * floor is a free-text String, while floorLevel further down is an Integer, so the two values
     * are held separately.
     */
    private String floor;
    private String unit;
    /**
     * Features and images default to null, not to empty lists, so callers must null-check before
     * iterating.
     */
    private List<Amenity> features;

    /*交易状态*/
    private Integer status;
    // listing状态
    private Integer rejectType;
    /**
     * Of the status codes, only showStatus and rejectType have getters.
     */
    private Integer showStatus;

    private List<PropertyImage> images;
    private String description;

    /**
     * isTenanted is a boxed Boolean, so null is a third state besides true and false.
     */
    private Boolean isTenanted;
    /**
     * Ceiling height and floor loading are Floats, so fractional readings are kept.
     */
    private Float ceilingHeight;
    private Float floorLoading;

    //停车位
    private Integer parkingSpace;
    /**
     * The parking fee is a String, held next to the Integer parkingSpace count.
     */
    private String parkingFee;

    /**
     * 电力供应
     */
    private Integer electricSupply;
    /**
     * 电力相位
     */
    private Integer electricPhase;
    private Integer totalCargoLifts;

    private Integer maximumLiftCapacity;

    //空调费用(已包含)
    private Integer airConFeeIncluded;

    //空调运转
    private String airConOperating;

    private String name;

    private String developer;
    private String fullname;

    //floor level
    private Integer floorLevel;
    //totalPassengerLifts
    private Integer totalPassengerLifts;


    /**
     * 浏览次数
     */
    private Integer viewCount;

    /**
     * 重发次数
     */
    private Integer repostCount;

    /**
     * publishTime, createdAt and editTime are boxed Longs that stay null when absent.
     */
    private Long publishTime;

    private String displayName;

    // 审核状态
    private Integer auditStatus;

    //         修改时间
    private Long editTime;

    //图片评分
    private Integer picScore;

    //         状态自动变更类型
    private Integer statusAutoChangeType;

    //        问询次数
    private Integer InquiryCount;

    //        用户信息
    private AgentInfo user;

    public Integer getId() {
        return id;
    }

    public String getBlock() {
        return block;
    }

    public String getStreet() {
        return street;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public Integer getPrice() {
        return price;
    }

    public Long getEditTime() {
        return editTime;
    }

    public Integer getPropertyType() {
        return propertyType;
    }

    public Integer getFloorArea() {
        return floorArea;
    }

    public Integer getLandArea() {
        return landArea;
    }

    public String getTop() {
        return top;
    }

    public PostalDistrict getDistrict() {
        return district;
    }

    public Integer getSubPropertyType() {
        return subPropertyType;
    }

    public Integer getTenure() {
        return tenure;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made by the caller change this object.
     */
    public List<Amenity> getFeatures() {
        return features;
    }

    public String getDescription() {
        return description;
    }

    public List<PropertyImage> getImages() {
        return images;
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

    public Integer getElectricSupply() {
        return electricSupply;
    }

    public Integer getElectricPhase() {
        return electricPhase;
    }

    public Integer getTotalCargoLifts() {
        return totalCargoLifts;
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

    public Integer getTotalPassengerLifts() {
        return totalPassengerLifts;
    }

    public Integer getFloorLevel() {
        return floorLevel;
    }

    public Integer getFurnishing() {
        return furnishing;
    }

    /**
     * Returns the boxed value directly, so unboxing the result into a boolean throws
     * NullPointerException when the field is null.
     */
    public Boolean getIsTenanted() {
        return isTenanted;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Long getPublishTime() {
        return publishTime;
    }

    public Integer getShowStatus() {
        return showStatus;
    }

    public Integer getRejectType() {
        return rejectType;
    }

    public Integer getViewCount() {
        return viewCount;
    }

    public Integer getRepostCount() {
        return repostCount;
    }

    /**
     * Reads the field spelled InquiryCount with a capital I, while the getter keeps the usual
     * getInquiryCount form.
     */
    public Integer getInquiryCount() {
        return InquiryCount;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

}

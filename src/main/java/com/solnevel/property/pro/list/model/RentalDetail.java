/*
 * Full detail of one residential rental listing: address, coordinates, price and lease terms, room
 * counts and types, amenities, images, status codes, timestamps and counters, plus the owner
 * profile. The editable listing fields have setters. The status codes, timestamps and counters
 * that have getters have no setters.
 */
package com.solnevel.property.pro.list.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

public class RentalDetail implements Serializable {
    private static final long serialVersionUID = -8385956068238077129L;

    private Integer id;

    private String name;

    private String description;

    private String building;

    private String street;

    private String postCode;

    @JsonIgnore
    private int userId;

    private Double latitude;

    private Double longitude;

    /**
     * roomSize and size are separate RoomSize fields with their own accessors, so setting one
     * leaves the other unchanged.
     */
    private RoomSize roomSize;

    /**
     * The price is a Double here, while the commercial detail classes use an Integer.
     */
    private Double price;

    private Integer leaseType;

    /**
     * bedroom and bathroom are Strings, while bedroomType and bathroomType are Integer codes. The
     * class does not keep each pair in step, so they are set separately.
     */
    private String bedroom;

    private String bathroom;

    private Integer bedroomType;

    private Integer bathroomType;

    private Integer propertyType;

    /**
     * Amenity items compare by id only, so contains or remove on this list matches on id.
     */
    private List<Amenity> amenities;

    /**
     * The available date is a Long here, unlike the String used by CommercialRentalDetail.
     */
    private Long availableDate;

    /**
     * The lease term bounds are boxed, so either one can be null on its own.
     */
    private Integer leaseTermMin;

    private Integer leaseTermMax;

    /**
     * cooking, furnishing and pets are Integer codes with getters and setters, and a null means
     * the value was never set.
     */
    private Integer cooking;

    private Integer furnishing;

    private Integer pets;

    private String floor;

    private String unit;

    /**
     * setImages stores the given list as is and getImages returns that same list, with no copy on
     * either side.
     */
    private List<PropertyImage> images;

    private Integer autoChangeStatusType;

    /**
     * the status of property.
     */
    private Integer status;

    // show status

    private Integer showStatus;

    private String displayName;


    private Long publishTime;

    /**
     * rejectedReason is a read-only Integer code, named like the field in Property.
     */
    private Integer rejectedReason;

    private RoomSize size;

    private Integer utility;

    private Long createTime;

    private Long repostTime;

    /**
     * createTime, updateTime and publishTime have getters but no setters, and repostTime has
     * neither.
     */
    private Long updateTime;

    private Integer viewCount;

    /**
     * These counters are boxed, so they read null rather than 0 when absent.
     */
    private Integer intradayRepostedCount;

    private Integer relatedConversationsCount;

    private Boolean like;

    private Integer imageCount;

    private Integer flexibleDate;

    private Integer preferredGender;

    private Integer preferredQty;

    private List<Object> tags;

    private AgentInfo userProfile;

    /**
     * noAgentFee is an Integer code with its own getter and setter, not a Boolean.
     */
    private Integer noAgentFee;

    public Integer getShowStatus() {
        return showStatus;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Integer getLeaseType() {
        return leaseType;
    }

    public void setLeaseType(Integer leaseType) {
        this.leaseType = leaseType;
    }

    public String getBedroom() {
        return bedroom;
    }

    public void setBedroom(String bedroom) {
        this.bedroom = bedroom;
    }

    public String getBathroom() {
        return bathroom;
    }

    public void setBathroom(String bathroom) {
        this.bathroom = bathroom;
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

    public Integer getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(Integer propertyType) {
        this.propertyType = propertyType;
    }

    public RoomSize getRoomSize() {
        return roomSize;
    }

    public void setRoomSize(RoomSize roomSize) {
        this.roomSize = roomSize;
    }

    public RoomSize getSize() {
        return size;
    }

    /**
     * Assigns the size field, not roomSize, even though the parameter is named roomSize.
     */
    public void setSize(RoomSize roomSize) {
       this.size = roomSize;
    }

    public Integer getUtility() {
        return utility;
    }

    public void setUtility(Integer utility) {
        this.utility = utility;
    }

    public Long getAvailableDate() {
        return availableDate;
    }

    public void setAvailableDate(Long availableDate) {
        this.availableDate = availableDate;
    }

    public Integer getLeaseTermMin() {
        return leaseTermMin;
    }

    public void setLeaseTermMin(Integer leaseTermMin) {
        this.leaseTermMin = leaseTermMin;
    }

    public Integer getLeaseTermMax() {
        return leaseTermMax;
    }

    public void setLeaseTermMax(Integer leaseTermMax) {
        this.leaseTermMax = leaseTermMax;
    }

    public Integer getCooking() {
        return cooking;
    }

    public void setCooking(Integer cooking) {
        this.cooking = cooking;
    }

    public Integer getFurnishing() {
        return furnishing;
    }

    public void setFurnishing(Integer furnishing) {
        this.furnishing = furnishing;
    }

    public Integer getPets() {
        return pets;
    }

    public void setPets(Integer pets) {
        this.pets = pets;
    }

    public List<Amenity> getAmenities() {
        return amenities;
    }

    /**
     * Stores the given list itself, so later edits to that list show through getAmenities.
     */
    public void setAmenities(List<Amenity> amenities) {
        this.amenities = amenities;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getPublishTime() {
        return publishTime;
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

    public Integer getNoAgentFee() {
        return noAgentFee;
    }

    public void setNoAgentFee(Integer noAgentFee) {
        this.noAgentFee = noAgentFee;
    }

    public List<PropertyImage> getImages() {
        return images;
    }

    public void setImages(List<PropertyImage> images) {
        this.images = images;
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

    public Integer getViewCount() {
        return viewCount;
    }

    public Integer getIntradayRepostedCount() {
        return intradayRepostedCount;
    }

    public Integer getRelatedConversationsCount() {
        return relatedConversationsCount;
    }

    /**
     * Returns 0 when setUserId was never called, because the field is a primitive that JSON
     * mapping skips.
     */
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public Integer getAutoChangeStatusType() {
        return autoChangeStatusType;
    }

    public String getDisplayName() {
        return displayName;
    }
}

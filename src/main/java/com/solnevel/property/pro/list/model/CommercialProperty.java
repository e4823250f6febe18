/*
 * Summary row of a commercial listing and the base of CommercialRental and CommercialSale. It
 * holds the address, areas, price, status codes, view and inquiry counts, the owner profile, a
 * cover photo and the edit time. Only id and name have setters, and equals and hashCode use the id
 * alone.
 */
package com.solnevel.property.pro.list.model;

import com.solnevel.android.restfulapi.common.model.Photo;

import java.io.Serializable;
import java.util.List;

public class CommercialProperty implements Serializable {


    private static final long serialVersionUID = -1722401030440677968L;

    private Integer id;

    private String name;

    private String postalCode;

    private String block;

    private String street;

    private Integer floorArea;

    private Integer landArea;

    private Integer price;

    private Float pricePsf;

    private String unit;

    private String displayName;

    private String top;

    private Integer tenure;

    // listing状态
    private Integer showStatus;

    private Integer rejectType;

    private AgentInfo userProfile;

    /**
     * number of times the property has been viewed
     */
    private Integer viewCount;

    /**
     * Number of problem/inquires
     */
    private Integer inquiryCount;

    private SubDistrict subDistrict;

    private Photo cover;

    /**
     * The tags list is untyped, so callers must cast each element they read.
     */
    private List<Object> tags;

    private Long editTime;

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

    public Photo getCover() {
        return cover;
    }

    public Integer getPrice() {
        return price;
    }

    public Integer getRejectType() {
        return rejectType;
    }

    public Integer getShowStatus() {
        return showStatus;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Integer getInquiryCount() {
        return inquiryCount;
    }

    public Integer getViewCount() {
        return viewCount;
    }


    public Long getEditTime() {
        return editTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CommercialProperty that = (CommercialProperty) o;

        // getClass must match, so a CommercialRental and a CommercialSale that both have id 5 are
        // not equal. Two CommercialRental objects with id 5 are equal even if their other fields
        // differ, and two null ids also compare equal.
        return getId() != null ? getId().equals(that.getId()) : that.getId() == null;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, consistent with null ids being equal in equals.
        return getId() != null ? getId().hashCode() : 0;
    }

}

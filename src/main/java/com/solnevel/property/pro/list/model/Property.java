/*
 * Base summary of a residential listing that takes its identity and cover image from subclasses.
 * getId and getCover return null here, and Rental overrides both. equals and hashCode call getId,
 * so they compare whatever id the runtime subclass supplies.
 */
package com.solnevel.property.pro.list.model;

import com.solnevel.android.restfulapi.common.model.User;

import java.io.Serializable;

public class Property implements Serializable {
    private static final long serialVersionUID = -276468591614914414L;

    /**
     * Always null at this level; Rental overrides this method to return its own id field.
     */
    public Integer getId() {
        return null;
    }

    private String name;

    private Double price;

    private Integer rejectedReason;

    private Long updateTime;

    private Integer viewCount;

    private Integer relatedConversationsCount;

    private String building;

    private String street;

    private Integer propertyType;

    /**
     * selected is a boxed Boolean, so getSelected may return null and needs a check before
     * unboxing.
     */
    private Boolean selected;

    private Integer showStatus;

    private Integer status;

    private Long repostTime;

    private String displayName;

    private User userProfile;

    /**
     * Returns null here; Rental overrides it to return its first image.
     */
    public PropertyImage getCover() {
        return null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getPrice() {
        return price;
    }

    public Integer getRejectedReason() {
        return rejectedReason;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public Integer getViewCount() {
        return viewCount;
    }

    public Integer getRelatedConversationsCount() {
        return relatedConversationsCount;
    }

    public String getBuilding() {
        return building;
    }

    public String getStreet() {
        return street;
    }

    public Integer getPropertyType() {
        return propertyType;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public Integer getShowStatus() {
        return showStatus;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Property property = (Property) o;

        // Example: two Rental objects with id 7 are equal through Rental.getId even if their names
        // differ. A Rental and a plain Property never match, because getClass differs.
        return getId() != null ? getId().equals(property.getId()) : property.getId() == null;
    }

    @Override
    public int hashCode() {
        // Hashing calls the same overridable getId, so equal objects hash alike, and a null id
        // hashes to 0.
        return getId() != null ? getId().hashCode() : 0;
    }
}

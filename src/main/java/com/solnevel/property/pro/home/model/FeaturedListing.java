/*
 * Serializable read-only record of a featured listing. It holds property-for and property-type
 * code pairs, a district, an expiry flag, begin and end times kept as unparsed strings, selected
 * and unselected counts, and an id.
 */
package com.solnevel.property.pro.home.model;

import java.io.Serializable;

public class FeaturedListing implements Serializable {

    private static final long serialVersionUID = -7401923611843271812L;

    FeaturedProperty propertyFor;
    FeaturedProperty propertyType;
    FeaturedDistrict district;
    Boolean expired;
    String beginTime;
    String endTime;
    Integer selectedCount;
    Integer unselectedCount;

    Integer id;


    public FeaturedProperty getPropertyFor() {
        return propertyFor;
    }

    public FeaturedProperty getPropertyType() {
        return propertyType;
    }

    public FeaturedDistrict getDistrict() {
        return district;
    }

    public Boolean getExpired() {
        return expired;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }


    public Integer getSelectedCount() {
        return selectedCount;
    }

    /**
     * The class's only mutator, so selectedCount is the one value a caller can change on an
     * existing object.
     */
    public void setSelectedCount(Integer selectedCount) {
        this.selectedCount = selectedCount;
    }

    public Integer getUnselectedCount() {
        return unselectedCount;
    }

    public Integer getId() {
        return id;
    }

}

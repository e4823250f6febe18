/*
 * Serializable read-only holder of three engagement counters for one listing category: page views,
 * enquiries and reposts. Nothing in the class assigns them, and any of them may be null.
 */
package com.solnevel.property.pro.home.model;

import java.io.Serializable;

public class AnalysisCount implements Serializable {

    private static final long serialVersionUID = -410557853556503685L;

    private Integer pageViewsCount;
    private Integer enquiriesCount;
    private Integer repostCount;


    public Integer getPageViewsCount() {
        return pageViewsCount;
    }

    public Integer getEnquiriesCount() {
        return enquiriesCount;
    }

    public Integer getRepostCount() {
        return repostCount;
    }
}

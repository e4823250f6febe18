/*
 * Serializable read-only counts of listings by status: published, pending, inactive and rejected.
 * Each may be null; FragmentHomeTabContent.bindCountInfo reads only the published and rejected
 * counts and treats null as 0.
 */
package com.solnevel.property.pro.home.model;

import java.io.Serializable;

public class CountInfo implements Serializable {

    private static final long serialVersionUID = -5579477499360551589L;

    private Integer publishedCount;
    private Integer pendingCount;
    private Integer inactiveCount;
    private Integer rejectCount;

    public Integer getPublishedCount() {
        return publishedCount;
    }

    public Integer getPendingCount() {
        return pendingCount;
    }

    public Integer getInactiveCount() {
        return inactiveCount;
    }

    public Integer getRejectCount() {
        return rejectCount;
    }

}

/*
 * Membership data with repost and listing quotas (total and used) and an expiry value; every field
 * is boxed, so any may be null when absent.
 */
package com.solnevel.property.pro.profile.model;

import java.io.Serializable;

public class MemberInfo implements Serializable {
    private static final long serialVersionUID = -3948406200808476586L;

    private Integer repostsTotalCount;
    private Integer repostsUsedCount;
    private Integer membership;
    private Long expireTime;
    private Integer listingsUsedCount;
    private Integer listingsTotalCount;
    public Integer getRepostsTotalCount() {
        return repostsTotalCount;
    }

    public Integer getRepostsUsedCount() {
        return repostsUsedCount;
    }

    public Integer getMembership() {
        return membership;
    }

    public Long getExpireTime() {
        return expireTime;
    }

    public Integer getListingsUsedCount() {
        return listingsUsedCount;
    }

    public Integer getListingsTotalCount() {
        return listingsTotalCount;
    }
}

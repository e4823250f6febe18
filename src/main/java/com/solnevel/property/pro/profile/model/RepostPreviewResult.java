/*
 * Repost preview reply holding a status, credits to use, credits held and a maximum active count;
 * fields are boxed and may be null.
 */
package com.solnevel.property.pro.profile.model;

import java.io.Serializable;

public class RepostPreviewResult implements Serializable {
    private static final long serialVersionUID = -8081705209470467132L;
    private Integer status;
    private Integer useCredits;
    private Integer havingCredits;
    private Integer maxActive;

    public Integer getStatus() {
        return status;
    }

    public Integer getUseCredits() {
        return useCredits;
    }

    public Integer getHavingCredits() {
        return havingCredits;
    }

    public Integer getMaxActive() {
        return maxActive;
    }
}

/*
 * Selection of listings in one of two forms: with selectAll true, every listing except excludeIds;
 * otherwise only includeIds. The fragment writes only the list for the current mode, so the other
 * list may hold stale data.
 */
package com.solnevel.property.pro.profile.model;

import java.io.Serializable;
import java.util.List;

public class RepostScheduleSelector implements Serializable {
    private static final long serialVersionUID = 1679436499788155103L;
    private List<Integer> includeIds;
    private List<Integer> excludeIds;
    /**
     * Null is read by the fragment as false, meaning include mode.
     */
    private Boolean selectAll;

    public RepostScheduleSelector() {
    }

    /**
     * Leaves selectAll null, so the selector counts as include mode with the given IDs.
     */
    public RepostScheduleSelector(List<Integer> includeIds) {
        this.includeIds = includeIds;
    }

    public List<Integer> getIncludeIds() {
        return includeIds;
    }

    public void setIncludeIds(List<Integer> includeIds) {
        this.includeIds = includeIds;
    }

    public List<Integer> getExcludeIds() {
        return excludeIds;
    }

    public void setExcludeIds(List<Integer> excludeIds) {
        this.excludeIds = excludeIds;
    }

    public Boolean getSelectAll() {
        return selectAll;
    }

    public void setSelectAll(Boolean selectAll) {
        this.selectAll = selectAll;
    }

    @Override
    public String toString() {
        return "RepostScheduleSelector{" +
                "includeIds=" + includeIds +
                ", excludeIds=" + excludeIds +
                ", selectAll=" + selectAll +
                '}';
    }
}

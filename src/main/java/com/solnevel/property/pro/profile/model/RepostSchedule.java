/*
 * Repost schedule with title, time range, listing count, statuses, credits and recommendation
 * flag. It holds one RepostScheduleSelector for sales and one for rentals, each recording which
 * listings the schedule covers. Days of week and repost times have setters only here, so they are
 * seen only through toString or serialization. Identity is the ID alone, so schedules compare and
 * hash equal by ID whatever their other fields hold.
 */
package com.solnevel.property.pro.profile.model;

import java.io.Serializable;
import java.util.List;

public class RepostSchedule implements Serializable {
    private static final long serialVersionUID = 3183502711853055443L;

    private Integer id;

    private String title;

    private Long startTime;

    private Long endTime;

    private Integer listingCount;

    private Integer status;

    private Integer repostStatus;

    private Integer usedCredits;

    private Integer useCredits;

    private Boolean recommend;

    /**
     * Sale listings covered by the schedule, in include or exclude form as set by
     * RepostScheduleSelector.
     */
    private RepostScheduleSelector saleIdSelector;

    /**
     * Rental listings covered by the schedule, in the same selector form as the sale one.
     */
    private RepostScheduleSelector rentalIdSelector;

    private List<Integer> dayOfWeeks;

    private List<String> repostTimes;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Integer getListingCount() {
        return listingCount;
    }

    public void setListingCount(Integer listingCount) {
        this.listingCount = listingCount;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getUsedCredits() {
        return usedCredits;
    }

    public Integer getUseCredits() {
        return useCredits;
    }

    public Boolean getRecommend() {
        return recommend;
    }

    public RepostScheduleSelector getSaleIdSelector() {
        return saleIdSelector;
    }

    public void setSaleIdSelector(RepostScheduleSelector saleIdSelector) {
        this.saleIdSelector = saleIdSelector;
    }

    public RepostScheduleSelector getRentalIdSelector() {
        return rentalIdSelector;
    }

    public void setRentalIdSelector(RepostScheduleSelector rentalIdSelector) {
        this.rentalIdSelector = rentalIdSelector;
    }

    public void setDayOfWeeks(List<Integer> dayOfWeeks) {
        this.dayOfWeeks = dayOfWeeks;
    }

    public void setRepostTimes(List<String> repostTimes) {
        this.repostTimes = repostTimes;
    }

    public Integer getRepostStatus() {
        return repostStatus;
    }

    public void setRepostStatus(Integer repostStatus) {
        this.repostStatus = repostStatus;
    }

    /**
     * Compares only id; two schedules with null IDs are equal, and the class must match exactly,
     * so subclasses never equal this type.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RepostSchedule that = (RepostSchedule) o;

        return id != null ? id.equals(that.id) : that.id == null;
    }

    /**
     * Uses only id so it stays consistent with equals; a null ID hashes to 0.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Embeds both selectors through their own toString, so included and excluded IDs show up in
     * the output.
     */
    @Override
    public String toString() {
        return "RepostSchedule{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", listingCount=" + listingCount +
                ", status=" + status +
                ", repostStatus=" + repostStatus +
                ", usedCredits=" + usedCredits +
                ", useCredits=" + useCredits +
                ", recommend=" + recommend +
                ", saleIdSelector=" + saleIdSelector +
                ", rentalIdSelector=" + rentalIdSelector +
                ", dayOfWeeks=" + dayOfWeeks +
                ", repostTimes=" + repostTimes +
                '}';
    }
}

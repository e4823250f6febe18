/*
 * Schedule details as plain ID lists for sales and rentals, rather than the include/exclude
 * selector form, together with the time range, days of week and repost times.
 */
package com.solnevel.property.pro.profile.model;

import java.io.Serializable;
import java.util.List;

public class RepostScheduleDetails implements Serializable {
    private static final long serialVersionUID = 6571863824760396926L;

    private Integer id;
    private String title;

    private List<Integer> saleIds;

    private List<Integer> rentalIds;

    private Long startTime;
    private Long endTime;
    private List<Integer> dayOfWeeks;
    private List<String> repostTimes;

    public Integer getId() {
        return id;
    }

    public List<Integer> getSaleIds() {
        return saleIds;
    }

    public List<Integer> getRentalIds() {
        return rentalIds;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public List<Integer> getDayOfWeeks() {
        return dayOfWeeks;
    }

    public List<String> getRepostTimes() {
        return repostTimes;
    }
}

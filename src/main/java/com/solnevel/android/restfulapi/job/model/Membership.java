/*
 * Lombok value object for a membership tier, holding an id, a name, a price, online-job and
 * daily-publish limits, and higherMembershipId. Every field is boxed, so each may be null.
 */
package com.solnevel.android.restfulapi.job.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Membership extends DataModel {

    private static final long serialVersionUID = 4529905865311204870L;

    private Integer id;
    private String name;
    private Integer onlineJobLimit;
    private Integer price;
    private Integer publishDailyLimit;
    private Integer higherMembershipId;

    public Membership() {
    }
}

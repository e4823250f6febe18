/*
 * Holds one point record as read-only values: the six fields are filled by the six-argument
 * constructor or left null by the no-argument one, and no setters are declared.
 */
package com.solnevel.android.restfulapi.usercenter.point.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode(callSuper = false)
public class UserPointRecord extends DataModel {
    private static final long serialVersionUID = -4810554204453985197L;
    /**
     * These fields have package access, so code in the same package can assign them directly.
     */
    Integer id;
    Integer userId;
    Integer amount;
    Description description;
    Integer descriptionType;
    Long createTime;

    public Integer getId() {
        return id;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getAmount() {
        return amount;
    }

    public Description getDescription() {
        return description;
    }

    public Integer getDescriptionType() {
        return descriptionType;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public UserPointRecord() {
    }

    public UserPointRecord(Integer id, Integer userId, Integer amount, Description description, Integer descriptionType, Long createTime) {
        this.id = id;
        this.userId = userId;
        this.amount = amount;
        this.description = description;
        this.descriptionType = descriptionType;
        this.createTime = createTime;
    }
}

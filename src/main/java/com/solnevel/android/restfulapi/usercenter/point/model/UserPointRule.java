/*
 * Pairs a rule name with an integer value. Lombok builds toString and equality from these two
 * fields alone, ignoring DataModel state.
 */
package com.solnevel.android.restfulapi.usercenter.point.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode(callSuper = false)
public class UserPointRule extends DataModel {

    private static final long serialVersionUID = 5524218633728056572L;

    private String name;
    private Integer value;

    public String getName() {
        return name;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * Leaves name and value null, since this class declares no setters.
     */
    public UserPointRule() {
    }

    public UserPointRule(String name, Integer value) {
        this.name = name;
        this.value = value;
    }
}

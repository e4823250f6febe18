/*
 * Holds a user's point balance as a serializable data model, with accessors, equality and both
 * constructors generated by Lombok.
 */
package com.solnevel.android.restfulapi.usercenter.point.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Account extends DataModel {

    private static final long serialVersionUID = -1368894220439187780L;

    Integer userId;
    Integer balance;

    /**
     * Reports every account as enabled, without reading userId or balance.
     */
    public boolean isEnabled() {
        return true;
    }
}

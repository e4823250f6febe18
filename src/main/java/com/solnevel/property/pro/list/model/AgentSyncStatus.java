/*
 * Carries a status code plus online, update, offline and success counts, but only the status has a
 * getter.
 */
package com.solnevel.property.pro.list.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

public class AgentSyncStatus extends DataModel {

    private static final long serialVersionUID = 8021762329552778804L;

    Integer status;

    Integer online;

    Integer update;

    Integer offline;

    Integer successCount;


    public Integer getStatus() {
        return status;
    }
}

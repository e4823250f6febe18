/*
 * Read-only pair of a task id and a status, both boxed Integers, so a missing value reads as null
 * rather than 0.
 */
package com.solnevel.property.pro.list.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

public class AgentSyncResult extends DataModel {

    private static final long serialVersionUID = 1459125132434078153L;

    Integer taskId;

    Integer status;

    public Integer getTaskId() {
        return taskId;
    }

    public Integer getStatus() {
        return status;
    }
}

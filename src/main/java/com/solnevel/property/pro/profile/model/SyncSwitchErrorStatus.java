/*
 * Reply body for a sync switch error, holding a boxed status that may be null.
 */
package com.solnevel.property.pro.profile.model;

import java.io.Serializable;

public class SyncSwitchErrorStatus implements Serializable {
    private static final long serialVersionUID = 2142583846204652170L;
    private Integer status;

    public Integer getStatus() {
        return status;
    }
}

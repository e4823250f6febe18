/*
 * Reply body for a sync switch state, holding a boxed Boolean status that may be null.
 */
package com.solnevel.property.pro.profile.model;

import java.io.Serializable;

public class SyncSwitchStatus implements Serializable {
    private static final long serialVersionUID = 2274614972133380975L;
    private Boolean status;

    public Boolean getStatus() {
        return status;
    }
}

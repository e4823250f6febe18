/*
 * A serializable set of three boolean per-user flags; rewardShare is exposed through its getter.
 */
package com.solnevel.android.restfulapi.common.model;

import java.io.Serializable;

public class UserConfig implements Serializable {

    private static final long serialVersionUID = -3188778772883262943L;

    private boolean adFree;
    private boolean rewardShare;
    private boolean rydeEnabled;

    public boolean isRewardShare() {
        return rewardShare;
    }
}

/*
 * Response type of getSolnevelConfig grouping homepage, user and lottery settings; only the user
 * part has a public getter.
 */
package com.solnevel.android.restfulapi.common.model;

import java.io.Serializable;

public class SolnevelConfig implements Serializable {

    private static final long serialVersionUID = 703795273265740723L;

    HomepageConfig homepage;

    UserConfig user;

    LotteryConfig lottery;


    public UserConfig getUser() {
        return user;
    }
}

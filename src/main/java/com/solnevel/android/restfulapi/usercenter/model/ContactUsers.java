/*
 * Serializable holder for a list of users plus an optional invite time and code. It has no
 * accessors, so its fields are reachable only from this package or by reflection.
 */
package com.solnevel.android.restfulapi.usercenter.model;

import java.io.Serializable;
import java.util.List;

public class ContactUsers implements Serializable {

    private static final long serialVersionUID = 6407748419448188270L;

    List<Object> users;

    Long inviteTime;
    String inviteCode;

    public ContactUsers(List<Object> users, Long inviteTime, String inviteCode) {
        this.users = users;
        this.inviteTime = inviteTime;
        this.inviteCode = inviteCode;
    }

    /**
     * Leaves inviteTime and inviteCode null.
     */
    public ContactUsers(List<Object> users) {
        this.users = users;

    }
}

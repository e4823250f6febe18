/*
 * Holds one linked account record on top of the DataModel base. Callers can read only the owning
 * User, the authorized flag and the account user name through getters. The ids, url, timestamps
 * and sync switch have no accessors.
 */
package com.solnevel.property.pro.list.model;

import com.solnevel.android.restfulapi.common.model.DataModel;
import com.solnevel.android.restfulapi.common.model.User;

public class AgentGuru extends DataModel {

    private static final long serialVersionUID = -1819595024926213316L;

    Integer id;

    Long createAt;

    String url;

    User user;

    Long updatedAt;

    String guruUserName;

    Boolean authorized;

    Boolean syncSwitch;

    public User getUser() {
        return user;
    }

    public Boolean getAuthorized() {
        return authorized;
    }

    public String getGuruUserName() {
        return guruUserName;
    }
}

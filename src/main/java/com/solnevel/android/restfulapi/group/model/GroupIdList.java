/*
 * Wraps a list of integer group ids in one model object, with Lombok-generated accessors; the
 * constructor stores the given list itself, not a copy.
 */
package com.solnevel.android.restfulapi.group.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import java.util.List;

import lombok.Data;

@Data
public class GroupIdList extends DataModel {

    private static final long serialVersionUID = -1264357411153899918L;
    private List<Integer> groupIds;

    public GroupIdList() {

    }

    public GroupIdList(List<Integer> groupIds) {
        this.groupIds = groupIds;
    }
}

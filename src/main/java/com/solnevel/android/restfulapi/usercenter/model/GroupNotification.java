/*
 * Pairs a group with a notification status code. Equality covers both fields, and the copy
 * constructor shares the same Group instance rather than cloning it.
 */
package com.solnevel.android.restfulapi.usercenter.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@NoArgsConstructor @AllArgsConstructor @ToString
@EqualsAndHashCode(callSuper = false)
public class GroupNotification extends DataModel {

    private static final long serialVersionUID = 2625916561897371374L;

    private Group group;
    private Integer status;

    public GroupNotification(GroupNotification other) {
        group = other.group;
        status = other.status;
    }
}

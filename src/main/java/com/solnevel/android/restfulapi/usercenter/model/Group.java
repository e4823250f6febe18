/*
 * Minimal group reference holding an id and a name. There are no setters, and equality compares
 * both fields while ignoring DataModel state.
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
public class Group extends DataModel {

    private static final long serialVersionUID = 5866312673546651165L;

    private Integer id;
    private String name;

    /**
     * Copies id and name, which both may be null.
     */
    public Group(Group other) {
        id = other.id;
        name = other.name;
    }
}

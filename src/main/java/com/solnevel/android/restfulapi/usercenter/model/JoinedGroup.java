/*
 * Group the user has joined, identified by an id and a name. The fields are package-private and
 * have no setters, and equality covers both of them.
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
public class JoinedGroup extends DataModel {

    private static final long serialVersionUID = 4816658034572253446L;

    Integer id;
    String name;

    public JoinedGroup(JoinedGroup other) {
        id = other.id;
        name = other.name;
    }

    /**
     * Lets callers check that id is present before unboxing it, since unboxing a null Integer
     * throws NullPointerException.
     */
    public boolean hasId() {
        return id != null;
    }
}

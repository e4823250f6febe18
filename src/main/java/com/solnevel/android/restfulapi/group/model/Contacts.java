/*
 * Carries a list of users as untyped objects; Lombok generates the accessors, and the class
 * implements Serializable itself.
 */
package com.solnevel.android.restfulapi.group.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class Contacts implements Serializable {
    private static final long serialVersionUID = 1141079861507286697L;
    List<Object> users;

    public Contacts() {

    }

    public Contacts(List<Object> users) {
        this.users = users;
    }
}

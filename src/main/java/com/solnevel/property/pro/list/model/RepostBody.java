/*
 * Wraps a list of Integer ids as a request body. The constructor stores the list without copying
 * it, and there is no getter.
 */
package com.solnevel.property.pro.list.model;

import java.io.Serializable;
import java.util.List;

public class RepostBody implements Serializable {


    private static final long serialVersionUID = -6947667587439299746L;

    public RepostBody() {
    }

    public RepostBody(List<Integer> ids) {
        this.ids = ids;
    }

    private List<Integer> ids;
}

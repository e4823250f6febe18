/*
 * Serializable request holding a single praise flag, boxed from the primitive constructor
 * argument.
 */
package com.solnevel.living.api.requests;

import java.io.Serializable;

public class LikeRequest implements Serializable {
    private static final long serialVersionUID = 1770185456545412304L;

    Boolean isPraise;

    public LikeRequest(boolean isPraise) {
        this.isPraise = isPraise;
    }
}

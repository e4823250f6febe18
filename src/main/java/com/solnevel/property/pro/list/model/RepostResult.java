/*
 * Read-only result with a success count, a failure count and a code, all boxed Integers, so each
 * getter returns null when its value was not supplied.
 */
package com.solnevel.property.pro.list.model;

import java.io.Serializable;

public class RepostResult implements Serializable {


    private static final long serialVersionUID = -8090325412923048407L;

    private Integer successCount;

    private Integer failedCount;

    private Integer code;

    public Integer getSuccessCount() {
        return successCount;
    }

    public Integer getFailedCount() {
        return failedCount;
    }

    public Integer getCode() {
        return code;
    }

}

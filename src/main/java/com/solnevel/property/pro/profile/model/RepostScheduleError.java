/*
 * Error payload for a schedule request, holding only a boxed error code that may be null.
 */
package com.solnevel.property.pro.profile.model;

import java.io.Serializable;

public class RepostScheduleError implements Serializable {
    private static final long serialVersionUID = 3549540537253293432L;

    private Integer errorCode;

    public Integer getErrorCode() {
        return errorCode;
    }
}

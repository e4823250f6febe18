/*
 * Serializable error payload with a message, a status and a user error code; only the code has a
 * getter.
 */
package com.solnevel.property.pro.post.model;

import java.io.Serializable;

public class PostPropertyError implements Serializable {

    private static final long serialVersionUID = 5025151103146222823L;

    private String error;
    private Integer status;
    private Integer userErrorCode;

    public Integer getUserErrorCode() {
        return userErrorCode;
    }
}

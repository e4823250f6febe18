/*
 * Holds an error code and a code string. Both are set only through the all-args constructor and
 * read through getters.
 */
package com.solnevel.android.restfulapi.usercenter.model.login;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class WXlogin extends DataModel {
    private static final long serialVersionUID = -1279704396001152913L;
    /**
     * This is a primitive, so it is 0 when the object is built with the no-args constructor.
     */
    private int errCode;
    private String code;
}

/*
 * Pairs two integer codes, errorCode and userErrorCode, which are both 0 after the no-argument
 * constructor and have getters but no setters.
 */
package com.solnevel.android.restfulapi.payment.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 错误码
 */
@NoArgsConstructor
@AllArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = false)
public class ErrorCode extends DataModel {

    /**
     * Must stay unchanged for already serialized ErrorCode objects to deserialize.
     */
    private static final long serialVersionUID = 6913370598960147183L;
    /**
     * 错误码
     */
    @Getter
    int errorCode;
    /**
     * 用户错误码
     */
    @Getter
    int userErrorCode;

}

/*
 * Serves as the shared body for the PIN set, reset, verify and forget_pin calls, and fields that
 * are not set stay null.
 */
package com.solnevel.android.restfulapi.payment.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 支付密码
 */
@NoArgsConstructor
@AllArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = false)
public class PaymentPwd extends DataModel {

    /**
     * Must remain unchanged to read previously serialized PaymentPwd objects.
     */
    private static final long serialVersionUID = 4695787549138027525L;
    /**
     * 支付密码
     */
    @Getter
    @Setter
    private String pin;
    /**
     * 支付密码修改
     */
    @Getter
    @Setter
    private String oldPin;
    /**
     * verifyCode
     */
    @Getter
    @Setter
    private String verifyCode;

}

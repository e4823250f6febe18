/*
 * Pairs an integer event type with an optional PIN, both read through getters only.
 */
package com.solnevel.android.restfulapi.payment.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 支付密码事件
 */
@NoArgsConstructor
@AllArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = false)
public class PaymentPwdEvent extends DataModel {

    /**
     * Pins Java serialization compatibility.
     */
    private static final long serialVersionUID = -832011905104131227L;
    /**
     * 事件类型
     */
    @Getter
    private int event;
    /**
     * pin
     */
    @Getter
    private String pin;

    /**
     * Sets only the event type, leaving pin null.
     */
    public PaymentPwdEvent(int event) {
        this.event = event;
    }
}

/*
 * Describes an order's payment setup: the gateway string, the per-channel PaymentParameters and
 * two integer codes. All four are exposed through getters only, so values come from the
 * constructor or deserialization.
 */
package com.solnevel.android.restfulapi.payment.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * PaymentOrder
 */
@NoArgsConstructor
@AllArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = false)
public class PaymentOrder extends DataModel {

    /**
     * Stays fixed so serialized orders remain loadable.
     */
    private static final long serialVersionUID = -6879706384779501221L;
    /**
     * 支付渠道
     */
    @Getter
    String gateway;
    /**
     * 支付必要数据
     */
    @Getter
    PaymentParameters paymentParameters;
    /**
     * 支付响应code
     */
    @Getter
    int paymentResponseCode;
    /**
     * 支付方式
     */
    @Getter
    int paymentMethodType;

}

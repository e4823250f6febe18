/*
 * Groups one field per payment channel, and the3ds and twoC2P share the CardPayment type. The 2c2p
 * key is mapped with @JsonProperty because a Java identifier cannot begin with a digit, while the
 * other fields keep the names from their getters.
 */
package com.solnevel.android.restfulapi.payment.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 支付必要数据
 */
@NoArgsConstructor
@AllArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = false)
public class PaymentParameters extends DataModel {

    /**
     * Controls serialization compatibility for this class.
     */
    private static final long serialVersionUID = -643483231446660487L;

    /**
     * 微信
     */
    @Getter
    WechatPayment weixin;
    /**
     * 3ds
     */
    @Getter
    CardPayment the3ds;
    /**
     * 银联
     */
    @Getter
    UnionPayPayment unionPay;
    /**
     * 2c2p
     */
    @JsonProperty("2c2p")
    @Getter
    CardPayment twoC2P;
    /**
     * 支付宝
     */
    @Getter
    AlipayPayment aliPay;

}

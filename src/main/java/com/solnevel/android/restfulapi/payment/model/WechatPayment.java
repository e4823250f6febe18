/*
 * Holds eight string payment fields behind Lombok-generated getters, toString, equals, hashCode
 * and two constructors; there are no setters.
 */
package com.solnevel.android.restfulapi.payment.model;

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
public class WechatPayment extends DataModel {

    private static final long serialVersionUID = -2134226866622175342L;

    /**
     * The all-args constructor takes these fields in declaration order, so reordering them changes
     * its parameters.
     */
    String appId;

    String merchantId;

    String prepayId;

    String packageStr;

    String nonceStr;

    String timestamp;

    String tradeType;

    String sign;

}

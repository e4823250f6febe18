/*
 * Holds one URL for the UnionPay channel, set through a constructor or deserialization since only
 * a getter exists.
 */
package com.solnevel.android.restfulapi.payment.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 银联支付
 */
@NoArgsConstructor
@AllArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = false)
public class UnionPayPayment extends DataModel {

    /**
     * Keeps serialized UnionPayPayment objects readable across builds.
     */
    private static final long serialVersionUID = -4786839046521103609L;
    /**
     * url
     */
    @Getter
    String url;

}

/*
 * Holds one order number with a getter only, so it is set through the all-arguments constructor or
 * left null by the no-argument one.
 */
package com.solnevel.android.restfulapi.payment.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Payment Event
 */
@NoArgsConstructor
@AllArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = false)
public class PaymentEvent extends DataModel {

    /**
     * Anchors Java serialization compatibility for this class.
     */
    private static final long serialVersionUID = 2716034304044519917L;
    /**
     * order no
     */
    @Getter
    private String orderNo;

}

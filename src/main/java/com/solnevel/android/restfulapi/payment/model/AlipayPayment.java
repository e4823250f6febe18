/*
 * Holds the single order string for the Alipay channel, readable only through its getter, and its
 * equality ignores any state inherited from DataModel.
 */
package com.solnevel.android.restfulapi.payment.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Alipay支付
 */
@NoArgsConstructor
@AllArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = false)
public class AlipayPayment extends DataModel {

    /**
     * Fixes the Java serialization version, so changing it breaks reading previously serialized
     * instances.
     */
    private static final long serialVersionUID = 6946473126156227362L;
    /**
     * order string
     */
    @Getter
    private String orderString;
}

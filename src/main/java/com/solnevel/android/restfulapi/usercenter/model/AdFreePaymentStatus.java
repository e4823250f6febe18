/*
 * Value object for an ad-free payment record. Lombok generates its getters, both constructors,
 * toString, and equality over the declared fields only; callSuper false leaves DataModel state out
 * of equals.
 */
package com.solnevel.android.restfulapi.usercenter.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter @EqualsAndHashCode(callSuper = false)
@NoArgsConstructor @AllArgsConstructor
@ToString
public class AdFreePaymentStatus extends DataModel {

    private static final long serialVersionUID = 6601980867309597195L;

    /**
     * productId is the only field with a setter, so the other fields change only through the
     * all-args constructor.
     */
    @Setter
    private String productId;
    private int productType;
    private int platformType;
    private long payTime;
    private long expireTime;

}

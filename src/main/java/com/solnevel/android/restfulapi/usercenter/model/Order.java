/*
 * Holds one order as a plain data object. Lombok generates accessors, equals, hashCode, toString
 * and both constructors. Order-type-specific details sit in the nested OrderProperty.
 */
package com.solnevel.android.restfulapi.usercenter.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Order extends DataModel {

    private static final long serialVersionUID = -4776467490737764382L;

    private String orderNo;
    private String title;
    private int businessLine;
    private String relatedOrderNo;
    /**
     * Fully qualified because this package has its own Photo class; this field uses the common
     * model one instead.
     */
    private com.solnevel.android.restfulapi.common.model.Photo coverPicture;
    private int businessStatus;
    private int status;
    private long payRemainingTime;
    private long quantity;
    private double unitPrice;
    private double totalPrice;
    private long createTime;
    private long payTime;
    private int paymentModuleId;
    private OrderProperty properties;

}

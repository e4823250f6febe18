/*
 * Describes an order: its number, cost, coin type, status, creation time, its Delivery and its
 * list of items. Every field is a boxed type, so an absent value stays null rather than zero.
 */
package com.solnevel.android.restfulapi.usercenter.point.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Order extends DataModel {

    private static final long serialVersionUID = 489305167552531248L;

    Integer id;
    String orderNo;
    Integer cost;
    Delivery delivery;
    List<OrderItem> orderItems;
    Integer status;
    Long createTime;
    Integer coinType;
}

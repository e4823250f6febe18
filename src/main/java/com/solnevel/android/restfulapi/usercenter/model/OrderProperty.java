/*
 * Groups extra order details reached through Order.properties; its single field holds
 * umbrella-sharing data, with Lombok supplying accessors.
 */
package com.solnevel.android.restfulapi.usercenter.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class OrderProperty extends DataModel {

    private static final long serialVersionUID = -4253902539269940263L;

    private OrderPropertyUmbrella umbrellaSharingData;
}

/*
 * Records which express company carries an order and its delivery number, as a serializable Lombok
 * data model.
 */
package com.solnevel.android.restfulapi.usercenter.point.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Delivery extends DataModel {

    private static final long serialVersionUID = -9138434656001250651L;

    String expressCompany;
    String deliveryNo;
}

/*
 * Carries the umbrella-rental part of an order's properties, pairing the chosen RentPlan with the
 * amount charged.
 */
package com.solnevel.android.restfulapi.usercenter.model;

import com.solnevel.android.restfulapi.common.model.DataModel;
import com.solnevel.android.restfulapi.poi.model.umbrella.RentPlan;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class OrderPropertyUmbrella extends DataModel {

    private static final long serialVersionUID = 57012801750998495L;

    private RentPlan rentPlan;
    /**
     * Boxed Double, so it can be null, unlike the primitive prices in Order that default to 0.0.
     */
    private Double rentAmount;
}

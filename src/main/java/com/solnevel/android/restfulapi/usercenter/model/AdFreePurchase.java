/*
 * Carries a purchase token, product id and package name. It has no setters, so values arrive
 * through the all-args constructor or deserialization, and equality ignores DataModel state.
 */
package com.solnevel.android.restfulapi.usercenter.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter @EqualsAndHashCode(callSuper = false) @NoArgsConstructor @AllArgsConstructor @ToString
public class AdFreePurchase extends DataModel {

    private static final long serialVersionUID = -691540591901236519L;

    private String token;
    private String productId;
    private String packageName;

}

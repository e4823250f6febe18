/*
 * A plain data class for one country entry; Lombok generates accessors, equals, hashCode and
 * toString, plus a no-argument constructor and an all-fields constructor taking id, telCode and
 * name in that order.
 */
package com.solnevel.android.restfulapi.usercenter.model.login;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A country and its dialling code.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Country extends DataModel {
    private static final long serialVersionUID = 1L;

    private int id;
    private int telCode;
    private String name;
}

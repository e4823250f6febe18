/*
 * Holds one groupon within an order: a code, an integer status and a qcode. Lombok generates its
 * accessors, equality and both constructors.
 */
package com.solnevel.android.restfulapi.promotion.model.order;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Groupon extends DataModel {

    private static final long serialVersionUID = -282677592798899031L;

    private String code;

    private int status;

    private String qcode;
}

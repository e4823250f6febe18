/*
 * Wraps a single invite code string; Lombok supplies its accessors and a constructor taking just
 * that code.
 */
package com.solnevel.android.restfulapi.usercenter.point.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class InviteCode extends DataModel {

    private static final long serialVersionUID = 2149291397962612669L;

    private String code;
}

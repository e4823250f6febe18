/*
 * Wraps a single Integer status code; the no-arguments constructor leaves it null, so callers must
 * check it before unboxing to int.
 */
package com.solnevel.android.restfulapi.usercenter.point.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class Status extends DataModel {

    private static final long serialVersionUID = 2986235572033827773L;
    Integer status;
}

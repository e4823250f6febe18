/*
 * Wraps a list of UserPointRecord entries as one model; no default is set, so the list is null
 * when built with the no-arguments constructor.
 */
package com.solnevel.android.restfulapi.usercenter.point.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import java.util.List;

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
public class Record extends DataModel {

    private static final long serialVersionUID = -8915631692714916225L;
    List<UserPointRecord> records;
}

/*
 * Holds one help section as an Integer type code and its text; Lombok generates getters but no
 * setters, so both are fixed after construction.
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
public class PointHelpSection extends DataModel {

    private static final long serialVersionUID = -3795850698129760602L;

    private Integer type;
    private String text;
}

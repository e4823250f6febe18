/*
 * Pairs a type code with a target id as boxed Integers, so either may be null; equality compares
 * only these two fields, not superclass state.
 */
package com.solnevel.android.restfulapi.poi.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode(callSuper = false)
public class PoiFavorite extends DataModel {
    private static final long serialVersionUID = -5563671209670912396L;
    @Getter Integer type;
    @Getter Integer targetId;

    public PoiFavorite() {

    }

    public PoiFavorite(Integer type, Integer targetId) {
        this.type = type;
        this.targetId = targetId;
    }
}

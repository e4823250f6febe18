/*
 * Pairs an Integer code with a nested TypeDesc, both of which may be null, with Lombok-generated
 * accessors and value methods.
 */
package com.solnevel.android.restfulapi.promotion.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class PromotionType extends DataModel {

    private static final long serialVersionUID = -1032595744898517628L;
    
    private Integer code;

    private TypeDesc desc;

    public PromotionType(Integer code, TypeDesc desc) {
        this.code=code;
        this.desc=desc;
    }
}

/*
 * Serializable model holding a single average-price string on top of SimpleDataModel, with Lombok
 * accessors and constructors.
 */
package com.solnevel.android.restfulapi.common.model;

import com.solnevel.android.restfulapi.property.model.SimpleDataModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class BusinessExtInfo extends SimpleDataModel {

    private static final long serialVersionUID = 9004611610691763078L;

    private String averagePrice;
}

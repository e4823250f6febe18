/*
 * Serializable model for one tracking parameter, holding a key, a value and an integer
 * generationType, and listed inside AdditionalTrackConfig.
 */
package com.solnevel.android.restfulapi.ad.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 额外跟踪参数
 */


@Data
@NoArgsConstructor
@AllArgsConstructor
public class AdditionalTrackParam extends DataModel {

    private static final long serialVersionUID = -4649270997794155120L;

    private String key;
    private String value;
    private int generationType;
}

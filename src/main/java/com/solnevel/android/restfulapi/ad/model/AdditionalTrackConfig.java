/*
 * Serializable model for one extra tracking request: a URL plus the key/value parameters to attach
 * to it.
 */
package com.solnevel.android.restfulapi.ad.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 额外跟踪配置
 */

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AdditionalTrackConfig extends DataModel {

    private static final long serialVersionUID = 217230505134450827L;

    private String url;
    private List<AdditionalTrackParam> params;

    /**
     * This hand-written getter replaces the Lombok one and returns the params list through
     * toUnmodifiableList.
     */
    public List<AdditionalTrackParam> getParams() {
        return toUnmodifiableList(params);
    }
}

/*
 * Serializable holder that groups two AdditionalTrackConfig entries, one used for click tracking
 * and one for impression tracking; AdSourceProperties holds it by reference.
 */
package com.solnevel.android.restfulapi.ad.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 点击与展示的额外跟踪配置
 */

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AdditionalTrackConfigs extends DataModel {

    private static final long serialVersionUID = -4751629080841929737L;

    private AdditionalTrackConfig click;
    private AdditionalTrackConfig impression;
}

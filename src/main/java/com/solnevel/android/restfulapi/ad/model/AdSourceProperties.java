/*
 * Serializable display settings for an ad source, covering list position, ordering priority,
 * refresh and show timing, load timeout, a nested ad list and extra tracking configs. The getter
 * substitutes a default timeout, so readers never see a non-positive value.
 */
package com.solnevel.android.restfulapi.ad.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 广告源属性
 */

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AdSourceProperties extends DataModel {

    private static final long serialVersionUID = -5095087033871884306L;

    /**
     * 插入列表中的广告索引
     */
    private Integer insertIndex;

    /**
     * Sources with a smaller value come first (AdSourceComparator).
     */
    private int priority;

    /**
     * 自动刷新间隔
     */
    private Integer refreshInterval;

    /**
     * Holds the ads carried inline with the source configuration.
     */
    private List<Advertising> adList;

    /**
     * 广告展示时间
     */
    private int showTime;

    /**
     * 广告加载超时时间，小于等于0时取默认值2000
     */
    private long loadTimeout;

    /**
     * 额外的点击/展示跟踪配置
     */
    private AdditionalTrackConfigs additionalTrackConfigs;

    public AdSourceProperties(AdSourceProperties properties) {
        this.insertIndex = properties.insertIndex;
        this.priority = properties.priority;
        this.refreshInterval = properties.refreshInterval;
        // Unlike the timeout and the other scalar fields, the ad list is shared by reference with
        // the source object rather than copied.
        this.adList = properties.adList;
        this.showTime = properties.showTime;
        this.loadTimeout = properties.loadTimeout;
        this.additionalTrackConfigs = properties.additionalTrackConfigs;   // reference copy only
    }

    /**
     * Returns the default whenever the stored value is not positive: a stored 0 or -5 returns
     * 2000, while 1500 returns 1500. The field itself keeps the raw value.
     */
    public long getLoadTimeout() {
        return loadTimeout <= 0 ? 2_000L : loadTimeout;
    }
}

/*
 * Serializable model that pairs a module name and area id with the list of ad sources configured
 * for them.
 */
package com.solnevel.android.restfulapi.ad.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 广告配置
 */

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AdConfig extends DataModel {

    private static final long serialVersionUID = 6164444410054577042L;

    /**
     * 模块名
     */
    String module;

    String areaId;

    List<AdSource> adList;

    /**
     * Because this getter is written by hand, Lombok generates no getter for adList and callers
     * get the list run through toUnmodifiableList.
     */
    public List<AdSource> getAdList() {
        return toUnmodifiableList(adList);
    }
}

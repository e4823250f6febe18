/*
 * Serializable model for one ad source: a source code, its API id, a type, display properties and
 * fallback backup sources. The getter hands out the backup list through toUnmodifiableList.
 */
package com.solnevel.android.restfulapi.ad.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 广告源
 */

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AdSource extends DataModel {

    private static final long serialVersionUID = 7316252822753705663L;

    /**
     * 来源
     */
    Integer source;

    /**
     * 来源ID
     */
    String sourceApiId;

    /**
     * 广告类型
     */
    Integer type;

    AdSourceProperties properties;

    List<AdBackupSource> backupSources;

    /**
     * This is a shallow copy. The new instance shares the same properties object and backup list,
     * so changes made through one are visible through the other.
     */
    public AdSource(AdSource source) {
        this.source = source.source;
        this.sourceApiId = source.sourceApiId;
        this.type = source.type;
        this.properties = source.properties;
        this.backupSources = source.backupSources;
    }

    public List<AdBackupSource> getBackupSources() {
        return toUnmodifiableList(backupSources);
    }
}

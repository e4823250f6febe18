/*
 * Serializable model for a backup source, made of a source code and its API id, and held in a list
 * by AdSource.
 */
package com.solnevel.android.restfulapi.ad.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 广告源的备源配置
 */

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AdBackupSource extends DataModel {

    private static final long serialVersionUID = 8586633954277538791L;

    /**
     * 备源来源
     */
    Integer source;

    /**
     * 备源ID
     */
    String sourceApiId;

    /**
     * Copies both fields into a new instance and throws NullPointerException when the argument is
     * null.
     */
    public AdBackupSource(AdBackupSource backupSource) {
        this.source = backupSource.source;
        this.sourceApiId = backupSource.sourceApiId;
    }
}

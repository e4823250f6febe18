/*
 * Request body for JobApi.postBrowsedResumeList, holding one nullable resume id. Lombok adds its
 * getter, toString and field-based equality, and the no-argument constructor leaves the id null.
 */
package com.solnevel.android.restfulapi.job.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
public class BrowsedResumeList extends DataModel {

    private static final long serialVersionUID = 4501238193306567213L;

    private Integer lastApplyResumeId;

    public BrowsedResumeList() {
    }

    public BrowsedResumeList(Integer lastApplyResumeId) {
        this.lastApplyResumeId = lastApplyResumeId;
    }
}

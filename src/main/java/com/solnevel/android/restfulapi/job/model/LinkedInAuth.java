/*
 * Lombok value object carrying a LinkedIn link's email, full name, sync status, merge-pending flag
 * and auth id; every field is boxed, so each may be null.
 */
package com.solnevel.android.restfulapi.job.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class LinkedInAuth extends DataModel {
    private static final long serialVersionUID = -6273842212878227863L;
    private String email;
    private String fullName;
    private Integer syncStatus;
    private Boolean waitingForMerging;
    private Integer authId;

    public LinkedInAuth() {
    }
}

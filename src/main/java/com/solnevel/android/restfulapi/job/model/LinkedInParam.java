/*
 * Lombok value object holding the authCode, state, error and errorDescription strings of a
 * LinkedIn authorization result.
 */
package com.solnevel.android.restfulapi.job.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class LinkedInParam extends DataModel {

    private static final long serialVersionUID = -4513049265421397949L;

    String authCode;
    String state;
    String error;
    String errorDescription;

    public LinkedInParam() {
    }
}

/*
 * Lombok value object wrapping a single url string, with generated accessors, equals, hashCode and
 * toString.
 */
package com.solnevel.android.restfulapi.job.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class LinkedInAuthUrl extends DataModel {

    private static final long serialVersionUID = -8359957413659517610L;

    String url;

    public LinkedInAuthUrl() {
    }
}

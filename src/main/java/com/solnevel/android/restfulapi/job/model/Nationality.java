/*
 * Lombok value object pairing an int id with a nationality string; both fields are package-private
 * but still get generated accessors.
 */
package com.solnevel.android.restfulapi.job.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Nationality extends DataModel {

    private static final long serialVersionUID = 8230799990967920031L;

    int id;
    String nationality;

    public Nationality() {
    }
}

/*
 * Lombok value object for one job subcategory: an id, a name and a checked flag, all three of
 * which take part in the generated equals and hashCode.
 */
package com.solnevel.android.restfulapi.job.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class JobSubCategory extends DataModel {

    private static final long serialVersionUID = 1147761374096448529L;

    int id;
    String name;
    boolean checked;

    public JobSubCategory() {
    }
}

/*
 * Lombok value object bundling a job subscription's chosen subcategories, an optional employment
 * type, an int status and an initialized flag, with generated accessors and field-wise equality.
 */
package com.solnevel.android.restfulapi.job.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class JobSubscriptionConfig extends DataModel {
    private static final long serialVersionUID = 4061047592293520240L;

    private List<JobSubCategory> subCategories;
    private Integer employmentType;
    private int status;
    private boolean initialized;

    public JobSubscriptionConfig() {
    }
}

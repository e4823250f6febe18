/*
 * Holds a validity window as start and end long values plus a longTerm flag. Lombok generates its
 * accessors, equality and constructors.
 */
package com.solnevel.android.restfulapi.promotion.model.order;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ValidTime extends DataModel {

    private static final long serialVersionUID = 3529189148399134587L;

    private long startDate;

    private long endDate;

    private boolean longTerm;
}

/*
 * Pairs one Review with its BusinessLineData; Lombok generates accessors, equality without
 * DataModel's fields, toString and constructors, and the copy constructor shares the same Review
 * and BusinessLineData objects.
 */
package com.solnevel.living.review;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class CompositeReview extends DataModel {
    private static final long serialVersionUID = -250487627909853011L;

    Review review;

    BusinessLineData businessLineData;

    public CompositeReview(CompositeReview other) {
        this.review = other.review;
        this.businessLineData = other.businessLineData;
    }

}

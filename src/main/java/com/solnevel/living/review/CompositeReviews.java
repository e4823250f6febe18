/*
 * Holds a list of Review objects together with their BusinessLineData; the copy constructor
 * assigns the same List instance, so a change made through either copy shows in both. Lombok
 * provides the getters, equals, hashCode, toString and constructors.
 */
package com.solnevel.living.review;

import com.solnevel.android.restfulapi.common.model.DataModel;

import java.util.List;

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
public class CompositeReviews extends DataModel {
    private static final long serialVersionUID = -9071205096796692230L;

    List<Review> reviews;

    BusinessLineData businessLineData;

    public CompositeReviews(CompositeReviews other) {
        this.reviews = other.reviews;
        this.businessLineData = other.businessLineData;
    }

}

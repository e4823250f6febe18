package com.solnevel.android.restfulapi.review.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.Getter;

/**
 * Error body of a refused review: code 2 means the user is banned from commenting.
 */
public class ReviewError extends DataModel {
    private static final long serialVersionUID = 1L;

    @Getter
    int code;
}

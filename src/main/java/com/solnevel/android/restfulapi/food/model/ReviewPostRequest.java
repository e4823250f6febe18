/*
 * Body for uploadFoodReviewByRestaurantId: three Float ratings, an average price string, text and
 * an image list, with Lombok-generated accessors.
 */
package com.solnevel.android.restfulapi.food.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solnevel.android.restfulapi.common.model.DataModel;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ReviewPostRequest extends DataModel {
    private static final long serialVersionUID = -825537903971866203L;

    private Float taste;

    private Float environment;

    private Float service;

    @JsonProperty("averagePrice")
    private String averagePrice;

    private String content;

    private List<Object> images;

    /**
     * Replaces the Lombok getter, so callers get the list through DataModel's toUnmodifiableList
     * instead of the raw field.
     */
    public List<Object> getImages() {
        return toUnmodifiableList(images);
    }
}

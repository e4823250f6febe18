/*
 * Rating submission body sent by postRatingResult, holding an id and a code.
 */
package com.solnevel.android.restfulapi.common.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class RatingPost  extends DataModel {

    private static final long serialVersionUID = 6570955655107112869L;

    private Integer id;
    private Integer code;

    /**
     * Copies both fields from another instance; a null argument throws NullPointerException.
     */
    public RatingPost(RatingPost rating) {
        this.id = rating.id;
        this.code = rating.code;
    }
}

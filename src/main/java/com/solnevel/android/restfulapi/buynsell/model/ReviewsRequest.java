/*
 * Review body that reviews posts and receives back. Lombok builds an empty constructor and an
 * eleven-argument one in declaration order, so reordering fields changes that constructor's
 * signature.
 */
package com.solnevel.android.restfulapi.buynsell.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class ReviewsRequest extends DataModel {

    private static final long serialVersionUID = -7728150549559020985L;

    String content;
    Integer type;
    Integer reviewSource;
    Integer relatedId;
    Integer reviewToUserId;
    Integer relatedReviewId;
    String authorUserName;
    Integer authorUserId;
    String cover;
    Integer score;
    Integer id;

}

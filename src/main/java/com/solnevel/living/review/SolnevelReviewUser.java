/*
 * Serializable author or recipient of a review; the list screen reads its id and name.
 */
package com.solnevel.living.review;

import java.io.Serializable;

public interface SolnevelReviewUser extends Serializable {

    int getId();

    String getName();

    String getNickname();

    String getProfileImageUrl();
}

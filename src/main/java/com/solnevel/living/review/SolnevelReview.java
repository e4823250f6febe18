/*
 * Serializable contract for a review or reply as the list screen reads it; the activity treats
 * getParentId above 0 as marking a reply to a reply. The deleted, hidden and verified checks
 * return boxed Boolean.
 */
package com.solnevel.living.review;

import com.solnevel.android.restfulapi.common.model.Image;

import java.io.Serializable;
import java.util.List;

public interface SolnevelReview extends Serializable {
    int getId();
    int getRating();
    int getParentId();
    void setId(int id);
    void setParent(SolnevelReview review);
    String getStatus();
    String getContent();
    long getCreatedAt();
    SolnevelReviewUser getAuthor();
    SolnevelReviewUser getRecipient();
    int getLikeCount();
    boolean isLiked();
    void setLiked(boolean liked);
    List<? extends SolnevelReview> getReplies();
    List<Image> getImages();
    Boolean isDeleted();
    Boolean isHidden();
    Boolean isVerified();
}

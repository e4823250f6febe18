/*
 * Builds and holds one review or reply, with boxed fields that may be null. All four createReview
 * overloads end in the eight-argument factory. It marks the record as top-level or as a reply and
 * links it to its target. The getters turn absent numbers into 0 and absent flags into false.
 * getAuthor and getRecipient build User objects once and cache them. setParent appends replies,
 * and ReviewAdapter flattens them into list rows after their parent.
 */
package com.solnevel.living.review;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.solnevel.android.restfulapi.common.model.BusinessExtInfo;
import com.solnevel.android.restfulapi.common.model.Image;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Review implements SolnevelReview {

  private static final long serialVersionUID = 843685124966341092L;

  Integer id;
  Integer businessLine;
  Integer reviewSource;
  Integer relatedId;
  /**
   * 1 for a top-level review and 2 for a reply, as set by createReview.
   */
  Integer type;
  /**
   * Id of the review a reply hangs under; getParentId returns it, or 0 when null.
   */
  Integer relatedReviewId;
  /**
   * Set only when answering a reply, to that reply's own id.
   */
  Integer replyId;
  @JsonIgnore boolean isClickExpanded = false;
  String content;
  Integer praiseCount;
  Boolean isPraise;
  Integer authorUserId;
  String authorUserNickname;
  Integer reviewedUserId;
  String reviewedUserNickname;
  Long createTime;
  Integer score;
  String businessLineScheme;
  String cover;
  Boolean ownerSign;
  Boolean reviewedOwnerSign;
  Boolean anonymous;
  Boolean highlighted;
  List<Image> images;
  BusinessExtInfo businessExtInfo;

  /**
   * Null until setParent adds the first reply, so getReplies can return null.
   */
  List<Review> replies;
  /**
   * Built on the first getAuthor or getRecipient call and never rebuilt, so later changes to the
   * name or id fields do not reach these objects.
   */
  User generatedReviewer;
  User generatedTargetUser;

  /**
   * Passes null for averagePrice and delegates; the other short overloads likewise fill null for
   * images or averagePrice.
   */
  public static Review createReview(int businessLine, int source, int relatedId, SolnevelReview target, String content, Integer score) {
    return createReview(businessLine, source, relatedId, target, content, null, score);
  }

  public static Review createReview(int businessLine, int source, int relatedId, com.solnevel.living.review.SolnevelReview target, String content, Float averagePrice, Integer score) {
    return createReview(businessLine, source, relatedId, target, null, content, averagePrice, score);
  }

  public static Review createReview(int businessLine, int source, int relatedId, com.solnevel.living.review.SolnevelReview target, List<Image> images, String content, Integer score) {
    return createReview(businessLine, source, relatedId, target, images, content, null, score);
  }

  /**
   * target is the review being answered, or null for a new top-level review; when target is given,
   * its getAuthor must be non-null.
   */
  public static Review createReview(int businessLine, int source, int relatedId, com.solnevel.living.review.SolnevelReview target, List<Image> images, String content, Float averagePrice, Integer score) {
    Review review = new Review();
    review.setBusinessLine(businessLine);
    review.setReviewSource(source);
    review.setRelatedId(relatedId);

    if (target != null) {
      // It's a sub-review/reply
      review.setType(2);
      // Worked case: target id 9 with parentId 4 gives relatedReviewId 4 and replyId 9, while
      // target id 4 with parentId 0 gives relatedReviewId 4 and leaves replyId null.
      if (target.getParentId() > 0) {
        // If it's replying of a reply, use its parent(current reply) for related id
        review.setRelatedReviewId(target.getParentId());
        review.setReplyId(target.getId());
      } else {
        // If it's replying of a top-level review, use top-level review id for related id
        review.setRelatedReviewId(target.getId());
      }
      review.setReviewedUserId(target.getAuthor().getId());
    } else {
      review.setType(1);
    }
    review.setImages(images);
    review.setContent(content);
    review.setScore(score);
    // DecimalFormat "#.##" keeps at most two decimals and drops trailing zeros, so 12.0 becomes
    // "12" and 3.456 becomes "3.46"; with a null price, businessExtInfo stays null.
    if (averagePrice != null) {
      BusinessExtInfo businessExtInfo = new BusinessExtInfo();
      businessExtInfo.setAveragePrice(new DecimalFormat("#.##").format(averagePrice));
      review.setBusinessExtInfo(businessExtInfo);
    }
    return review;
  }

  public Review() {
  }

  @Override public int getId() {
    return id == null ? 0 : id;
  }

  /**
   * Returns the business line; ReviewAdapter logs it under that name.
   */
  @Override public int getRating() {
    return businessLine == null ? 0 : businessLine;
  }

  /**
   * Reports the highlighted flag; the adapter tints the row background when it is true.
   */
  @Override public Boolean isHidden() {
    return highlighted == null ? false : highlighted;
  }

  public void setBusinessLine(int businessLine) {
    this.businessLine = businessLine;
  }

  public int getReviewSource() {
    return reviewSource == null ? 0 : reviewSource;
  }

  public void setReviewSource(int reviewSource) {
    this.reviewSource = reviewSource;
  }

  public int getRelatedId() {
    return relatedId == null ? 0 : relatedId;
  }

  public void setRelatedId(int relatedId) {
    this.relatedId = relatedId;
  }

  public void setType(int type) {
    this.type = type;
  }

  @Override public int getParentId() {
    return relatedReviewId == null ? 0 : relatedReviewId;
  }

  public void setRelatedReviewId(int relatedReviewId) {
    this.relatedReviewId = relatedReviewId;
  }

  public void setReplyId(int replyId) {
    this.replyId = replyId;
  }

  public void setContent(String content) {
    this.content = content;
  }

  @Override public String getContent() {
    return content;
  }

  @Override public long getCreatedAt() {
    return createTime == null ? 0l : createTime;
  }

  /**
   * A null author id becomes 0, cover serves as the avatar URL, and a null ownerSign counts as not
   * the owner.
   */
  @Override public SolnevelReviewUser getAuthor() {
    if (generatedReviewer == null) {
      generatedReviewer = new User(authorUserId == null ? 0 : authorUserId, authorUserNickname, cover, Boolean.TRUE.equals(ownerSign));
    }
    return generatedReviewer;
  }

  /**
   * The recipient gets no avatar.
   */
  @Override public SolnevelReviewUser getRecipient() {
    if (generatedTargetUser == null) {
      generatedTargetUser = new User(reviewedUserId == null ? 0 : reviewedUserId, reviewedUserNickname, null, Boolean.TRUE.equals(reviewedOwnerSign));
    }
    return generatedTargetUser;
  }

  public void setScore(Integer score) {
    this.score = score;
  }

  public void setReviewedUserId(int reviewedUserId) {
    this.reviewedUserId = reviewedUserId;
  }

  /**
   * Writes praiseCount, not id; the adapter's like handlers call it with the like count plus or
   * minus one.
   */
  @Override public void setId(int likeCount) {
    this.praiseCount = likeCount;
  }

  @Override public int getLikeCount() {
    return praiseCount == null ? 0 : praiseCount;
  }

  @Override public boolean isLiked() {
    return Boolean.TRUE.equals(isPraise);
  }

  @Override public void setLiked(boolean liked) {
    this.isPraise = liked;
  }

  @Override public List<? extends SolnevelReview> getReplies() {
    return replies;
  }

  /**
   * Appends the given review to this review's replies without checking for duplicates; any
   * implementation other than Review is rejected with a RuntimeException.
   */
  @Override public void setParent(SolnevelReview review) {
    if (replies == null) {
      replies = new ArrayList<>();
    }
    if (review instanceof Review) {
      replies.add((Review) review);
    } else {
      throw new RuntimeException("News reply must be type of Review");
    }
  }

  public void setImages(List<Image> images) {
    this.images = images;
  }

  @Override public List<Image> getImages() {
    return images;
  }

  public String getBusinessLineScheme() {
    return businessLineScheme;
  }

  /**
   * isVerified returns the anonymous flag, isDeleted returns ownerSign, and getStatus returns the
   * author nickname; when both flags are true, the adapter shows getStatus as a badge.
   */
  @Override public Boolean isVerified() {
    return anonymous == null ? false : anonymous;
  }

  @Override public Boolean isDeleted() {
    return ownerSign == null ? false : ownerSign;
  }

  @Override public String getStatus() {
    return authorUserNickname;
  }

  public void setBusinessExtInfo(BusinessExtInfo businessExtInfo) {
    this.businessExtInfo = businessExtInfo;
  }
}

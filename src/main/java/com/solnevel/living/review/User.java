/*
 * Holds a reviewer or recipient built by Review.getAuthor and getRecipient; getName adds "
 * (Author)" for owners, while getNickname returns the bare name.
 */
package com.solnevel.living.review;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class User implements SolnevelReviewUser {

  private static final long serialVersionUID = -3835241396157328999L;

  Integer id;
  String name;
  String avatar;
  Boolean isOwner;
  /**
   * Excluded from JSON; the adapter sets it when the user is reached by tapping a reply's target
   * name.
   */
  @JsonIgnore boolean isByReply = false;

  public User(int id, String name, String avatar, boolean isOwner) {
    this.id = id;
    this.name = name;
    this.avatar = avatar;
    this.isOwner = isOwner;
  }

  @Override public int getId() {
    return id == null ? 0 : id;
  }

  @Override public String getName() {
    // A null name prints as "null" through string concatenation.
    return name + (Boolean.TRUE.equals(isOwner) ? " (Author)" : "");
  }

  @Override public String getProfileImageUrl() {
    return avatar;
  }

  @Override public String getNickname() {
    return name;
  }

  public void setByReply(boolean byReply) {
    isByReply = byReply;
  }
}

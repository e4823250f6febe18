/*
 * Carries a follow or unfollow change for an item id, marked as condo or not, with Lombok equality
 * over all three fields.
 */
package com.solnevel.property.pro.analysis.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@ToString
@EqualsAndHashCode
public class FollowEvent implements Serializable {
  private static final long serialVersionUID = 8522174729622723144L;

  private boolean isCondo;
  private int id;
  private boolean isFollow;

  /**
   * This is the only setter, so id and isFollow keep their constructed values; Lombok names the
   * boolean getters isCondo() and isFollow().
   */
  public void setCondo(boolean isCondo) {
    this.isCondo = isCondo;
  }
}

/*
 * Holds a notice's title, content and url, with Lombok getters, both constructors and value
 * equality over those three fields.
 */
package com.solnevel.property.pro.analysis.model;

import android.text.TextUtils;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class DynamicNotice extends DataModel {
  private static final long serialVersionUID = 4246972218785485286L;

  String title;
  String content;
  String url;

  /**
   * TextUtils.isEmpty counts both null and "" as empty, so a title of " " passes while a null
   * content fails.
   */
  public boolean hasTitleAndContent() {
    return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content);
  }
}

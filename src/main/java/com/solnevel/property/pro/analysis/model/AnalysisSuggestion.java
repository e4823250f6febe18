/*
 * Holds a suggestion's id, name, type code and type name as a bindable, serializable value with
 * getters only, so only same-package code or reflection can fill its fields.
 */
package com.solnevel.property.pro.analysis.model;

import android.databinding.BaseObservable;

import java.io.Serializable;

import lombok.Getter;

@Getter
public class AnalysisSuggestion extends BaseObservable implements Serializable {
  private static final long serialVersionUID = 3658749303573318991L;

  Integer id;
  String name;
  Integer type;
  String typeName;

  public AnalysisSuggestion() {
  }
}

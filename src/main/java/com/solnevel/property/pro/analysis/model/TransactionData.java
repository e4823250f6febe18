/*
 * A bindable, serializable row for one transaction entry, holding an id, name, volume, psf, an
 * up/down range and a follow flag. Getters, equals and hashCode are written by hand over the same
 * six fields, so equal objects hash alike. Only the follow flag has a setter, and that setter
 * notifies bound views.
 */
package com.solnevel.property.pro.analysis.model;

import android.databinding.BaseObservable;

import java.io.Serializable;

public class TransactionData extends BaseObservable implements Serializable {
  private static final long serialVersionUID = 5022507035499903261L;

  Integer id;
  String name;
  Integer volume;
  Double psf;
  Double upDownRange;

  /**
   * Because the field is primitive, the no-arg constructor leaves it false rather than null.
   */
  boolean isFollow;

  public TransactionData() {
  }


  public TransactionData(Integer id, String name, Integer volume,
                         Double psf, Double upDownRange,
                         Boolean isFollow) {
    this.id = id;
    this.name = name;
    this.volume = volume;
    this.psf = psf;
    this.upDownRange = upDownRange;
    // Unboxing here throws NullPointerException if isFollow is null, and setFollow has the same
    // precondition.
    this.isFollow = isFollow;
  }

  public Integer getId() {
    return this.id;
  }

  public String getName() {
    return this.name;
  }

  public Integer getVolume() {
    return this.volume;
  }

  public Double getPsf() {
    return this.psf;
  }

  public Double getUpDownRange() {
    return this.upDownRange;
  }

  /**
   * Boxes the primitive field, so the result is never null.
   */
  public Boolean getFollow() {
    return this.isFollow;
  }

  public void setFollow(Boolean isFollow) {
    this.isFollow = isFollow;
    // data-binding id of the follow property
    notifyPropertyChanged(27);
  }

  @Override
  public boolean equals(Object o) {
    if (o == null) {
      return false;
    }
    if (!(o instanceof TransactionData)) {
      return false;
    }
    final TransactionData other = (TransactionData) o;
    // Each boxed field matches when both are null or both are equal by equals(), so a null volume
    // and a volume of 0 differ.
    if (this.getId() == null ? other.getId() != null : !this.getId().equals(other.getId())) {
      return false;
    }
    if (this.getName() == null ? other.getName() != null : !this.getName().equals(other.getName())) {
      return false;
    }
    if (this.getVolume() == null ? other.getVolume() != null : !this.getVolume().equals(other.getVolume())) {
      return false;
    }
    if (this.getPsf() == null ? other.getPsf() != null : !this.getPsf().equals(other.getPsf())) {
      return false;
    }
    if (this.getUpDownRange() == null ? other.getUpDownRange() != null : !this.getUpDownRange().equals(other.getUpDownRange())) {
      return false;
    }
    // Autoboxing yields the shared Boolean.TRUE or Boolean.FALSE, so this reference check works as
    // a value check.
    if (this.getFollow() != other.getFollow()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + (this.getId() == null ? 0 : this.getId().hashCode());
    result = 31 * result + (this.getName() == null ? 0 : this.getName().hashCode());
    result = 31 * result + (this.getVolume() == null ? 0 : this.getVolume().hashCode());
    result = 31 * result + (this.getPsf() == null ? 0 : this.getPsf().hashCode());
    result = 31 * result + (this.getUpDownRange() == null ? 0 : this.getUpDownRange().hashCode());
    // 1231 and 1237 are Boolean.hashCode's values for true and false. With every boxed field null
    // and isFollow true, the result is 31^5 * 31 + 1231 = 887504912.
    result = 31 * result + (this.isFollow ? 1231 : 1237);
    return result;
  }
}

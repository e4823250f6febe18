/*
 * Describes one property project as a DataModel, covering its identity, location, developer and
 * build details, amenities and nearby facilities. Boxed fields such as landSize or tenure can stay
 * null when absent, while the primitive id falls back to 0. Lombok supplies getters, toString,
 * both constructors and equality over all own fields, ignoring DataModel state.
 */
package com.solnevel.property.pro.analysis.model;

import com.solnevel.android.restfulapi.common.model.DataModel;
import com.solnevel.android.restfulapi.property.model.Amenity;

import java.util.List;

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
public class AgentProjectInfo extends DataModel {
  private static final long serialVersionUID = 2582022071750051478L;

  private int id;
  private String name;
  private String address;
  private String image;
  private String district;
  private String developer;
  private String streetName;
  private Double landSize;
  private Integer propertyType;
  private Integer tenure;
  private Integer completion;
  private Integer units;
  private String architect;
  private String contractor;
  private Double gfa;
  private Double platRatio;
  private String estate;
  private String block;
  private Double lat;
  private Double lng;
  private List<Amenity> amenities;
  private Nearby nearby;

  /**
   * Replaces Lombok's getter and returns amenities through the inherited toUnmodifiableList helper
   * rather than the raw field.
   */
  public List<Amenity> getAmenities() {
    return toUnmodifiableList(amenities);
  }
}

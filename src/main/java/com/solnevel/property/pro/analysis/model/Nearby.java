/*
 * Groups facilities near a location into four lists: MRT, bus, school and clinic. Each entry is a
 * NearbyItem with a name, coordinates, a distance and a list of LineCode tags, each holding a
 * name, color and code. Every list getter goes through the inherited toUnmodifiableList helper
 * instead of returning the field, and equality ignores DataModel state at each level.
 */
package com.solnevel.property.pro.analysis.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@ToString
@EqualsAndHashCode(callSuper = false)
public class Nearby extends DataModel {
  private static final long serialVersionUID = 3588434822492049315L;

  private List<NearbyItem> mrt;
  private List<NearbyItem> bus;
  private List<NearbyItem> school;
  private List<NearbyItem> clinic;

  /**
   * Overrides Lombok's getter; the bus, school and clinic getters follow the same pattern.
   */
  public List<NearbyItem> getMrt() {
    return toUnmodifiableList(mrt);
  }

  public List<NearbyItem> getBus() {
    return toUnmodifiableList(bus);
  }

  public List<NearbyItem> getSchool() {
    return toUnmodifiableList(school);
  }

  public List<NearbyItem> getClinic() {
    return toUnmodifiableList(clinic);
  }

  @NoArgsConstructor
  @AllArgsConstructor
  @Getter
  @ToString
  @EqualsAndHashCode(callSuper = false)
  public static class NearbyItem extends DataModel {
    private static final long serialVersionUID = -8701644762905692698L;

    private String name;
    /**
     * Coordinates and distance are primitives, so they default to 0 when unset, and a real 0
     * cannot be told apart from a missing value.
     */
    private double lat;
    private double lng;
    private int distance;
    private List<LineCode> lineCodes;

    public List<LineCode> getLineCodes() {
      return toUnmodifiableList(lineCodes);
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Getter
    @ToString
    @EqualsAndHashCode(callSuper = false)
    public static class LineCode extends DataModel {
      private static final long serialVersionUID = -8492986977549967430L;

      private String name;
      private String color;
      private String code;
    }
  }
}

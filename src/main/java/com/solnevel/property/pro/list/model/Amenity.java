/*
 * Selectable feature item with an id, a type, a name and an icon; RentalDetail,
 * CommercialRentalDetail and CommercialSaleDetail hold lists of these. Equality and hashing use
 * only the id, so list lookups match on id whatever the name or selection state.
 */
package com.solnevel.property.pro.list.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class Amenity implements Serializable {
    private static final long serialVersionUID = -2059968727268859748L;

    private Integer id;
    private Integer type;
    private String typeName;
    private String name;
    private String icon;
    private PropertyImage iconImage;

    @JsonIgnore
    private boolean isSelected;

    public Amenity() {
    }

    public Amenity(Integer id) {
        this.id = id;
    }

    public Amenity(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public PropertyImage getIconImage() {
        return iconImage;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Amenity amenity = (Amenity) o;

        // Example: new Amenity(3, "Pool") equals new Amenity(3) because the name, type and flag
        // are ignored; two items with null ids are also equal.
        if (id != null) {
            return id.equals(amenity.id);
        } else if (amenity.id != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which matches equals treating two null ids as equal.
        return id != null ? id.hashCode() : 0;
    }
}
